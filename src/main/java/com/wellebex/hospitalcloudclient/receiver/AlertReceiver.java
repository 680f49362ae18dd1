/*
 * Handles the app's alert broadcast. It first forwards the alert's JSON content to an overlay
 * service. It then looks up the saved reminder settings for the alert's queueId and, if any exist,
 * vibrates and/or plays the default ringtone for a short time.
 */
package com.wellebex.hospitalcloudclient.receiver;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Handler;
import android.os.Vibrator;

import com.wellebex.lib.R;
import com.wellebex.medclientengine.app.AppConfig;
import com.wellebex.medutilities.JsonUtils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class AlertReceiver extends BroadcastReceiver {   
	/**
	 * One player per receiver instance, shared by the ring step and the delayed stop.
	 */
	MediaPlayer mp = new MediaPlayer();

	@SuppressLint("NewApi")
	@Override
	public void onReceive(final Context context, Intent intent) {
		String action = context.getString(R.string.alert_broadcast);
		if (intent.getAction().equals(action)) {
			String content = intent.getExtras().getString("content");
			
			Intent myIntent = new Intent();
			// The service is addressed by action and limited to this app's package, so only a
			// service in this package can receive the content.
			myIntent.setAction("com.wellebex.llyc.FxService");
			myIntent.setPackage(context.getPackageName());
			myIntent.putExtra("content", content);
			context.startService(myIntent);

			try {
				JSONObject json = new JSONObject(content);
				String queueId = JsonUtils.getStr(json, "queueId");
				
				// An empty string means no settings were saved for this queue, and the alert then
				// neither vibrates nor rings.
				String str = AppConfig.getRmdAlert(context, queueId);
				if (!str.isEmpty()) {
					JSONObject jsonSP = new JSONObject(str);
					boolean vibrate = JsonUtils.getBoolean(jsonSP, "vibrate");
					boolean ring = JsonUtils.getBoolean(jsonSP, "ring");

					if (vibrate) {
						// Wait 100 ms, vibrate 400 ms, pause 100 ms, vibrate 400 ms; the -1 repeat
						// index plays the pattern once, one second in all.
						long[] pattern = { 100, 400, 100, 400 };
						((Vibrator) context.getSystemService("vibrator"))
								.vibrate(pattern, -1);
					}

					if (ring) {
						// The handler binds to the looper of the thread running onReceive, so
						// playback starts there after onReceive returns.
						Handler handler = new Handler();
						handler.post(new Runnable() {
							@Override
							public void run() {
								try {
									synchronized (this) {
										mp.setDataSource(context,
												RingtoneManager
														.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
										mp.prepare();
										mp.start();

										// Playback is cut off after 4000 ms, whatever the
										// ringtone's length.
										new Handler().postDelayed(new Runnable() {
											@Override
											public void run() {
												mp.stop();
											}
										}, 4000);

									}
								} catch (IllegalArgumentException e) {
									e.printStackTrace();
								} catch (SecurityException e) {
									e.printStackTrace();
								} catch (IllegalStateException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
					}
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
	}
}
