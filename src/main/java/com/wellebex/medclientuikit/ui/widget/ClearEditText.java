/*
 * EditText that puts a clear icon in the right compound-drawable slot only while it is focused and
 * not empty, and empties the text when a touch ends over that slot. The icon's visibility is
 * recomputed on focus changes and from the view's own TextWatcher callbacks.
 */
package com.wellebex.medclientuikit.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.wellebex.medclientuikit.R;

/**
 * 带清除按钮的输入框：有焦点且有内容时右侧显示清除图标，点击图标清空内容。
 */
public class ClearEditText extends EditText implements TextWatcher {
	private Drawable mClearDrawable = null;

	public ClearEditText(Context context, AttributeSet attrs) {
		// Passing editTextStyle as the default style keeps the usual EditText look and behaviour.
		super(context, attrs, android.R.attr.editTextStyle);
		// 布局中指定了右侧图标时使用它，否则使用默认的清除图标
		mClearDrawable = getCompoundDrawables()[2];
		if (mClearDrawable == null) {
			mClearDrawable = getResources().getDrawable(R.drawable.widget_edit_clear);
		}
		// Bounds are needed because setCompoundDrawables draws with the bounds as given.
		mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
		// Starting hidden also removes a right drawable set in the layout until focus and text
		// bring it back.
		setClearIconVisible(false);
		addTextChangedListener(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Checking the slot means a tap there only clears while the icon is actually shown.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
			// 抬起位置落在清除图标范围内时清空内容
			boolean touchable = event.getX() > (getWidth() - getTotalPaddingRight())
					&& event.getX() < (getWidth() - getPaddingRight());
			if (touchable) {
				setText("");
			}
		}
		// The event still reaches EditText, so focus and cursor handling run after clearing too.
		return super.onTouchEvent(event);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		setClearIconVisible(focused && getText().length() > 0);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Clearing through setText("") also ends up here and hides the icon.
		setClearIconVisible(isFocused() && s.length() > 0);
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	private void setClearIconVisible(boolean visible) {
		Drawable[] drawables = getCompoundDrawables();
		Drawable right = visible ? mClearDrawable : null;
		// Skips the update when the slot already holds the wanted drawable, as happens on most
		// keystrokes.
		if (drawables[2] != right) {
			setCompoundDrawables(drawables[0], drawables[1], right, drawables[3]);
		}
	}
}
