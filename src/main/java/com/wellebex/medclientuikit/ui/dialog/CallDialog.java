/*
 * Asks before dialing a number. The constructor shows the given number and routes both text
 * buttons to onClick. There, cancel just closes the dialog, while ok starts an ACTION_CALL intent
 * for "tel:" plus the number through the constructing context and then closes it.
 */
package com.wellebex.medclientuikit.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.wellebex.medclientuikit.R;

/**
 * 呼叫电话
 */
public class CallDialog extends Dialog implements View.OnClickListener {
	private Context mContext = null;
	private String callNumber = ""; // 联系方式
	private TextView txtNumber = null;
	private TextView txtCancel = null;
	private TextView txtOk = null;

	public CallDialog(Context context, String strNumber) {
		super(context, R.style.custom_dialog);
		this.setContentView(R.layout.dialog_call);

		mContext = context;
		callNumber = strNumber;

		txtNumber = (TextView) findViewById(R.id.dialog_call_number_text);
		txtCancel = (TextView) findViewById(R.id.dialog_call_cancel_text);
		txtOk = (TextView) findViewById(R.id.dialog_call_ok_text);

		txtNumber.setText(callNumber);
		txtCancel.setOnClickListener(this);
		txtOk.setOnClickListener(this);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first Back press is consumed, so Back does not close this dialog; only repeated key
		// events and other keys reach the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		if (v == txtCancel) {
			dismiss();
		} else if (v == txtOk) {
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + callNumber));
			mContext.startActivity(intent);
			dismiss();
		}
	}
}
