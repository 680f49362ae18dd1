/*
 * Shows the about screen. When the content is rendered, the version label is filled from AppConfig
 * and the app icon gets a click listener that can turn on logging.
 */
package com.wellebex.lib.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellebex.lib.R;
import com.wellebex.medclientengine.app.AppConfig;
import com.wellebex.medclientuikit.activity.BaseActivity;
import com.wellebex.medclientuikit.utils.ToolUtils;
import com.wellebex.medutilities.LogUtils;

import org.json.JSONObject;

public class AboutActivity extends BaseActivity {
	private TextView txtVersion;
	@Override
	public void renderContentView(Bundle savedInstanceState,JSONObject json) {
		addMainView(R.layout.activity_about);
		txtVersion = (TextView) findViewById(R.id.about_app_version);
		// The label is the fixed prefix followed by whatever AppConfig returns for this activity's
		// context.
		txtVersion.setText("Android版 v" + AppConfig.getAppVersion(mThis));
		ImageView imageview = (ImageView) findViewById(R.id.about_app_icon);
		imageview.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// a fast double tap on the icon turns on debug logging
				if (ToolUtils.isFastDoubleClick()) {
					LogUtils.enableLog(true);
				}

			}

		});
	}

}
