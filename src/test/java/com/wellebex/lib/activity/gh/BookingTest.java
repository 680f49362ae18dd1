package com.wellebex.lib.activity.gh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.Spinner;

import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.wellebex.lib.R;
import com.wellebex.lib.fragment.TableFragment;
import com.wellebex.medclientengine.object.PatientData;
import com.wellebex.medclientengine.object.RegisterData;
import com.wellebex.testsupport.AppTestSupport;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** Booking through the screens: a department's shift online, by phone, an expert's shift. */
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

	/** The department grid of the booking path, opened as the accepted notice opens it (770). */
	DepartmentRegisterActivity2 department(String name) throws Exception {
		DepartmentListActivity2 list = Screens.open(DepartmentListActivity2.class, 2, "预约挂号", null,
				Screens.request(host, 770, null));
		GridView grid = list.findViewById(R.id.cate_grid);
		for (int i = 0; i < grid.getCount(); i++) {
			if (grid.getItemAtPosition(i) != null && name.equals(String.valueOf(((com.wellebex.medclientengine.object.DepartmentData) grid.getItemAtPosition(i)).getName()))) {
				tapItem(grid, i);
			}
		}
		return AppTestSupport.follow(list);
	}

	/** A tap on an item of a list or grid, which the item takes only while it is enabled. */
	static void tapItem(AdapterView<?> view, int position) {
		assertTrue("item " + position + " is disabled", ((ListAdapter) view.getAdapter()).isEnabled(position));
		view.performItemClick(null, position, position);
		AppTestSupport.await(() -> true);
	}

	/** The grid of the table fragment, once its adapter is set. */
	static GridView table(Activity activity, int fragmentId) {
		TableFragment table = (TableFragment) ((android.support.v4.app.FragmentActivity) activity)
				.getSupportFragmentManager().findFragmentById(fragmentId);
		AppTestSupport.await(() -> table.getTableAdapter() != null);
		View v = table.getView(); // support fragments wrap their view
		return (GridView) (v instanceof GridView ? v : ((ViewGroup) v).getChildAt(0));
	}

	/**
	 * On the confirmation screen: the time cell opens the slots, the first free slot is picked, then
	 * the patient 张三, then 确认预约. Returns the picked slot's time.
	 */
	static String pickSlotPatientAndConfirm(Activity confirm) {
		tapItem(table(confirm, R.id.date_frag_detail), 4);
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		GridView slots = (GridView) pop.getContentView();
		int free = 0;
		while (!slots.getAdapter().isEnabled(free)) {
			free++;
		}
		String time = ((com.wellebex.medclientengine.object.ScheduleData.Index) slots.getItemAtPosition(free)).getTime();
		tapItem(slots, free);
		Spinner patients = confirm.findViewById(R.id.spinner_choose_patient);
		AppTestSupport.await(() -> patients.getAdapter() != null);
		for (int i = 1; i < patients.getCount() - 1; i++) {
			if ("张三".equals(((PatientData) patients.getItemAtPosition(i)).getName())) {
				patients.setSelection(i);
			}
		}
		AppTestSupport.await(() -> true);
		Screens.tap(confirm, "确认预约");
		return time;
	}

	/** The server's bookings of the seeded patient user U1 on this shift. */
	List<JsonObject> bookings(String scheduleId) {
		synchronized (server.store()) {
			List<JsonObject> out = new ArrayList<>();
			for (JsonObject r : server.store().where("registrations", "scheduleId", scheduleId)) {
				if ("U1".equals(r.get("userId").getAsString()) && r.get("status").getAsInt() == 1) {
					out.add(r);
				}
			}
			return out;
		}
	}

	@Test
	public void aDepartmentShiftIsBookedOnline() throws Exception {
		int before = bookings("SD01-1-1").size();
		DepartmentRegisterActivity2 dep = department("内科");
		Screens.tap(dep, "普通预约");
		GridView shifts = table(dep, R.id.dep_reg_date_frag);
		assertTrue(AppTestSupport.texts(dep), AppTestSupport.texts(dep).contains("￥10"));

		tapItem(shifts, 4); // tomorrow morning
		Screens.awaitStart(dep);
		RegistrationActivity2 confirm = AppTestSupport.follow(dep);
		assertTrue(AppTestSupport.texts(confirm).contains("内科"));
		String time = pickSlotPatientAndConfirm(confirm);
		Screens.awaitStart(confirm);

		RegResActivity done = AppTestSupport.follow(confirm);
		Screens.tap(done, "查看预约详情");
		RegisterDetailActivity2 detail = AppTestSupport.follow(done);
		String shown = AppTestSupport.texts(detail);
		assertTrue(shown, shown.contains("内科") && shown.contains("张三") && shown.contains(time) && shown.contains("预约"));
		assertEquals(before + 1, bookings("SD01-1-1").size());
	}

	@Test
	public void inPhoneModeTheOrdinaryTabOffersTheHospitalsBookingLine() throws Exception {
		Screens.setDoctorMode(1);
		JsonObject regMode = server.store().byId("hospitals", "H001").getAsJsonObject("regMode");
		regMode.addProperty("type", 1); // the hospital books by phone
		try {
			DepartmentRegisterActivity2 dep = department("内科");
			Screens.tap(dep, "普通预约");
			AppTestSupport.await(() -> AppTestSupport.texts(dep).contains("电话预约"));
			Screens.tap(dep, "电话预约");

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
		int before = doctorBookings("DR001");
		DepartmentRegisterActivity2 dep = department("内科");
		AppTestSupport.await(() -> dep.mLeft.getAdapter() != null);
		assertEquals(1, dep.mLeft.getCount()); // 王芳 is no expert
		tapItem(dep.mLeft, 0);
		Screens.awaitStart(dep);

		RegistrationActivity confirm = AppTestSupport.follow(dep);
		String shown = AppTestSupport.texts(confirm);
		assertTrue(shown, shown.contains("李华") && shown.contains("主任医师") && shown.contains("￥30"));
		pickSlotPatientAndConfirm(confirm);
		Screens.awaitStart(confirm);
		assertEquals(RegResActivity.class.getName(), Screens.started(confirm));
		assertEquals(before + 1, doctorBookings("DR001"));
	}

	/** How many active bookings of U1 are with this doctor. */
	int doctorBookings(String doctorId) {
		synchronized (server.store()) {
			int n = 0;
			for (JsonObject r : server.store().where("registrations", "userId", "U1")) {
				n += r.has("doctor") && doctorId.equals(r.getAsJsonObject("doctor").get("id").getAsString())
						&& r.get("status").getAsInt() == 1 ? 1 : 0;
			}
			return n;
		}
	}

	/** Books the first free slot of a shift for 张三 as the old submit form does (1024 without index). */
	JSONObject book(String scheduleId) throws Exception {
		JSONObject patient = new JSONObject().put("name", "张三").put("phone", "13800000000").put("card", "110101199001011237").put("sex", 1);
		return Screens.request(host, 1024, new JSONObject().put("expect", new JSONObject().put("id", scheduleId)).put("patient", patient));
	}

	@Test
	public void myBookingShowsItsPassAndCancellingItFreesTheSlot() throws Exception {
		String kept = book("SD04-2-1").getString("password");
		JSONObject cancelled = book("SD04-2-1");
		RegisterListActivity list = Screens.open(RegisterListActivity.class, 1, "预约记录", null, null);
		tapItem(bookingRows(list), passwords(list).indexOf(cancelled.getString("password")));

		RegisterDetailActivity2 detail = AppTestSupport.follow(list);
		ImageView pass = detail.findViewById(R.id.reg_detail_image_view);
		AppTestSupport.await(() -> pass.getVisibility() == View.VISIBLE);
		assertTrue(pass.getDrawable() != null && AppTestSupport.texts(detail).contains("儿科"));
		Screens.tap(detail, "取消预约");
		AppTestSupport.await(detail::isFinishing);
		assertEquals("取消预约成功！", Screens.toast());

		List<String> shown = passwords(Screens.open(RegisterListActivity.class, 1, "预约记录", null, null));
		assertTrue(shown.contains(kept) && !shown.contains(cancelled.getString("password")));
		JSONObject shift = Screens.request(host, 785, new JSONObject().put("dpid", "D04").put("sid", "SD04-2-1"));
		int index = cancelled.getJSONObject("expect").getInt("index");
		assertEquals(0, shift.getJSONArray("items").getJSONObject(index - 1).getInt("taken"));
	}

	static ListView bookingRows(RegisterListActivity list) {
		ListView rows = list.findViewById(R.id.reg_list_listview);
		AppTestSupport.await(() -> rows.getAdapter() != null);
		return rows;
	}

	/** The pass codes of the listed bookings, top down. */
	static List<String> passwords(RegisterListActivity list) {
		ListView rows = bookingRows(list);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < rows.getCount(); i++) {
			out.add(((RegisterData) rows.getItemAtPosition(i)).getPassword());
		}
		return out;
	}
}
