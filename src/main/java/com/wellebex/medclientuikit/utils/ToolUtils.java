/*
 * Small interface helpers: a click debounce kept in one static timestamp, update broadcasts, a
 * foreground check, dp-to-px conversion and bitmap decoding. The two broadcast methods only differ
 * in the JSON they build. Both then hand it to sendToolbarBroadcast, which sends it as text in an
 * Intent whose action and extra keys come from ToolbarReceiver. That way sender and receiver agree
 * on the format.
 */
package com.wellebex.medclientuikit.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;

import com.wellebex.medclientengine.object.ConsultationDetailData;
import com.wellebex.medclientengine.object.PushData;
import com.wellebex.medclientuikit.receiver.ToolbarReceiver;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 界面工具
 */
public class ToolUtils {
	/**
	 * Double-click window in milliseconds of elapsedRealtime.
	 */
	private static final long DOUBLE_CLICK_INTERVAL = 500;

	/**
	 * Starting one window in the past makes the very first call see an interval of at least 500
	 * ms, so it is never taken as a double click.
	 */
	private static long sLastClickTime = -DOUBLE_CLICK_INTERVAL;

	/**
	 * 是否快速连击：距上次点击不足500毫秒返回true，否则记下这次点击并返回false。
	 * 同一时刻的再次询问属于同一次点击，不算连击。
	 */
	public static boolean isFastDoubleClick() {
		long now = SystemClock.elapsedRealtime();
		long interval = now - sLastClickTime;
		// A rejected click does not move sLastClickTime, so the window is counted from the last
		// accepted click. With a click accepted at 1000, one at 1300 gives 300 and returns true.
		// One at 1600 then gives 600 and is accepted.
		if (interval > 0 && interval < DOUBLE_CLICK_INTERVAL) {
			return true;
		}
		sLastClickTime = now;
		return false;
	}

	/**
	 * 通知本应用的界面更新消息：{"count": 未读数, "pushdata": [新消息...]}
	 * @param pushList 新消息，为null时只更新未读数
	 */
	public static void sendMessageBroadcast(Context context, int noReadCount, List<PushData> pushList) {
		JSONObject json = new JSONObject();
		try {
			json.put("count", noReadCount);
			// A null list leaves the "pushdata" key out altogether rather than sending an empty
			// array.
			if (pushList != null) {
				JSONArray array = new JSONArray();
				for (PushData data : pushList) {
					array.put(data.toJson());
				}
				json.put("pushdata", array);
			}
		} catch (JSONException e) {
			// The broadcast below is still sent, holding whatever was put before the failure.
			e.printStackTrace();
		}
		sendToolbarBroadcast(context, ToolbarReceiver.KIND_MESSAGE, json);
	}

	/**
	 * 通知本应用的界面更新咨询：{"consultationdata": [新咨询消息...]}
	 */
	public static void sendConsultationBroadcast(Context context, List<ConsultationDetailData> list) {
		JSONObject json = new JSONObject();
		try {
			JSONArray array = new JSONArray();
			// Unlike the message broadcast, a null list still sends the key, with an empty array.
			if (list != null) {
				for (ConsultationDetailData data : list) {
					array.put(data.toJson());
				}
			}
			json.put("consultationdata", array);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		sendToolbarBroadcast(context, ToolbarReceiver.KIND_CONSULTATION, json);
	}

	private static void sendToolbarBroadcast(Context context, String kind, JSONObject json) {
		// The action is taken from ToolbarReceiver so that it matches what the receiver listens
		// for.
		Intent intent = new Intent(ToolbarReceiver.getAction(context));
		// 只发给本应用
		intent.setPackage(context.getPackageName());
		intent.putExtra(ToolbarReceiver.EXTRA_KIND, kind);
		// The JSON travels as a string, so the receiver has to parse it again.
		intent.putExtra(ToolbarReceiver.EXTRA_JSON, json.toString());
		context.sendBroadcast(intent);
	}

	/**
	 * 本应用是否在前台(有界面正显示给用户)
	 */
	public static boolean isRunningForeground(Context context) {
		ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
		// Fills info with the state of the calling process.
		ActivityManager.getMyMemoryState(info);
		// Only the exact FOREGROUND importance counts; lower importance levels give false.
		return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
	}

	/**
	 * dp转px，可为负值
	 */
	public static int dip2px(Context context, float dpValue) {
		float density = context.getResources().getDisplayMetrics().density;
		// Math.round rounds halves upward. At density 1.5, 1.5 dp is 2.25 and gives 2; at density
		// 1, -1.5 dp gives -1.
		return Math.round(dpValue * density);
	}

	/**
	 * 读取图片资源
	 */
	public static Bitmap getBitmap(Context context, int resId) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		// decodeResource returns null when the resource cannot be decoded.
		return BitmapFactory.decodeResource(context.getResources(), resId, options);
	}
}
