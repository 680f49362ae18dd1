/*
 * Shows the splash layout and, after one second, opens the welcome guide on first run or the main
 * screen otherwise, then finishes itself. The first-run flag is the "first_run" key in the
 * "app_data" preferences; it defaults to true and WelcomeActivity clears it.
 */
package com.wellebex.hospitalcloudclient.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import com.wellebex.med.push.R;
import com.wellebex.medclientengine.utils.FileUtils;
import com.wellebex.medclientuikit.activity.BaseActivity;

import org.json.JSONObject;

/**
 * 程序欢迎页面。<br>
 * 类详细描述：通过判断是否第一次进入，转到主页或者引导页。
 * 
 */
public class SplashActivity extends BaseActivity {

	@Override
	public void renderContentView(Bundle savedInstanceState,
			JSONObject intentExtJsonObj) {
		addMainView(com.wellebex.hospitalcloudclient.llyc.R.layout.activity_splash);

		gotoNextActivity();
	}

	private void gotoNextActivity() {
		final SharedPreferences sp = getSharedPreferences("app_data",
				MODE_PRIVATE);
		// Read once, before the delay; the default of true sends a fresh install to the welcome
		// guide.
		final boolean bFirst = sp.getBoolean("first_run", true);

		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (bFirst) {
					// Only on first run is the root file path set up, before WelcomeActivity
					// opens.
					FileUtils.setRootFilePath(mThis, "homebanner", 4);
					// 首次安装
					openActivity(makeStyle(WelcomeActivity.class, 0, null, null, null, null, null), null);
				} else {
					openActivity(makeStyle(MainActivity.class, 0,
							getResources().getString(R.string.app_name),
							"navdrawer", "左边", null, null), null);
				}
				// Finishing removes the splash from the back stack, so Back from the next screen
				// does not return here.
				finish();
			}
		}, 1000);
	}

}
