/*
 * Builds one equal-width TextView cell per comma-separated step, labelled with its number from 1,
 * and colours each as done, current or to-do by comparing that number with mCurrentStep.
 * mCurrentStep is read once from the layout in the constructor. setStepText rebuilds every cell
 * from scratch, so only the text can change afterwards.
 */
package com.wellebex.medclientuikit.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellebex.medclientuikit.R;
import com.wellebex.medclientuikit.utils.ToolUtils;

/**
 * 预约步骤条：每一步一个格子，已完成、当前、未到的步骤颜色不同。
 * 当前步骤（从 1 开始）由布局属性 currentStep 给出，步骤文字由 stepText 或 setStepText 给出，以逗号分隔。
 */
public class StepView extends LinearLayout {
	private static final String DEFAULT_STEP_TEXT = "选择科室,挂号详情,预约成功";

	private int mCurrentStep = 1;

	public StepView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.HORIZONTAL);

		String stepText = null;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StepView);
		try {
			// Defaults to 1; a value of 0 or less marks every cell to-do, and a value beyond the
			// step count marks every cell done.
			mCurrentStep = a.getInt(R.styleable.StepView_currentStep, 1);
			stepText = a.getString(R.styleable.StepView_stepText);
		} finally {
			a.recycle();
		}

		// Without a stepText attribute the built-in three-step text is used.
		setStepText(stepText != null ? stepText : DEFAULT_STEP_TEXT);
	}

	/**
	 * 设置步骤文字，如 "选择医生,挂号详情,预约成功"
	 */
	public void setStepText(String text) {
		// Old cells go first, so a null text leaves the view empty.
		removeAllViews();
		if (text == null) {
			return;
		}

		// split drops trailing empty pieces, so "a,b," gives two cells; each piece is trimmed only
		// for display, so " b" shows as "2 b".
		String[] steps = text.split(",");
		int padding = ToolUtils.dip2px(getContext(), 8);
		for (int i = 0; i < steps.length; i++) {
			int step = i + 1;
			TextView cell = new TextView(getContext());
			cell.setText(step + " " + steps[i].trim());
			cell.setGravity(Gravity.CENTER);
			cell.setSingleLine(true);
			cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			cell.setPadding(padding, padding, padding, padding);

			if (step < mCurrentStep) {
				cell.setBackgroundColor(getResources().getColor(R.color.widget_step_done_bg));
				cell.setTextColor(getResources().getColor(R.color.widget_step_done_text));
			} else if (step == mCurrentStep) {
				cell.setBackgroundColor(getResources().getColor(R.color.widget_step_current_bg));
				cell.setTextColor(getResources().getColor(R.color.widget_step_current_text));
			} else {
				cell.setBackgroundColor(getResources().getColor(R.color.widget_step_todo_bg));
				cell.setTextColor(getResources().getColor(R.color.widget_step_todo_text));
			}

			// Zero width with weight 1 splits the row evenly among the cells whatever their text
			// length.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f);
			// 格子之间留 1dp 间隔
			if (i > 0) {
				lp.leftMargin = ToolUtils.dip2px(getContext(), 1);
			}
			addView(cell, lp);
		}
	}
}
