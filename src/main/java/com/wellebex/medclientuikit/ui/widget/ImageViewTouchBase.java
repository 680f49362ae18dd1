/*
 * Shows a bitmap through two matrices: a base part that fits and centres it in the view, and a
 * supplementary part that holds the user's zoom and pan. Every change either rebuilds mBaseMatrix
 * or edits mSuppMatrix, then center() keeps the image in bounds and base followed by supp becomes
 * the image matrix. The base is recomputed when a bitmap is set and on each layout, since it
 * depends on the view size. zoomTo and panBy do nothing until setImageBitmapResetBase has supplied
 * a bitmap, and getScale reads only the supp part, so 1.0 means fitted to the view.
 */
package com.wellebex.medclientuikit.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 以基础矩阵显示位图的 ImageView：位图按 mBaseZoom 等比缩放后居中放入视图，
 * 缩放和平移记在另一个矩阵（mSuppMatrix）中，由子类按手势改变；本类自身不缩放。
 */
public class ImageViewTouchBase extends ImageView {
	// 位图 → 视图：等比缩放并居中
	private final Matrix mBaseMatrix = new Matrix();
	// 在基础矩阵之上的缩放和平移
	private final Matrix mSuppMatrix = new Matrix();
	/**
	 * Refilled by each getImageViewMatrix call.
	 */
	private final Matrix mDisplayMatrix = new Matrix();
	/**
	 * Scratch array that getScale reads the supp matrix into.
	 */
	private final float[] mMatrixValues = new float[9];

	protected Bitmap mBitmapDisplayed = null;
	protected int mThisWidth = -1;
	protected int mThisHeight = -1;
	protected float mBaseZoom = 1.0f;
	// 相对基础大小的最大放大倍数
	private static final float MAX_ZOOM = 4.0f;

	public ImageViewTouchBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		// With MATRIX, ImageView draws through the matrix set here instead of fitting the image
		// itself.
		setScaleType(ImageView.ScaleType.MATRIX);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		mThisWidth = right - left;
		mThisHeight = bottom - top;
		// 视图大小确定后重新计算基础矩阵
		if (mBitmapDisplayed != null) {
			// A bitmap set before the view had a size got an unscaled base matrix, so it is redone
			// here with the real size.
			getProperBaseMatrix(mBitmapDisplayed, mBaseMatrix);
			center();
			setImageMatrix(getImageViewMatrix());
		}
	}

	/**
	 * 显示位图并重新计算基础矩阵；resetSupp 为 true 时同时清除缩放和平移
	 */
	public void setImageBitmapResetBase(Bitmap bitmap, boolean resetSupp) {
		mBitmapDisplayed = bitmap;
		super.setImageBitmap(bitmap);
		if (bitmap != null) {
			getProperBaseMatrix(bitmap, mBaseMatrix);
		} else {
			mBaseMatrix.reset();
			mBaseZoom = 1.0f;
		}
		// With resetSupp false the previous zoom and pan carry over to the new bitmap and are
		// re-centred.
		if (resetSupp) {
			mSuppMatrix.reset();
		}
		center();
		setImageMatrix(getImageViewMatrix());
	}

	/**
	 * 基础矩阵：按 min(视图宽/位图宽, 视图高/位图高) 等比缩放，再居中。视图尚无大小时不缩放。
	 */
	private void getProperBaseMatrix(Bitmap bitmap, Matrix matrix) {
		float viewWidth = getWidth();
		float viewHeight = getHeight();
		float w = bitmap.getWidth();
		float h = bitmap.getHeight();

		matrix.reset();
		if (viewWidth <= 0 || viewHeight <= 0 || w <= 0 || h <= 0) {
			mBaseZoom = 1.0f;
			return;
		}

		// A 2000×1000 bitmap in a 1000×1500 view gives min(0.5, 1.5) = 0.5: it is drawn 1000×500
		// and moved down (1500 - 500) / 2 = 500.
		mBaseZoom = Math.min(viewWidth / w, viewHeight / h);
		matrix.postScale(mBaseZoom, mBaseZoom);
		matrix.postTranslate((viewWidth - w * mBaseZoom) / 2.0f, (viewHeight - h * mBaseZoom) / 2.0f);
	}

	private Matrix getImageViewMatrix() {
		mDisplayMatrix.set(mBaseMatrix);
		// postConcat applies supp after base, so supp's zoom and pan are in view pixels.
		mDisplayMatrix.postConcat(mSuppMatrix);
		return mDisplayMatrix;
	}

	/**
	 * 当前相对基础大小的放大倍数
	 */
	protected float getScale() {
		mSuppMatrix.getValues(mMatrixValues);
		// X scale alone is enough because supp only ever gets uniform scales and translations.
		return mMatrixValues[Matrix.MSCALE_X];
	}

	/**
	 * 以 (centerX, centerY) 为中心缩放到 scale 倍，范围 1 到 MAX_ZOOM
	 */
	protected void zoomTo(float scale, float centerX, float centerY) {
		if (mBitmapDisplayed == null) {
			return;
		}
		if (scale > MAX_ZOOM) {
			scale = MAX_ZOOM;
		} else if (scale < 1.0f) {
			scale = 1.0f;
		}
		// At scale 2, a request of 5 is clamped to 4, so deltaScale is 2.
		float deltaScale = scale / getScale();
		// Scaling about the centre point keeps that view point fixed before center() adjusts.
		mSuppMatrix.postScale(deltaScale, deltaScale, centerX, centerY);
		center();
		setImageMatrix(getImageViewMatrix());
	}

	protected void panBy(float dx, float dy) {
		if (mBitmapDisplayed == null) {
			return;
		}
		mSuppMatrix.postTranslate(dx, dy);
		center();
		setImageMatrix(getImageViewMatrix());
	}

	/**
	 * 调整平移：图片小于视图的方向上居中，大于视图的方向上不留空边
	 */
	private void center() {
		if (mBitmapDisplayed == null) {
			return;
		}
		RectF rect = new RectF(0, 0, mBitmapDisplayed.getWidth(), mBitmapDisplayed.getHeight());
		// Maps the bitmap's bounds through the full display matrix to find where it is drawn.
		getImageViewMatrix().mapRect(rect);

		float viewWidth = getWidth();
		float viewHeight = getHeight();
		float deltaX = 0;
		float deltaY = 0;

		if (rect.height() < viewHeight) {
			// A 500 px tall image in a 1500 px view with its top at 200 moves by (1500 - 500) / 2
			// - 200 = 300, to a top of 500.
			deltaY = (viewHeight - rect.height()) / 2 - rect.top;
		} else if (rect.top > 0) {
			// When the image is taller than the view, only a gap at the top or bottom is closed.
			deltaY = -rect.top;
		} else if (rect.bottom < viewHeight) {
			deltaY = viewHeight - rect.bottom;
		}

		if (rect.width() < viewWidth) {
			deltaX = (viewWidth - rect.width()) / 2 - rect.left;
		} else if (rect.left > 0) {
			deltaX = -rect.left;
		} else if (rect.right < viewWidth) {
			deltaX = viewWidth - rect.right;
		}

		// The correction goes into supp so later zooms and pans start from the corrected position.
		mSuppMatrix.postTranslate(deltaX, deltaY);
	}
}
