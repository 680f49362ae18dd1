/*
 * Adds gestures on top of the base class's zoom and pan methods. A ScaleGestureDetector drives
 * pinch zoom about the focal point. A GestureDetector pans on scroll while zoomed in, and a double
 * tap switches between base size and 2×.
 */
package com.wellebex.medclientuikit.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * 可触摸缩放的图片视图：双指缩放，放大后单指拖动，双击在原始大小和放大之间切换。
 */
public class ImageViewTouch extends ImageViewTouchBase {
	// 双击放大的倍数
	private static final float DOUBLE_TAP_ZOOM = 2.0f;

	private ScaleGestureDetector mScaleDetector;
	private GestureDetector mGestureDetector;

	public ImageViewTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Multiplies the current scale by this step's factor; zoomTo keeps the result
				// between 1 and MAX_ZOOM.
				zoomTo(getScale() * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});

		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// The down must be claimed, or the detector reports no scrolls or double taps for
				// the gesture.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// No panning during a pinch or at base size, where center() would pull the image
				// straight back.
				if (mScaleDetector.isInProgress() || getScale() <= 1.0f) {
					return false;
				}
				// distanceX is the last position minus the current one, so it is negated to move
				// the image with the finger.
				panBy(-distanceX, -distanceY);
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (getScale() > 1.0f) {
					// Zooming out is centred on the view, while zooming in keeps the tapped point
					// in place.
					zoomTo(1.0f, getWidth() / 2.0f, getHeight() / 2.0f);
				} else {
					zoomTo(DOUBLE_TAP_ZOOM, e.getX(), e.getY());
				}
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mBitmapDisplayed == null) {
			return super.onTouchEvent(event);
		}
		// The scale detector is fed first so isInProgress is already current when onScroll checks
		// it.
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		return true;
	}
}
