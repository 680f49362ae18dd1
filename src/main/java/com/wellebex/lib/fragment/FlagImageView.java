/*
 * An ImageView that draws a badge over its top-right corner after its normal content while hasFlag
 * is set. The badge defaults to icon_head_exp, loaded in a field initializer. All constructors
 * reach the three-argument one, which sets the default avatar background, FIT_XY scaling and a
 * 48dp minimum size. The setFlag overloads toggle the badge, replace it with a Drawable, or load
 * it from a resource id.
 */
package com.wellebex.lib.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.wellebex.lib.R;
import com.wellebex.medutilities.PixValue;

public class FlagImageView extends ImageView {

	private boolean hasFlag;
	private int imgRes = R.drawable.icon_head_exp;
	private Drawable mDrawableFlag = getResources().getDrawable(imgRes);

	public FlagImageView(Context context) {
		this(context, null);
	}

	public FlagImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FlagImageView(Context context, boolean hasFlag) {
		this(context);
		this.hasFlag = hasFlag;
	}

	public FlagImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setBackgroundResource(R.drawable.ic_avatar_default);
		setScaleType(ScaleType.FIT_XY);
		int pix = (int) PixValue.dip.valueOf(48f);
		setMinimumHeight(pix);
		setMinimumWidth(pix);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mDrawableFlag != null && hasFlag) {
			// Bounds use the view's width: a 120px-wide view with a 24px badge puts the badge from
			// x 96 to 120 at the top.
			mDrawableFlag.setBounds(
					getWidth() - mDrawableFlag.getIntrinsicWidth(), 0,
					getWidth(),
					mDrawableFlag.getIntrinsicHeight());
			mDrawableFlag.draw(canvas);
		}
	}

	public void setFlag(boolean hasFlag) {
		// Redraws only when the value actually changes; postInvalidate may be called from any
		// thread.
		if (this.hasFlag ^ hasFlag) {
			this.hasFlag = hasFlag;
			postInvalidate();
		}
	}

	public void setFlag(Drawable flag) {
		mDrawableFlag = flag;
		if (flag != null) {
			postInvalidate();
		}
	}

	public void setFlag(int imgRes) {
		// imgRes is updated only after the load succeeds, so an unknown id is ignored, the current
		// badge is kept, and the same id can be tried again.
		if (this.imgRes != imgRes) {
			try {
				mDrawableFlag = getResources().getDrawable(imgRes);
				this.imgRes = imgRes;
				setFlag(mDrawableFlag);
			} catch (Resources.NotFoundException e) {
			}
		}
	}
}
