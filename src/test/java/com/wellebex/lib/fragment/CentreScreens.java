package com.wellebex.lib.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.wellebex.lib.R;
import com.wellebex.lib.activity.StartActivity;
import com.wellebex.lib.push.AndroidHost;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientuikit.listview.PullToRefreshListView;
import com.wellebex.medutilities.CommonUtils;

import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;
import org.robolectric.Robolectric;

/** What the personal centre's and the messages' tests do on their screens, as a user would. */
public final class CentreScreens {

	private CentreScreens() {
	}

	/** A screen started with the "json" extra that openActivity(makeStyle(...), data, extras) builds. */
	public static <T extends Activity> T open(Class<T> cls, int type, String title, String data, String... extras) throws Exception {
		// Settles afterwards so the screen's first requests run and a tap right after is not
		// dropped.
		T activity = Robolectric.buildActivity(cls, intent(cls, type, title, data, extras)).setup().get();
		settle();
		return activity;
	}

	/** The intent that openActivity(makeStyle(cls, type, title, "back", "返回", null, null), data, extras) sends. */
	public static Intent intent(Class<?> cls, int type, String title, String data, String... extras) throws Exception {
		JSONObject json = new JSONObject().put("start", cls.getName());
		CommonUtils.makeHeaderStyle(type, title, null, "back", "返回", null, null, json);
		if (data != null) {
			json.put("data", data);
		}
		Intent intent = new Intent().putExtra("json", json.toString());
		// The extras are key/value pairs: ("SelectFragment", "HMC_MY") puts one extra. An odd
		// count throws on the last key.
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		return intent;
	}

	/** StartActivity on a tab, as its callers open it (SelectFragment HMC_MY, HMC_MESSAGE or HMC_MORE). */
	public static StartActivity start(String tab, String title) throws Exception {
		return open(StartActivity.class, 0, title, null, StartActivity.SELECT_FRAGMENT, tab);
	}

	/** Lets 600 ms pass, so the screens take the next tap (they drop taps within 500 ms). */
	public static void settle() {
		// 600 ms clears the 500 ms tap guard with a margin and runs main-looper work due in that
		// time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
	}

	public static void tap(View view) {
		settle();
		// The click's result is not checked here, unlike Screens.tap.
		view.performClick();
		// Delivers the broadcasts and starts the services the click caused, until none are
		// pending.
		AndroidHost.run();
	}

	public static void tap(Activity activity, int id) {
		tap(activity.findViewById(id));
	}

	/** For answers that change nothing on screen: waits until every request sent is answered and delivered. */
	public static void quiet() {
		// Assumes the HTTP client's pool is a ThreadPoolExecutor; any other pool fails the cast.
		ThreadPoolExecutor pool = (ThreadPoolExecutor) CloudUtils.getHttpClient().getThreadPool();
		// Equal counts mean no request is queued or running.
		AndroidHost.await(() -> pool.getTaskCount() == pool.getCompletedTaskCount());
		// Each await runs the host and the main looper at least once, so answers posted back from
		// the pool reach the screens.
		for (int i = 0; i < 5; i++) {
			AndroidHost.await(() -> true);
		}
	}

	/** The activity that from asked to start, as it asked (fails when none). */
	public static Intent started(Activity from) {
		// Takes the intent off the queue, so the next call sees the next started activity.
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			throw new AssertionError(from.getClass().getSimpleName() + " started no activity");
		}
		return intent;
	}

	/** The "data" that a screen started with openActivity carries. */
	public static JSONObject data(Intent intent) throws Exception {
		// The "data" is a JSON string inside the "json" extra, so it is parsed twice.
		return new JSONObject(new JSONObject(intent.getStringExtra("json")).getString("data"));
	}

	/** The messages list of the 我的消息 tab. */
	public static ListView messages(Activity start) {
		return ((PullToRefreshListView) start.findViewById(R.id.push_list_listview)).getRefreshableView();
	}

	/** A row of the list, drawn as the list draws it. */
	public static View row(ListView list, int position) {
		// A null convert view makes the adapter inflate a new row each call, reflecting its
		// current data.
		return list.getAdapter().getView(position, null, list);
	}

	public static void tapRow(ListView list, int position) {
		settle();
		// The position also serves as the row id.
		list.performItemClick(row(list, position), position, position);
		AndroidHost.run();
	}

	/** A long press on a row (the list hands it to its long-click listener). */
	public static void pressRow(ListView list, int position) {
		settle();
		// Calls the listener directly; a list without one throws a NullPointerException.
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, position), position, position);
		AndroidHost.run();
	}

	/** Drags the list down from its top by 400 dp and lets go. */
	public static void pullDown(Activity start) {
		View pull = start.findViewById(R.id.push_list_listview);
		// 400 dp in pixels: at density 2 this is 800 px.
		float far = 400 * start.getResources().getDisplayMetrics().density;
		long t = SystemClock.uptimeMillis();
		// All events share down time t. Four moves, 20 ms apart, each add a quarter of the
		// distance, and the finger lifts at t + 100 ms.
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		for (int i = 1; i <= 4; i++) {
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, 10, 10 + far * i / 4, 0));
		}
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 10 + far, 0));
		AndroidHost.run();
	}
}
