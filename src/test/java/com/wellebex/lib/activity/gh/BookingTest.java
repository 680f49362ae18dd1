/*
 * Books appointments end to end through the screens: an ordinary department shift, the phone line
 * in phone mode, an expert's shift, and viewing and cancelling the user's own bookings. Each test
 * starts with a fresh stub server and a signed-in host activity. It moves from screen to screen by
 * waiting for the requested intent and following it. Results are checked both on screen and in the
 * server's registration records. The bookings helper counts those records, and the static
 * bookingRows and passwords helpers are also used by BookingRulesTest.
 */
package com.wellebex.lib.activity.gh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import com.wellebex.lib.R;
import com.wellebex.lib.fragment.TableFragment;
import com.wellebex.medclientengine.object.RegisterData;
import com.wellebex.testsupport.AppTestSupport;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** Booking through the screens: a department's shift, by phone, an expert's shift, my bookings. */
@RunWith(RobolectricTestRunner.class)
public class BookingTest {

	private StubServer server;
	private Activity host;

	@Before
	public void setUp() throws Exception {
		server = Screens.fresh();
		host = Screens.host();
		AppTestSupport.signIn(host);
	}

	/** How many active bookings of the seeded user U1 have this key (scheduleId, or doctor: the doctor's id). */
	int bookings(String key, String value) {
		// Iterates under the store's monitor, so the count cannot overlap with any other block
		// that synchronizes on the store.
		synchronized (server.store()) {
			int n = 0;
			for (JsonObject r : server.store().where("registrations", "userId", "U1")) {
				// For the key "doctor" the value is the nested doctor id, or null when the record
				// has no doctor. Any other key is read straight from the record.
				String v = key.equals("doctor") ? (r.has("doctor") ? r.getAsJsonObject("doctor").get("id").getAsString() : null)
						: r.get(key).getAsString();
				// Only status 1 counts. A cancelled record with status 3 adds nothing.
				n += value.equals(v) && r.get("status").getAsInt() == 1 ? 1 : 0;
			}
			return n;
		}
	}

	@Test
	public void aDepartmentShiftIsBookedOnline() throws Exception {
		// Taking the count first means seeded or earlier bookings do not affect the final
		// comparison.
		int before = bookings("scheduleId", "SD01-1-1");
		DepartmentRegisterActivity2 dep = Screens.department(host, "内科");
		Screens.tap(dep, "普通预约");
		// Cell 4 is row 0, column 1 under the three-cells-per-row layout, which is why
		// BookingRulesTest treats it as tomorrow morning.
		Screens.tapItem(Screens.table(dep, R.id.dep_reg_date_frag), 4); // tomorrow morning
		assertTrue(AppTestSupport.texts(dep).contains("￥10"));
		Screens.awaitStart(dep);

		RegistrationActivity2 confirm = AppTestSupport.follow(dep);
		assertTrue(AppTestSupport.texts(confirm).contains("内科"));
		// The slot's time is kept so that it can be found on the detail screen later.
		String time = Screens.pickFreeSlot(confirm).getTime();
		Screens.pickPatient(confirm);
		Screens.tap(confirm, "确认预约");
		Screens.awaitStart(confirm);

		RegResActivity done = AppTestSupport.follow(confirm);
		Screens.tap(done, "查看预约详情");
		RegisterDetailActivity2 detail = AppTestSupport.follow(done);
		String shown = AppTestSupport.texts(detail);
		assertTrue(shown, shown.contains("内科") && shown.contains("张三") && shown.contains(time) && shown.contains("预约"));
		assertEquals(before + 1, bookings("scheduleId", "SD01-1-1"));
	}

	@Test
	public void inPhoneModeTheOrdinaryTabOffersTheHospitalsBookingLine() throws Exception {
		Screens.setDoctorMode(1);
		JsonObject regMode = server.store().byId("hospitals", "H001").getAsJsonObject("regMode");
		regMode.addProperty("type", 1); // the hospital books by phone
		try {
			DepartmentRegisterActivity2 dep = Screens.department(host, "内科");
			Screens.tap(dep, "普通预约");
			AppTestSupport.await(() -> AppTestSupport.texts(dep).contains("电话预约"));
			Screens.tap(dep, "电话预约");

			// Takes the intent the 电话预约 tap queued, which should be the dial intent with the
			// hospital's number.
			Intent call = shadowOf(dep).getNextStartedActivity();
			assertEquals(Intent.ACTION_CALL, call.getAction());
			assertEquals("tel:0800-1000120", call.getDataString());
			assertNull(((TableFragment) dep.getSupportFragmentManager().findFragmentById(R.id.dep_reg_date_frag))
					.getTableAdapter()); // no online shifts
		} finally {
			regMode.addProperty("type", 0);
		}
	}

