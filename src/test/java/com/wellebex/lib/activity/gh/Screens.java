package com.wellebex.lib.activity.gh;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.wellebex.medclientengine.app.AppConfig;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medutilities.CommonUtils;
import com.wellebex.testsupport.AppTestSupport;
import com.wellebex.testsupport.RecordingHandler;

import stubserver.StubServer;

/** What the booking, doctor and consultation screen tests share. */
public final class Screens {

	private Screens() {
	}

	/** A fresh app whose configuration is loaded, as the splash screen loads it. */
	public static StubServer fresh() {
		StubServer server = AppTestSupport.freshApp();
		AppConfig.init(RuntimeEnvironment.getApplication());
		return server;
	}

	/** A plain started activity to send requests from, as the screens do, and to sign in with. */
	public static Activity host() {
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** Starts cls with the "json" extra its callers build (style of type and title, and data). */
	public static <T extends Activity> T open(Class<T> cls, int type, String title, String rightText, Object data) throws Exception {
		JSONObject json = new JSONObject().put("start", cls.getName());
		CommonUtils.makeHeaderStyle(type, title, null, "back", "返回", null, rightText, json);
		if (data != null) {
			json.put("data", data.toString());
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("json", json.toString());
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		AppTestSupport.await(() -> true);
		return activity;
	}

	/** The reply of one request, sent as the app sends it. */
	public static JSONObject request(Context context, int type, JSONObject entity) throws Exception {
		RecordingHandler handler = new RecordingHandler();
		CloudUtils.sendRequests(context, false, new JSONObject().put("request_type", type).put("request_entity", entity), handler);
		AppTestSupport.await(handler::answered);
		return handler.json;
	}

	/** Waits until the activity asked for another one to start. */
	public static void awaitStart(Activity activity) {
		AppTestSupport.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
	}

	/** The class name of the activity that the activity asked for last. */
	public static String started(Activity activity) {
		Intent intent = shadowOf(activity).peekNextStartedActivity();
		return intent == null ? null : intent.getComponent().getClassName();
	}

	/** Taps the shown view with this text. */
	public static void tap(Activity activity, String text) {
		View v = find(activity.getWindow().getDecorView(), text);
		assertNotNull("no view shows " + text, v);
		v.performClick();
		AppTestSupport.await(() -> true);
	}

	private static View find(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Sets the manifest meta-data doctor_mode that AppConfig reads, for this test's application. */
	public static void setDoctorMode(int mode) {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData.putInt("doctor_mode", mode);
	}
}
