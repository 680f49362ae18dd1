/*
 * Measures as a normal ImageView, then keeps the measured width and replaces the height so that
 * the drawable's aspect ratio fills the content width.
 */
package com.wellebex.medclientuikit.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 按图片宽高比测量高度的 ImageView，宽度占满时图片不变形。
 */
public class AdaptiveImageView extends ImageView {

	public AdaptiveImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		Drawable drawable = getDrawable();
		// Drawables without a positive intrinsic size, such as plain colours that report -1, keep
		// the normal measurement.
		if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
			return;
		}
		int width = getMeasuredWidth();
		int contentWidth = width - getPaddingLeft() - getPaddingRight();
		// A 1080 px width with no padding and a 400×300 image gives 810 px; the result is not
		// limited by heightMeasureSpec.
		int height = Math.round(contentWidth * (float) drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth())
				+ getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(width, height);
	}
}
