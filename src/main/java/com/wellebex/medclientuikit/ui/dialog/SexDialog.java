/*
 * Lets the user switch sex. The current value, read from the given JSON through PersonalData,
 * preselects a radio button, cancel closes the dialog, and later selections reach callers through
 * setOnSexChangeListener.
 */
package com.wellebex.medclientuikit.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import com.wellebex.medclientengine.object.PersonalData;
import com.wellebex.medclientuikit.R;

import org.json.JSONObject;

/**
 * 切换性别
 */
public class SexDialog extends Dialog {
	private Button btnCancel = null;
	private RadioGroup groupSex = null;

	public SexDialog(Context context, JSONObject json) {
		super(context, R.style.custom_dialog);
		this.setContentView(R.layout.dialog_sex_switch);

		groupSex = (RadioGroup) findViewById(R.id.dialog_sex_sex_group);
		btnCancel = (Button) findViewById(R.id.dialog_sex_cancel_button);

		PersonalData plData = new PersonalData(json);
		// A value of 0 selects the woman button; any other value, e.g. 1, selects the man button.
		if (plData.getSex() == 0) {
			groupSex.check(R.id.dialog_sex_woman_button);
		} else {
			groupSex.check(R.id.dialog_sex_man_button);
		}

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * The preselection runs before any listener exists, so it never reaches one; a null listener
	 * is ignored and leaves any earlier one in place.
	 */
	public void setOnSexChangeListener(RadioGroup.OnCheckedChangeListener listener) {
		if (groupSex != null && listener != null) {
			groupSex.setOnCheckedChangeListener(listener);
		}
	}
}
