/*
 * Settings menu that opens the password change or report screens, depending on which item view was
 * clicked.
 */
package com.brivolin.app.moudle.setting;

import android.os.Bundle;
import android.view.View;

import com.brivolin.app.MYBaseActivity;
import com.brivolin.app.R;
import com.brivolin.app.utils.IntentHelper;

public class SettingActivity extends MYBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		// Sets the base class's activity field, which onItemClick passes to IntentHelper.
		activity = this;
	}

	@Override
	public void initHeaderView() {
		setTitleViewValue(R.string.tile_setting, 0, R.color.white);
		setTopViewBg(R.color.actionbar_bg_color);
	}

	public void onItemClick(View v) {
		// Clicks on views with any other id are ignored.
		switch (v.getId()) {
		case R.id.view_password:
			IntentHelper.getInstance(activity).gotoActivity(UpdatePasswordActivity.class);
			break;
		case R.id.view_report:
			IntentHelper.getInstance(activity).gotoActivity(ReportActivity.class);
			break;
		}
	}
}
