/*
 * Shows a floating overlay window with a department name and queue number taken from the JSON
 * content of each start intent. onCreate builds and adds the overlay once, before the first
 * onStartCommand, which is why onStartCommand can write to the text views directly. Each later
 * start only replaces the two texts. Tapping the overlay's button stops the service, and onDestroy
 * then removes the window.
 */
package com.wellebex.hospitalcloudclient.service;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellebex.hospitalcloudclient.llyc.R;
import com.wellebex.medutilities.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class FxService extends Service {
	private static final String TAG = "FxService";
	WindowManager mWindowManager;
	WindowManager.LayoutParams wmParams;

	LinearLayout mFloatLayout;
	TextView tv_queue_name;
	TextView tv_queue_id;
	Button mFloatView;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A sticky restart delivers no intent, so there is nothing to show.
		if (intent == null) {
			stopSelf();
			return START_NOT_STICKY;
		}
		String content = intent.getExtras().getString("content");
		// Both default to empty, so content that cannot be parsed clears the two texts instead of
		// leaving old values.
		String department = "";
		String queueNum = "";

		try {
			JSONObject json = new JSONObject(content);

			department = JsonUtils.getStr(json, "department");
			queueNum = JsonUtils.getStr(json, "queueNum");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		tv_queue_name.setText(department);
		tv_queue_id.setText(queueNum);
		
		
		
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(TAG, "oncreat");
		createFloatView();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void createFloatView() {
		wmParams = new WindowManager.LayoutParams();
		Application application = getApplication();
		mWindowManager = (WindowManager) application
				.getSystemService(Application.WINDOW_SERVICE);

		wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT; // 系统提示类型,重要
		wmParams.format = PixelFormat.RGBA_8888;


		// Not focusable, so key input stays with the app underneath while the overlay is shown.
		wmParams.flags =  WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE ;
		
		wmParams.gravity = Gravity.CENTER;

		// With CENTER gravity, x and y are offsets from the screen centre, so 0,0 centres the
		// overlay.
		wmParams.x = 0;
		wmParams.y = 0;

		wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

		LayoutInflater inflater = LayoutInflater.from(getApplication());
		mFloatLayout = (LinearLayout) inflater.inflate(R.layout.float_layout,
				null);
		// Adding the view shows the overlay at once; it stays until onDestroy removes it.
		mWindowManager.addView(mFloatLayout, wmParams);

		Log.i(TAG, "mFloatLayout-->left" + mFloatLayout.getLeft());
		Log.i(TAG, "mFloatLayout-->right" + mFloatLayout.getRight());
		Log.i(TAG, "mFloatLayout-->top" + mFloatLayout.getTop());
		Log.i(TAG, "mFloatLayout-->bottom" + mFloatLayout.getBottom());

		tv_queue_id = (TextView) mFloatLayout.findViewById(R.id.tv_queue_id);
		tv_queue_name = (TextView) mFloatLayout
				.findViewById(R.id.tv_queue_name);

		mFloatView = (Button) mFloatLayout.findViewById(R.id.float_id);

		// Measuring with UNSPECIFIED specs lets the views report their natural size, which is used
		// only for the log lines below.
		mFloatLayout.measure(
				View.MeasureSpec.makeMeasureSpec(0,
						View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0,
						View.MeasureSpec.UNSPECIFIED));

		Log.i(TAG, "Width/2--->" + mFloatView.getMeasuredWidth() / 2);
		Log.i(TAG, "Height/2--->" + mFloatView.getMeasuredHeight() / 2);
		
		

		mFloatView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stopping the service leads to onDestroy, which takes the overlay off the screen.
				stopSelf();

			}
		});

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mFloatLayout != null) {
			mWindowManager.removeView(mFloatLayout);
		}
	}
}
