/*
 * Shows a hospital floor plan in a zoomable image view. The "data" string is parsed, its "url" is
 * downloaded, and on success the local file is decoded into the ImageViewTouch. An empty url
 * starts no download and shows no message.
 */
package com.wellebex.lib.activity.hospital;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.wellebex.lib.R;
import com.wellebex.medclientengine.handler.TextResultHandler;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medclientuikit.activity.BaseActivity;
import com.wellebex.medclientuikit.ui.widget.ImageViewTouch;
import com.wellebex.medutilities.ImageUtils;
import com.wellebex.medutilities.JsonUtils;

import org.json.JSONObject;

@SuppressLint("FloatMath")
public class HosptialFloorActivity extends BaseActivity {

	private ImageViewTouch imageView = null;

	@Override
	public void renderContentView(Bundle savedInstanceState, JSONObject json) {

		addMainView(R.layout.activity_hospital_floor);

		imageView = (ImageViewTouch) findViewById(R.id.hospital_floor_guide_image);

		try {
			String strData = JsonUtils.getStr(json, "data");
			JSONObject jsonFloor = new JSONObject(strData);
			String strImage = JsonUtils.getStr(jsonFloor, "url");
			// With no url the view stays empty, and the user gets no message.
			if (strImage != null && strImage.length() > 0) {
				CloudUtils.downloadImage(mThis, strImage,
						new TextResultHandler() {

							@Override
							protected void onSuccess(int statusCode,
									String localPath) {
								// The success text is the local path of the downloaded file, not
								// the image data.
								openImage(localPath);
							}

							@Override
							protected void onFailure(int statusCode, String text) {

								// On failure the user sees a message and the view stays empty.
								MessageUtils.showMessage(mThis, "医院平面图下载失败！");
							}
						});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void openImage(String strImage) {
		// If decoding returns null the view is left unchanged.
		Bitmap bitmap = ImageUtils.decodeBitmapFromImageFile(strImage);
		if (bitmap != null) {
			imageView.setImageBitmapResetBase(bitmap, true);
		}
	}
}
