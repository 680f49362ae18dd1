package com.wellebex.hospitalcloudclient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.wellebex.testsupport.AppTestSupport;

import java.time.Duration;

/** What the start and home tests (and the start command) share: launching, tapping, swiping, what a tap opened. */
public final class HomeScreens {

	/** The last launch's first screen after the splash, to pause and resume it as leaving and coming back would. */
	private static ActivityController<? extends Activity> started;

	private HomeScreens() {
	}

	/**
	 * Starts the app as Android's launcher does (the launch intent the manifest gives, a new
	 * process's state) and returns the screen the splash hands over to after its second.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T launch() throws Exception {
		// A second launch in one test depends on the preferences the first one stored, and
		// launchHome writes first_run just before this, so freshApp must leave shared preferences
		// as they are.
		AppTestSupport.freshApp();
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity splash = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
				.setup().get();
		// The splash hands over after a second; this advances the main looper's clock by that
		// much.
		idle(1000);
		assertTrue(splash.isFinishing());
		Intent next = shadowOf(splash).getNextStartedActivity();
		// Built and set up here rather than started by the splash, and kept so comeBack can take
		// it through leaving and coming back.
		started = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
		idle(0);
		return (T) started.get();
	}

	/** Leaves the started screen and comes back to it. */
	public static void comeBack() {
		// The whole round of leaving and coming back, in Android's order.
		started.pause().stop().restart().start().resume();
		idle(0);
	}

	/** A later start (the welcome pages were seen): the home screen. */
	public static MainActivity launchHome() throws Exception {
		// commit writes synchronously, so the launch that follows already reads the flag.
		RuntimeEnvironment.getApplication().getSharedPreferences("app_data", 0).edit().putBoolean("first_run", false).commit();
		return launch();
	}

	public static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Lets the screen's animations (a drawer sliding open, say) run: Robolectric draws no frames by itself. */
	public static void frames(Activity activity, long ms) {
		// A 1×1 bitmap is enough; only the draw calls matter, since they advance the animations.
		Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
		// Draws one frame every 16 ms: asking for 1000 ms gives 63 frames (t = 0, 16, …, 992).
		for (long t = 0; t < ms; t += 16) {
			idle(16);
			activity.getWindow().getDecorView().draw(canvas);
		}
		idle(0);
	}

	/** A tap, a second after the last one (the screens drop taps that come too fast). */
	public static void tap(View view) {
		// Waits a second first, or the screen would drop the tap as coming too soon after the last
		// one.
		idle(1000);
		view.performClick();
		idle(0);
	}

	/** Taps the drawer's item with this label. */
	public static void tapDrawer(Activity home, String label) {
		idle(1000);
		ListView drawer = home.findViewById(com.wellebex.medclientuikit.R.id.mui_leftdrawer);
		for (int i = 0; i < drawer.getCount(); i++) {
			if (label.equals(drawer.getItemAtPosition(i))) {
				drawer.performItemClick(drawer, i, i);
				idle(0);
				return;
			}
		}
		// Fails when the drawer has no such label, for example an item shown only in debug
		// installs.
		throw new AssertionError("no drawer item " + label);
	}

	/** A finger's quick swipe from right to left across the view. */
	public static void swipeLeft(View view) {
		long t = SystemClock.uptimeMillis();
		// Moves from 80% to 20% of the width at half the height; with a 1080 px wide view that is
		// 864 → 216.
		float y = view.getHeight() / 2f, from = view.getWidth() * 0.8f, to = view.getWidth() * 0.2f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
		// Five moves 10 ms apart, with the finger lifted at 60 ms: fast enough to count as a
		// fling.
		for (int i = 1; i <= 5; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, from + (to - from) * i / 5, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, to, y, 0));
		// Gives the switch to the next page time to finish.
		idle(500);
	}

	/** A finger down and up on the same spot. */
	public static void touch(View view) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// Lifted after 50 ms, well before a long press would register.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		idle(0);
	}

	/**
	 * Waits until from has asked for a screen (after a request, when there is one), checks that it
	 * is cls under this title, and starts it as Android would.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T assertOpens(Activity from, Class<T> cls, String title) throws Exception {
		// peek leaves the intent in the queue, so follow can still take it.
		AppTestSupport.await(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).peekNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		JSONObject json = new JSONObject(intent.getStringExtra("json"));
		assertEquals(title, json.getJSONObject("config").getJSONObject("header").getString("title"));
		return (T) AppTestSupport.follow(from);
	}

	/** The "data" a screen was started with. */
	public static String data(Activity screen) throws Exception {
		// Null when the screen was started without "data".
		return new JSONObject(screen.getIntent().getStringExtra("json")).optString("data", null);
	}
}
