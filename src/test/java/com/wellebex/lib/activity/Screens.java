package com.wellebex.lib.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medutilities.CommonUtils;
import com.wellebex.testsupport.AppTestSupport;
import com.wellebex.testsupport.RecordingHandler;

import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowWebView;

/** What the hospital-guide and encyclopedia tests share: starting, tapping and reading screens. */
final class Screens {

	private Screens() {
	}

	/** Starts cls with the "json" extra that BaseActivity.openActivity(makeStyle(...), data) builds. */
	static <T extends Activity> T open(Class<T> cls, int type, String title, String rightText, Object data) throws Exception {
		// "start" names the class to start, as openActivity writes it.
		JSONObject json = new JSONObject().put("start", cls.getName());
		CommonUtils.makeHeaderStyle(type, title, null, "back", "返回", null, rightText, json);
		if (data != null) {
			// Stored as a string, so readers parse "data" a second time.
			json.put("data", data.toString());
		}
		Intent intent = new Intent().putExtra("json", json.toString());
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		// Runs what the screen posted while starting before it is returned.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** Sends a request as a screen does and answers the server's successful reply. */
	static JSONObject request(Activity from, int type, JSONObject entity) throws Exception {
		JSONObject req = new JSONObject().put("request_type", type);
		if (entity != null) {
			req.put("request_entity", entity);
		}
		RecordingHandler handler = new RecordingHandler();
		CloudUtils.sendRequests(from, true, req, handler);
		// The reply comes on another thread, so the handler is polled.
		AppTestSupport.await(handler::answered);
		if (handler.failures > 0) {
			// Stops at the failed request, with the reply in the message.
			throw new AssertionError("request " + type + " failed: " + handler.json);
		}
		return handler.json;
	}

	/** Waits until the screen has asked for another one, and starts it. */
	static <T extends Activity> T next(Activity from) {
		AppTestSupport.await(() -> shadowOf(from).peekNextStartedActivity() != null);
		return AppTestSupport.follow(from);
	}

	/** Waits until the screen has asked for another one, and answers that intent. */
	static Intent started(Activity from) {
		AppTestSupport.await(() -> shadowOf(from).peekNextStartedActivity() != null);
		// Takes the intent off the queue, so the screen is not started.
		return shadowOf(from).getNextStartedActivity();
	}

	/** A user's tap, a second after the last (the screens ignore quick double taps). */
	static void tap(Activity activity, int id) {
		later();
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A tap on a list row (position counts the list's headers). */
	static void tapRow(Activity activity, int listId, int position) {
		tapRow((ListView) activity.findViewById(listId), position);
	}

	static void tapRow(ListView list, int position) {
		later();
		// A fresh row built from the adapter, as the list may not have laid out its own rows yet.
		View row = list.getAdapter().getView(position, null, list);
		list.performItemClick(row, position, list.getAdapter().getItemId(position));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the app, its clock running (for its delayed steps), until the condition holds. */
	static void until(BooleanSupplier condition) {
		AppTestSupport.await(() -> {
			// Each check moves the clock 200 ms, so delayed steps run.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			return condition.getAsBoolean();
		});
	}

	/**
	 * For answers that change nothing on screen: waits until the requests sent have been answered,
	 * and a little longer for loopj to parse and deliver the answers.
	 */
	static void settle() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) CloudUtils.getHttpClient().getThreadPool();
		// Every task the pool was given has finished.
		until(() -> pool.getTaskCount() == pool.getCompletedTaskCount());
		for (int i = 0; i < 5; i++) {
			until(() -> true);
			try {
				// Twenty five-millisecond rounds of sleeping and idling let answers posted after a
				// task finished reach the main looper.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The texts the screen shows once laid out (lists make their rows only then). */
	static String shown(Activity activity) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return AppTestSupport.texts(activity);
	}

	/** A tap on a grid cell. */
	static void tapGrid(Activity activity, int gridId, int position) {
		android.widget.GridView grid = (android.widget.GridView) activity.findViewById(gridId);
		later();
		// The position also serves as the item id.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** What the screen's WebViews were last given to show. */
	static String webTexts(Activity activity) {
		StringBuilder out = new StringBuilder();
		collectWebTexts(activity.getWindow().getDecorView(), out);
		return out.toString();
	}

	private static void collectWebTexts(View view, StringBuilder out) {
		if (view instanceof WebView) {
			ShadowWebView web = shadowOf((WebView) view);
			// Data given with a base URL is read first; only one text per WebView is taken.
			if (web.getLastLoadDataWithBaseURL() != null) {
				out.append(web.getLastLoadDataWithBaseURL().data).append('\n');
			} else if (web.getLastLoadData() != null) {
				out.append(web.getLastLoadData().data).append('\n');
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectWebTexts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	private static void later() {
		// A second between taps, so the screens do not take a tap as a quick double tap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** The lines the map stand-in draws for its centre, zoom level and overlays. */
	static String mapTexts(View map) {
		// 480 by 480 only gives the map a target; drawn text is recorded whatever its place.
		Canvas canvas = new Canvas(Bitmap.createBitmap(480, 480, Bitmap.Config.ARGB_8888));
		map.draw(canvas);
		ShadowCanvas shadow = (ShadowCanvas) shadowOf(canvas);
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < shadow.getTextHistoryCount(); i++) {
			out.append(shadow.getDrawnTextEvent(i).text).append('\n');
		}
		return out.toString();
	}
}
