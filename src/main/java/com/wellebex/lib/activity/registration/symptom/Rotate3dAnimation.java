/*
 * Builds the frame-by-frame matrix for a flip around a vertical axis, combining a Y rotation and a
 * Z push from the Camera with a shift to the pivot. Camera is created in initialize, which the
 * animation framework calls before any frame is applied.
 */
package com.wellebex.lib.activity.registration.symptom;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 绕 Y 轴的三维翻转动画：从 fromDegrees 转到 toDegrees，转轴过 (centerX, centerY)。
 * 转动时视图沿 Z 轴推远 depthZ：reverse 为 true 时由近及远，否则由远及近。
 * 人体图正反面切换时，前半程转到 90 度（侧面不可见）时换图，后半程再转回来。
 */
public class Rotate3dAnimation extends Animation {
	private final float mFromDegrees;
	private final float mToDegrees;
	private final float mCenterX;
	private final float mCenterY;
	private final float mDepthZ;
	private final boolean mReverse;
	private Camera mCamera;

	public Rotate3dAnimation(float fromDegrees, float toDegrees, float centerX, float centerY,
			float depthZ, boolean reverse) {
		mFromDegrees = fromDegrees;
		mToDegrees = toDegrees;
		mCenterX = centerX;
		mCenterY = centerY;
		mDepthZ = depthZ;
		mReverse = reverse;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		mCamera = new Camera();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// Linear in the interpolated time: from 0 to 90 degrees at time 0.5 gives 45 degrees.
		float degrees = mFromDegrees + (mToDegrees - mFromDegrees) * interpolatedTime;
		Matrix matrix = t.getMatrix();

		// save and restore keep each frame's translate and rotate from adding onto the last
		// frame's.
		mCamera.save();
		// With depthZ 300 at time 0.25 the depth is 75 when reversed and 225 otherwise.
		mCamera.translate(0.0f, 0.0f, mDepthZ * (mReverse ? interpolatedTime : 1.0f - interpolatedTime));
		mCamera.rotateY(degrees);
		mCamera.getMatrix(matrix);
		mCamera.restore();

		// 以 (centerX, centerY) 为转轴：先移到原点，转完再移回
		matrix.preTranslate(-mCenterX, -mCenterY);
		matrix.postTranslate(mCenterX, mCenterY);
	}
}
