/*
 * Shows a static about page whose only behaviour is the header, where the white back arrow
 * finishes the activity.
 */
package com.brivolin.app.moudle.setting;

import android.os.Bundle;
import android.view.View;

import com.brivolin.app.MYBaseActivity;
import com.brivolin.app.R;

public class AboutActivity extends MYBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Nothing is looked up after the layout is set, since the page content is static.
		setContentView(R.layout.activity_about);
	}

	/**
	 * Header: white back arrow that closes the page, the about title in white.
	 */
	@Override
	public void initHeaderView() {
		initBackView(R.drawable.left_back_white_icon, 0, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setTitleViewValue(R.string.activity_about_titile, 0, R.color.white);
		setTopViewBg(R.color.actionbar_bg_color);
	}

}
