package com.wellebex.lib.activity.registration.symptom;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.wellebex.lib.R;
import com.wellebex.medclientuikit.ui.widget.BodyPartView;
import com.wellebex.medutilities.CommonUtils;
import com.wellebex.testsupport.AppTestSupport;

import java.time.Duration;

/** What the symptom checker's tests do on its screens, as a user would. */
final class SymptomScreens {

	private SymptomScreens() {
	}

	/** The checker as the home page's "智能导诊" tile opens it. */
	static SymptomCheckerActivity start() throws Exception {
		// The style holds the start class, header and data as the tile builds them.
		JSONObject style = new JSONObject().put("start", SymptomCheckerActivity.class.getName());
		CommonUtils.makeHeaderStyle(0, "智能导诊", null, "back", "返回", "config", "设置", style);
		// data is stored as a JSON string, not as a nested object.
		style.put("data", new JSONObject().put("media_name", 20).toString());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SymptomCheckerActivity.class);
		intent.putExtra("json", style.toString());
		return Robolectric.buildActivity(SymptomCheckerActivity.class, intent).setup().get();
	}

	/** Sets the manifest flag enable_delete_registration_record_question (the manifest leaves it off). */
	static void setDeleteQuestionFlag(boolean on) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// This changes the metadata the running app reads, with no change to the manifest.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
				.applicationInfo.metaData.putBoolean("enable_delete_registration_record_question", on);
	}

	/** Lets half a second pass: pending layout and animation frames run, and the next tap counts. */
	static void settle() {
		// 600 ms rather than 500 leaves a margin over the half second the screens require between
		// taps.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
	}

	/** A tap, half a second after the last one (the screens drop quick repeated taps). */
	static void click(View view) {
		settle();
		view.performClick();
		// idle runs what the click posted to the main looper before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void clickRight(Activity activity) {
		click(activity.findViewById(R.id.header_right_button));
	}

	/** Taps the body image at a point of the picture (in its pixels), where the view shows it. */
	static void tapImage(BodyPartView view, float x, float y) {
		float[] p = {x, y};
		// The image matrix maps picture pixels to view coordinates; with a scale of 2 and no
		// offset, (100, 120) becomes (200, 240).
		view.getImageMatrix().mapPoints(p);
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p[0], p[1], 0));
		// An UP 50 ms after a DOWN at the same point reads as a tap.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p[0], p[1], 0));
		settle();
	}

	/** Taps the list row whose texts contain text. */
	static void tapRow(ListView list, String text) {
		settle();
		int position = row(list, text);
		// The position is passed as the row id as well.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The position of the row whose texts contain text. */
	static int row(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (rowText(list, i).contains(text)) {
				return i;
			}
		}
		// A missing row fails with every row listed, to show what was there.
		throw new AssertionError("no row " + text + " in " + rows(list));
	}

	/** The rows' texts, one line each. */
	static String rows(ListView list) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			out.append(rowText(list, i)).append('\n');
		}
		return out.toString();
	}

	private static String rowText(ListView list, int position) {
		ViewGroup row = (ViewGroup) list.getAdapter().getView(position, null, list);
		// Only the row's first child is read, and it has to be a TextView.
		return ((TextView) row.getChildAt(0)).getText().toString();
	}

	/** Waits for the screen that the activity's request opens, and opens it as Android would. */
	static <T extends Activity> T next(Activity from) {
		// The request may come after a server reply, so the start is awaited before it is
		// followed.
		AppTestSupport.await(() -> shadowOf(from).peekNextStartedActivity() != null);
		return AppTestSupport.follow(from);
	}
}