	@Test
	public void anExpertsShiftIsBookedFromTheExpertTab() throws Exception {
		int before = bookings("doctor", "DR001");
		DepartmentRegisterActivity2 dep = Screens.department(host, "内科");
		// The expert list's adapter is set only after its reply arrives, so the count is read
		// after that.
		AppTestSupport.await(() -> dep.mLeft.getAdapter() != null);
		assertEquals(1, dep.mLeft.getCount()); // 王芳 is no expert
		Screens.tapItem(dep.mLeft, 0);
		Screens.awaitStart(dep);

		RegistrationActivity confirm = AppTestSupport.follow(dep);
		String shown = AppTestSupport.texts(confirm);
		assertTrue(shown, shown.contains("李华") && shown.contains("主任医师") && shown.contains("￥30"));
		Screens.pickFreeSlot(confirm);
		Screens.pickPatient(confirm);
		Screens.tap(confirm, "确认预约");
		Screens.awaitStart(confirm);
		// Screens.started gives the class name of the queued intent without removing it.
		assertEquals(RegResActivity.class.getName(), Screens.started(confirm));
		assertEquals(before + 1, bookings("doctor", "DR001"));
	}

	@Test
	public void myBookingShowsItsPassAndCancellingItFreesTheSlot() throws Exception {
		String kept = Screens.book(host, "SD04-2-1", 0).getString("password");
		JSONObject cancelled = Screens.book(host, "SD04-2-1", 0);
		RegisterListActivity list = Screens.open(RegisterListActivity.class, 1, "预约记录", null, null);
		// The row is found by its pass code, because the list's order is not assumed.
		Screens.tapItem(bookingRows(list), passwords(list).indexOf(cancelled.getString("password")));

		RegisterDetailActivity2 detail = AppTestSupport.follow(list);
		ImageView pass = detail.findViewById(R.id.reg_detail_image_view);
		// The pass image becomes visible only after the detail has loaded, so the test waits for
		// that.
		AppTestSupport.await(() -> pass.getVisibility() == View.VISIBLE);
		assertTrue(pass.getDrawable() != null && AppTestSupport.texts(detail).contains("儿科"));
		Screens.tap(detail, "取消预约");
		AppTestSupport.await(detail::isFinishing);
		assertEquals("取消预约成功！", Screens.toast());

		// A new list screen loads the bookings again, so it reflects the cancel.
		List<String> shown = passwords(Screens.open(RegisterListActivity.class, 1, "预约记录", null, null));
		assertTrue(shown.contains(kept) && !shown.contains(cancelled.getString("password")));
		JSONObject shift = Screens.request(host, 785, new JSONObject().put("dpid", "D04").put("sid", "SD04-2-1"));
		// The reply's index is 1-based. For example, an index of 1 is item 0 of the shift's items,
		// and a taken count of 0 there shows the slot is free again.
		int index = cancelled.getJSONObject("expect").getInt("index");
		assertEquals(0, shift.getJSONArray("items").getJSONObject(index - 1).getInt("taken"));
	}

	@Test
	public void cancellingTheOnlyBookingEmptiesTheList() throws Exception {
		// Cancels every booking that 1025 lists through 1028, so the list below holds exactly the
		// one booking made next.
		JSONArray held = Screens.request(host, 1025, null).getJSONArray("items");
		for (int i = 0; i < held.length(); i++) {
			Screens.request(host, 1028, held.getJSONObject(i));
		}
		Screens.book(host, "SD04-2-1", 0);
		ActivityController<RegisterListActivity> shown = Screens.start(RegisterListActivity.class, 1, "预约记录", null, null);
		RegisterListActivity list = shown.get();
		Screens.tapItem(bookingRows(list), 0);
		// Pausing and later resuming the list stands in for leaving it for the detail screen and
		// coming back.
		shown.pause();

		RegisterDetailActivity2 detail = AppTestSupport.follow(list);
		Screens.tap(detail, "取消预约");
		AppTestSupport.await(detail::isFinishing);
		shown.resume();
		// The empty list and the 没有预约记录！ toast appear only after the list is resumed and reloaded.
		AppTestSupport.await(() -> bookingRows(list).getCount() == 0);
		assertEquals("没有预约记录！", Screens.toast());
		assertEquals(0, bookings("scheduleId", "SD04-2-1"));
	}

	static ListView bookingRows(RegisterListActivity list) {
		ListView rows = list.findViewById(R.id.reg_list_listview);
		// Waits until the adapter is set; until then the list has no rows to read.
		AppTestSupport.await(() -> rows.getAdapter() != null);
		return rows;
	}

	/** The pass codes of the listed bookings, top down. */
	static List<String> passwords(RegisterListActivity list) {
		// Each row's item is read as RegisterData, so the returned list runs in the list's own
		// order.
		ListView rows = bookingRows(list);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < rows.getCount(); i++) {
			out.add(((RegisterData) rows.getItemAtPosition(i)).getPassword());
		}
		return out;
	}
}
