/*
 * A two-state switch built from the widget_switch layout: a ToggleButton with an ImageButton thumb
 * over it, where tapping the thumb toggles the button. Each checked-state change, whether from a
 * tap, setToggleValue or setText, runs onCheckedChanged. That method realigns and animates the
 * thumb, moves the label and then informs the delegate.
 */
package com.wellebex.medclientuikit.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.wellebex.medclientuikit.R;
import com.wellebex.medclientuikit.utils.ToolUtils;

/**
 * 开关视图
 * 
 */
public class SwitchView extends RelativeLayout implements CompoundButton.OnCheckedChangeListener {
	private SwitchViewDelegate delegate;
	private ToggleButton toggleButton = null;
	private ImageButton imageButton = null;

	public SwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflation errors are only printed, leaving the fields null. setToggleText,
		// getToggleValue, setToggleValue and setText check for that case and then do nothing or
		// return 0.
		try {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inflater.inflate(R.layout.widget_switch, this);

			toggleButton = (ToggleButton) findViewById(R.id.widge_switch_toggle);
			imageButton = (ImageButton) findViewById(R.id.widge_switch_toggle_button);

			toggleButton.setOnCheckedChangeListener(this);
			imageButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toggleButton.toggle();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The same params object is edited and set back so that the next layout pass applies the
		// changed alignment rules.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) (imageButton.getLayoutParams());
		if (isChecked) {
			params.addRule(RelativeLayout.ALIGN_RIGHT, -1);
			params.addRule(RelativeLayout.ALIGN_LEFT, R.id.widge_switch_toggle);
			imageButton.setLayoutParams(params);
			toggleButton.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

			// The thumb starts 40dp to the right of its new position and slides into it over 200
			// ms; the unchecked branch mirrors this from 40dp to the left.
			TranslateAnimation animation = new TranslateAnimation(ToolUtils.dip2px(getContext(), 40), 0, 0, 0);
			animation.setDuration(200);
			imageButton.startAnimation(animation);
		} else {
			params.addRule(RelativeLayout.ALIGN_RIGHT, R.id.widge_switch_toggle);
			params.addRule(RelativeLayout.ALIGN_LEFT, -1);
			imageButton.setLayoutParams(params);
			toggleButton.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

			TranslateAnimation animation = new TranslateAnimation(ToolUtils.dip2px(getContext(), -40), 0, 0, 0);
			animation.setDuration(200);
			imageButton.startAnimation(animation);
		}

		if (delegate != null) {
			delegate.onCheckedChanged(buttonView, isChecked);
		}
	}

	public void setToggleText(String textOn, String textOff) {
		if (toggleButton != null) {
			toggleButton.setTextOn(textOn);
			toggleButton.setTextOff(textOff);
			// The shown label becomes the off text whatever the checked state is; the next state
			// change replaces it.
			toggleButton.setText(textOff);
		}
	}

	public int getToggleValue() {
		if (toggleButton != null && toggleButton.isChecked()) {
			return 1;
		}
		return 0;
	}

	public void setToggleValue(int value) {
		if (toggleButton != null) {
			toggleButton.setChecked(value != 0);
		}
	}

	public void setText(String text) {
		// Acts only on a text that equals the on or off label and differs from the label currently
		// shown; e.g. with labels On and Off while Off shows, setText("On") toggles to checked and
		// fires onCheckedChanged.
		if (toggleButton != null && (text.equals(toggleButton.getTextOn()) || text.equals(toggleButton.getTextOff()))) {
			if (!text.equals(toggleButton.getText())) {
				toggleButton.toggle();
			}
		}
	}

	public void setDelegate(SwitchViewDelegate delegate) {
		this.delegate = delegate;
	}

	public interface SwitchViewDelegate {
		void onCheckedChanged(CompoundButton buttonView, boolean isChecked);
	}
}
