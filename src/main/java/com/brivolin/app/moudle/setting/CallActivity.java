/*
 * Full-screen screen showing a phone number that dials it on request and closes on any touch the
 * views do not consume.
 */
package com.brivolin.app.moudle.setting;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivolin.app.R;

public class CallActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_call);
		// Stretches the window to fill the screen in both directions.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch that reaches the activity and is not consumed by a view closes the screen.
		finish();
		return true;
	}
	public void doCall(View v) {
		TextView callNum = (TextView) findViewById(R.id.btn_call);
		// The number is the text of the btn_call view; ACTION_CALL dials immediately and needs the
		// CALL_PHONE permission.
		Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + callNum.getText().toString()));
		startActivity(callIntent);
	}
}
