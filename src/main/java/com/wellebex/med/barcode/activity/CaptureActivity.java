/*
 * Opens the camera in onResume and releases it in onPause. The preview starts once both the camera
 * and the surface exist, whichever comes second, with this class as the frame callback. Each frame
 * is decoded by ZXing, and frames with no readable code are dropped. The first decoded text is
 * returned as "result" with RESULT_OK, and the activity finishes.
 */
package com.wellebex.med.barcode.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.wellebex.lib.R;
import com.wellebex.medclientengine.utils.MessageUtils;

import java.io.IOException;

/**
 * 条码扫描：显示相机预览，用 ZXing 逐帧解码，读出条码后把文字放在 "result" 中以 RESULT_OK 返回。
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback,
		Camera.PreviewCallback {

	private Camera mCamera;
	private SurfaceHolder mHolder;
	private final MultiFormatReader mReader = new MultiFormatReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		SurfaceView preview = (SurfaceView) findViewById(R.id.capture_preview);
		preview.getHolder().addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Camera.open throws when the camera is in use or unavailable, and it can return null
			// when there is no back camera, so both cases end the screen.
			mCamera = Camera.open();
		} catch (RuntimeException e) {
			mCamera = null;
		}
		if (mCamera == null) {
			MessageUtils.showMessage(this, "无法打开相机");
			finish();
			return;
		}
		// Rotates only the on-screen preview; the frame bytes passed to onPreviewFrame keep the
		// sensor's orientation.
		mCamera.setDisplayOrientation(90);
		// 预览界面已就绪时（从后台回来）直接开始预览，否则等 surfaceCreated
		if (mHolder != null) {
			startPreview();
		}
	}

	@Override
	protected void onPause() {
		if (mCamera != null) {
			// The callback is cleared before stopping and releasing, so no frame is delivered for
			// a released camera.
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
		super.onPause();
	}

	private void startPreview() {
		try {
			mCamera.setPreviewDisplay(mHolder);
			mCamera.setPreviewCallback(this);
			mCamera.startPreview();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Kept so onResume can restart the preview when the surface outlives a pause.
		mHolder = holder;
		if (mCamera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mHolder = null;
	}

	/**
	 * 预览帧为 NV21 格式，前 width*height 字节即亮度平面，整帧交给 ZXing；读不出的帧跳过，等下一帧。
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width,
				size.height, 0, 0, size.width, size.height, false);
		Result result;
		try {
			result = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			return;
		} finally {
			// Runs on both paths, so reader state from one frame never carries into the next.
			mReader.reset();
		}
		// Stops more frames from arriving while the activity finishes, so the result is set only
		// once.
		camera.setPreviewCallback(null);
		Intent intent = new Intent();
		intent.putExtra("result", result.getText());
		setResult(RESULT_OK, intent);
		finish();
	}
}
