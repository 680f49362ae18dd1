/*
 * Modal dialog for editing an age and a sex value, prefilled from the constructor arguments. The
 * two sex buttons set mSex to 1 or 0, and sexChange mirrors that in their selected states. OK
 * parses the age; a value outside 18 to 150 shows a message and keeps the dialog open, otherwise
 * the age and sex go to the listener and the dialog closes. Cancel closes it without calling the
 * listener.
 */
package com.wellebex.lib.activity.registration.symptom;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.wellebex.lib.R;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medclientuikit.listener.OnClickEffectiveListener;
import com.wellebex.medclientuikit.listener.OnSymptomSettingListener;

public class SymptomSettingDialog extends Dialog {

	private EditText editAge;
	private Button btnMale;
	private Button btnFemale;
	private Button btnOk;
	private Button btnCancel;

	/**
	 * mSex changes as soon as a sex button is tapped but is reported only on OK; mAge is
	 * overwritten only by an accepted age.
	 */
	private int mAge;
	private int mSex;
	private Context mContext;
	private OnSymptomSettingListener mListener;

	public SymptomSettingDialog(Context context, int age, int sex, OnSymptomSettingListener listener) {
		super(context, R.style.custom_dialog);

		setContentView(R.layout.dialog_symptom_setting);

		editAge = (EditText) findViewById(R.id.symptom_setting_age_edit);
		btnMale = (Button) findViewById(R.id.symptom_setting_male_button);
		btnFemale = (Button) findViewById(R.id.symptom_setting_female_button);
		btnOk = (Button) findViewById(R.id.symptom_setting_ok_button);
		btnCancel = (Button) findViewById(R.id.symptom_setting_cancel_button);

		mContext = context;
		mListener = listener;
		mAge = age;
		mSex = sex;

		// sexChange runs once here so the buttons match the sex passed in before any tap.
		editAge.setText(String.valueOf(mAge));
		sexChange();

		btnMale.setOnClickListener(new OnClickEffectiveListener() {
			@Override
			public void onClickEffective(View view) {
				mSex = 1;
				sexChange();
			}
		});

		btnFemale.setOnClickListener(new OnClickEffectiveListener() {
			@Override
			public void onClickEffective(View view) {
				mSex = 0;
				sexChange();
			}
		});

		btnOk.setOnClickListener(new OnClickEffectiveListener() {
			@Override
			public void onClickEffective(View view) {
				int tmpAge;
				try {
					// For example "35" parses to 35; "" or "abc" throw NumberFormatException and
					// become -1, which the range check then rejects.
					tmpAge = Integer.valueOf(editAge.getText().toString());
				} catch (NumberFormatException e) {
					// empty or non-numeric input is treated as an invalid age
					tmpAge = -1;
				}
				// The accepted range is inclusive: 18 and 150 pass, while 17 or 151 show the
				// message and leave the dialog open.
				if (tmpAge > 150 || tmpAge < 18) {
					MessageUtils.showMessage(mContext, "请输入正确的年龄");
					return;
				}

				mAge = tmpAge;
				// A null listener is allowed; the dialog then just closes with the accepted
				// values.
				if (mListener != null) {
					mListener.clickOkButton(mAge, mSex);
				}
				dismiss();
			}
		});

		btnCancel.setOnClickListener(new OnClickEffectiveListener() {
			@Override
			public void onClickEffective(View view) {
				dismiss();
			}
		});
	}

	// mSex 0 selects female, any other value selects male
	private void sexChange() {
		if (mSex == 0) {
			btnMale.setSelected(false);
			btnFemale.setSelected(true);
		} else {
			btnMale.setSelected(true);
			btnFemale.setSelected(false);
		}
	}
}
