package com.wellebex.lib.activity.gh;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.wellebex.lib.R;
import com.wellebex.lib.fragment.TableFragment;
import com.wellebex.medclientengine.app.AppConfig;
import com.wellebex.medclientengine.object.DepartmentData;
import com.wellebex.medclientengine.object.PatientData;
import com.wellebex.medclientengine.object.ScheduleData;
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
		// The screens read AppConfig, so it is loaded before any of them starts.
		AppConfig.init(RuntimeEnvironment.getApplication());
		return server;
	}

	/** A plain started activity to send requests from, as the screens do, and to sign in with. */
	public static Activity host() {
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** Starts cls with the "json" extra its callers build (style of type and title, and data). */
	public static <T extends Activity> T open(Class<T> cls, int type, String title, String rightText, Object data) throws Exception {
		return start(cls, type, title, rightText, data).get();
	}

	/** As open, with the controller that pauses and resumes the screen as leaving it and coming back would. */
	static <T extends Activity> ActivityController<T> start(Class<T> cls, int type, String title, String rightText, Object data) throws Exception {
		// The "json" extra carries the class name under start, the header style that
		// makeHeaderStyle adds, and data as a string.
		JSONObject json = new JSONObject().put("start", cls.getName());
		CommonUtils.makeHeaderStyle(type, title, null, "back", "返回", null, rightText, json);
		if (data != null) {
			// data is sent in its string form; a JSONObject reply becomes its JSON text.
			json.put("data", data.toString());
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("json", json.toString());
		ActivityController<T> activity = Robolectric.buildActivity(cls, intent).setup();
		AppTestSupport.await(() -> true);
		return activity;
	}

	/** The reply of one request, sent as the app sends it. */
	public static JSONObject request(Activity host, int type, JSONObject entity) throws Exception {
		RecordingHandler handler = new RecordingHandler();
		CloudUtils.sendRequests(host, false, new JSONObject().put("request_type", type).put("request_entity", entity), handler);
		AppTestSupport.await(handler::answered);
		return handler.json;
	}

	/** Waits until the activity asked for another one to start. */
	public static void awaitStart(Activity activity) {
		// Only peeks, so the intent stays for follow or started to read.
		AppTestSupport.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
	}

	/** The class name of the activity that the activity asked for last, or null. */
	public static String started(Activity activity) {
		Intent intent = shadowOf(activity).peekNextStartedActivity();
		// Also only peeks; null when nothing was asked for.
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
		// A view that is not VISIBLE hides its whole subtree, so hidden views with the same text
		// are never tapped.
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		// The whole text must match, and the first match depth first wins.
		if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** A tap on an item of a list or grid, which the item takes only while it is enabled. */
	public static void tapItem(AdapterView<?> view, int position) {
		// A disabled item fails the test here, rather than the tap quietly doing nothing.
		assertTrue("item " + position + " is disabled", ((ListAdapter) view.getAdapter()).isEnabled(position));
		// No item view is passed, and the id given is the position.
		view.performItemClick(null, position, position);
		AppTestSupport.await(() -> true);
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Sets the manifest meta-data doctor_mode that AppConfig reads, for this test's application. */
	public static void setDoctorMode(int mode) {
		Context app = RuntimeEnvironment.getApplication();
		// The package's meta-data bundle is changed in place; set it before opening the screens
		// meant to see it, as BookingTest does.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData.putInt("doctor_mode", mode);
	}

	/** A department's booking page, opened from the booking grid as the accepted notice opens it (770). */
	static DepartmentRegisterActivity2 department(Activity host, String name) throws Exception {
		DepartmentListActivity2 list = open(DepartmentListActivity2.class, 2, "预约挂号", null, request(host, 770, null));
		GridView grid = list.findViewById(R.id.cate_grid);
		for (int i = 0; i < grid.getCount(); i++) {
			// Grid cells without an item are skipped before the cast.
			if (grid.getItemAtPosition(i) != null && name.equals(((DepartmentData) grid.getItemAtPosition(i)).getName())) {
				tapItem(grid, i);
			}
		}
		return AppTestSupport.follow(list);
	}

	/** The table fragment's grid, once its adapter is set. */
	static GridView table(FragmentActivity activity, int fragmentId) {
		TableFragment table = (TableFragment) activity.getSupportFragmentManager().findFragmentById(fragmentId);
		AppTestSupport.await(() -> table.getTableAdapter() != null);
		View v = table.getView(); // support fragments wrap their view
		// When the view is wrapped, the grid is the wrapper's first child.
		return (GridView) (v instanceof GridView ? v : ((ViewGroup) v).getChildAt(0));
	}

	/** On a confirmation screen: the time cell opens the slots, and the first free one is picked. */
	static ScheduleData.Index pickFreeSlot(FragmentActivity confirm) {
		// Tapping cell 4 opens the popup whose content view is the slot grid.
		tapItem(table(confirm, R.id.date_frag_detail), 4);
		GridView slots = (GridView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		int free = 0;
		// The first enabled position is the first free slot.
		while (!slots.getAdapter().isEnabled(free)) {
			free++;
		}
		// The slot is read before the tap and returned, so callers can look for its time later.
		ScheduleData.Index slot = (ScheduleData.Index) slots.getItemAtPosition(free);
		tapItem(slots, free);
		return slot;
	}

	/** On a confirmation screen: picks the saved patient 张三 (seed patient P1) once 1029 is in. */
	static void pickPatient(Activity confirm) {
		Spinner patients = confirm.findViewById(R.id.spinner_choose_patient);
		AppTestSupport.await(() -> patients.getAdapter() != null);
		for (int i = 1; i < patients.getCount() - 1; i++) {
			if ("张三".equals(((PatientData) patients.getItemAtPosition(i)).getName())) {
				patients.setSelection(i);
			}
		}
		AppTestSupport.await(() -> true);
	}

	/** Books slot index (0: the first free one) of a shift for 张三 through request 1024. */
	static JSONObject book(Activity host, String scheduleId, int index) throws Exception {
		JSONObject patient = new JSONObject().put("name", "张三").put("phone", "13800000000").put("card", "110101199001011237").put("sex", 1);
		JSONObject expect = new JSONObject().put("id", scheduleId);
		// Index 0 leaves index out of the request; a positive index is sent as given.
		if (index > 0) {
			expect.put("index", index);
		}
		return request(host, 1024, new JSONObject().put("expect", expect).put("patient", patient));
	}
}
