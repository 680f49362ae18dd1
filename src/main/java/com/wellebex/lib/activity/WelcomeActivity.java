/*
 * Shows the welcome pages held in a SwitchLayout together with a start button. Pressing the button
 * sets first_run to false in the "app_data" preferences, so SplashActivity goes straight to
 * MainActivity on later launches. It then opens MainActivity and finishes.
 */
package com.wellebex.lib.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.wellebex.lib.R;
import com.wellebex.medclientuikit.activity.BaseActivity;
import com.wellebex.medclientuikit.listener.OnClickEffectiveListener;
import com.wellebex.medclientuikit.ui.widget.SwitchLayout;

import org.json.JSONObject;

public class WelcomeActivity extends BaseActivity {

	private SwitchLayout lytSwitch;
	private ImageView[] imgs;
	private Button btnStart = null;
	private LinearLayout lytIndicator;
	private int currentItem; // 当前图片的索引号
	private int count; // 页面个数



	private void openMainActivity() {
		SharedPreferences sp = getSharedPreferences("app_data", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("first_run", false);
		// commit writes synchronously, so the flag is stored before MainActivity is opened and
		// this activity finishes.
		editor.commit();

		openActivity(makeStyle(MainActivity.class, 0, getResources().getString(
				R.string.app_name), "navdrawer", "左边", null, null), null);
		finish();
	}

	@Override
	public void renderContentView(Bundle savedInstanceState,
			JSONObject jsonParam) {
		// 添加contentview
		addMainView(R.layout.activity_welcome);

		lytSwitch = (SwitchLayout) findViewById(R.id.welcome_switch_layout);
		btnStart = (Button) findViewById(R.id.welcome_start_button);
		// The page count is the number of children declared in the SwitchLayout.
		count = lytSwitch.getChildCount();
		imgs = new ImageView[count];

		currentItem = 0;

		btnStart.setOnClickListener(new OnClickEffectiveListener() {

			@Override
			public void onClickEffective(View v) {
				openMainActivity();
			}
		});

	}

	private void setcurrentPoint(int position) {
		if (position < 0 || position > count - 1 || currentItem == position) {
			return;
		}

		imgs[currentItem].setEnabled(true);
		imgs[position].setEnabled(false);

		currentItem = position;
	}

}
