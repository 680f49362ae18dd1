/*
 * Pages through welcome views in a SwitchLayout, keeps a row of indicator dots in step with the
 * visible page, and opens the main screen when the start button is clicked. There is one dot per
 * SwitchLayout child, and the dot for page i is indicator child i. Leaving writes first_run=false
 * to "app_data", so SplashActivity skips this screen on the next launch.
 */
package com.wellebex.hospitalcloudclient.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.wellebex.med.push.R;
import com.wellebex.medclientuikit.activity.BaseActivity;
import com.wellebex.medclientuikit.listener.OnClickEffectiveListener;
import com.wellebex.medclientuikit.ui.widget.SwitchLayout;

import org.json.JSONObject;

/**
 * 欢迎页类。<br/>
 * 类详细描述：第一次运行程序时，显示的欢迎页看面。
 */
public class WelcomeActivity extends BaseActivity {

	private ImageView[] imgs; // 底部小点的图片
	private Button btnStart; // 开始使用的按钮
	private LinearLayout lytIndicator;// 盛放小圆点的线性布局
	private int count; // SwitchLayout中View的个数
	private SwitchLayout lytSwitch;
	private int currentItem; // 当前Item

	@Override
	public void renderContentView(Bundle savedInstanceState,
			JSONObject intentExtJsonObj) {
		addMainView(com.wellebex.hospitalcloudclient.llyc.R.layout.activity_welcome);

		lytSwitch = (SwitchLayout) findViewById(com.wellebex.hospitalcloudclient.llyc.R.id.welcome_switch_layout);

		btnStart = (Button) findViewById(com.wellebex.hospitalcloudclient.llyc.R.id.welcome_start_button);

		// lytIndicator needs at least this many ImageView children; otherwise getChildAt returns
		// null and setEnabled throws.
		count = lytSwitch.getChildCount(); // 得到展示页面的个数

		imgs = new ImageView[count];
		currentItem = 0;
		lytIndicator = (LinearLayout) findViewById(com.wellebex.hospitalcloudclient.llyc.R.id.welcome_indicator);
		for (int i = 0; i < count; i++) {
			imgs[i] = (ImageView) lytIndicator.getChildAt(i);
			// A disabled dot marks the current page, so only dot 0 starts disabled.
			imgs[i].setEnabled(i != currentItem);
		}
		lytSwitch.setOnViewChangeListener(new SwitchLayout.OnViewChangeListener() {
			@Override
			public void onViewChange(int index) {
				setcurrentPoint(index);
			}
		});

		btnStart.setOnClickListener(new OnClickEffectiveListener() {
			@Override
			public void onClickEffective(View v) {
				openMainActivity();
			}
		});

	}

	private void setcurrentPoint(int position) {
		// Out-of-range or repeated indices are ignored; e.g. with count 3, index 3 or the current
		// index changes nothing.
		if (position < 0 || position > count - 1 || currentItem == position) {
			return;
		}
		// The previous dot is re-enabled before the new one is disabled, so exactly one dot stays
		// disabled.
		imgs[currentItem].setEnabled(true);
		imgs[position].setEnabled(false);

		currentItem = position;
	}

	private void openMainActivity() {
		SharedPreferences sp = getSharedPreferences("app_data", MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putBoolean("first_run", false);
		// commit writes synchronously, so the flag is saved before the main screen opens.
		edit.commit();
		openActivity(makeStyle(MainActivity.class, 0,
				getResources().getString(R.string.app_name), "navdrawer", "左边",
				null, null), null);
		// Finishing removes the welcome screen, so Back from the main screen does not return here.
		finish();
	}

}
