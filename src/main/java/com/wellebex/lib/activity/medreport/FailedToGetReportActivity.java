/*
 * Dialog-style screen explaining why a report could not be fetched, showing the "failed_message"
 * intent extra and closing when the user touches outside its window.
 */
package com.wellebex.lib.activity.medreport;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.TextView;

import com.wellebex.lib.R;

/**
 * 获取化验单失败的提示框
 * 
 * 
 */

public class FailedToGetReportActivity extends Activity {

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The layout is set before findViewById below, which would otherwise find no text view.
		setContentView(R.layout.activity_failedtogetreport);

		Intent intent = getIntent();
		// 获取错误信息
		String errorMsg = intent.getStringExtra("failed_message");

		// When the extra is absent, the layout's own default text stays visible.
		if (errorMsg != null) {
			TextView textView = (TextView) findViewById(R.id.failed_to_getreport_text);
			textView.setText(errorMsg);
		}

		// NOT_TOUCH_MODAL passes touches outside the window to windows behind it, and with
		// WATCH_OUTSIDE_TOUCH this activity also receives them as ACTION_OUTSIDE events.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);

		// 点击窗口外层，对话框消失
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
				WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);

		super.onCreate(savedInstanceState);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean ret = true;
		// An outside touch finishes the screen and reports the event as consumed, while every
		// other event goes to default handling.
		if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
			finish();
		} else {
			ret = super.onTouchEvent(event);
		}
		return ret;
	}
}
