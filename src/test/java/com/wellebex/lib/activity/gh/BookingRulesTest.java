/*
 * Checks the rules that booking rests on: the state of each cell in a department's shift table,
 * the confirm screen's refusals, the doctor profile's booking button, and cancelling from the
 * booking list. Each test starts from a fresh stub server, signs in from a plain host activity,
 * and then drives screens through the shared helpers in Screens. It checks the results in three
 * places: the screen texts, the latest toast and the server's store. The phone-mode test edits the
 * hospital's regMode in the store and sets it back in a finally block.
 */
package com.wellebex.lib.activity.gh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.wellebex.lib.R;
import com.wellebex.lib.fragment.TableFragment;
import com.wellebex.medclientengine.object.ScheduleData;
import com.wellebex.testsupport.AppTestSupport;

import stubserver.StubServer;

/** The rules the booking jobs rest on: shift states, the confirm screen's checks, the profile's booking button. */
@RunWith(RobolectricTestRunner.class)
public class BookingRulesTest {

	private StubServer server;
	private Activity host;

	/**
	 * Runs before each test, so every test starts with a new server store, a loaded configuration
	 * and a signed-in user.
	 */
	@Before
	public void setUp() throws Exception {
		server = Screens.fresh();
		host = Screens.host();
		AppTestSupport.signIn(host);
	}

	/** The ordinary shifts' table of a department: its cell texts and which cells take a tap. */
	private TableFragment shifts(String department) throws Exception {
		// Opens the department from the booking grid and switches to the ordinary tab.
		// Screens.table waits until the fragment's adapter is set, so the returned table already
		// holds its cells.
		DepartmentRegisterActivity2 dep = Screens.department(host, department);
		Screens.tap(dep, "普通预约");
		Screens.table(dep, R.id.dep_reg_date_frag);
		return (TableFragment) dep.getSupportFragmentManager().findFragmentById(R.id.dep_reg_date_frag);
	}

	private static boolean tappable(TableFragment table, int row, int column) {
		ListAdapter cells = Screens.table(table.getActivity(), table.getId()).getAdapter();
		// Reads the grid as three cells per row, after one leading row. For example, row 0 column
		// 2 maps to cell 5, row 2 column 2 to cell 11, and row 6 column 1 to cell 22.
		return cells.isEnabled((row + 1) * 3 + column);
	}

	@Test
	public void theShiftTableShowsEachShiftsStateAndOnlyAnOpenShiftTakesATap() throws Exception {
		TableFragment internal = shifts("内科");
		// Only the prefix is compared, so the remaining count after 余 is not pinned down.
		assertTrue(String.valueOf(internal.getContent(0, 2)).startsWith("总6余")); // tomorrow afternoon
		assertTrue(tappable(internal, 0, 2));
		assertEquals("停诊", String.valueOf(internal.getContent(2, 2)));
		assertFalse(tappable(internal, 2, 2));
		assertEquals("未开始", String.valueOf(internal.getContent(6, 1)));
		assertFalse(tappable(internal, 6, 1));

		// The booking is made before the table is loaded, so the 外科 table reflects the filled
		// slot.
		Screens.book(host, "SD02-1-1", 0); // tomorrow morning of 外科 has a single slot
		TableFragment surgery = shifts("外科");
		assertEquals("已满", String.valueOf(surgery.getContent(0, 1)));
		assertFalse(tappable(surgery, 0, 1));
	}

	@Test
	public void theConfirmScreenWantsASlotAndAPatientAndRefusesASlotTakenMeanwhile() throws Exception {
		// Builds the confirm screen's data from the shift reply (785). Because JSONObject.put
		// returns the same object, the hospital id and the department reply (771) are added to the
		// shift itself.
		JSONObject shift = Screens.request(host, 785, new JSONObject().put("dpid", "D03").put("sid", "SD03-2-1"));
		JSONObject dep = Screens.request(host, 771, new JSONObject().put("id", "D03"));
		RegistrationActivity2 confirm = Screens.open(RegistrationActivity2.class, 0, "预约挂号", null,
				shift.put("hid", "H001").put("dep", dep));
		Screens.tap(confirm, "确认预约");
		assertEquals("请选择时段", Screens.toast());
		// The picked slot is kept so that a second booking can take exactly that slot.
		ScheduleData.Index slot = Screens.pickFreeSlot(confirm);
		Screens.tap(confirm, "确认预约");
		assertEquals("请选择患者", Screens.toast());

		// book sends the index only when it is above 0; an index of 0 lets the server take the
		// first free slot.
		Screens.book(host, "SD03-2-1", slot.getIndex()); // another booking takes the slot meanwhile
		Screens.pickPatient(confirm);
		Screens.tap(confirm, "确认预约");
		// The refusal arrives with the asynchronous reply, so the test waits for the toast. The
		// next assertion shows that no result screen was asked for.
		AppTestSupport.await(() -> "该号已被预约，请另选时段".equals(Screens.toast()));
		assertNull(Screens.started(confirm));
	}

	@Test
	public void theProfilesBookingButtonRefusesADoctorWithoutAnOpenShiftAndOffersTheLineInPhoneMode() throws Exception {
		// The profile needs the hospital id, so it is added to the doctor reply (773).
		JSONObject doctor = Screens.request(host, 773, new JSONObject().put("id", "DR006")).put("hid", "H001");
		DoctorBriefActivity brief = Screens.open(DoctorBriefActivity.class, 3, "孙丽医生", null, doctor);
		Screens.tap(brief, "预约挂号"); // her only shift is stopped
		AppTestSupport.await(() -> "该医生暂无可预约的号源".equals(Screens.toast()));
		assertNull(Screens.started(brief));

		Screens.setDoctorMode(1);
		JsonObject regMode = server.store().byId("hospitals", "H001").getAsJsonObject("regMode");
		regMode.addProperty("type", 1);
		// Resets the hospital's regMode type to 0 even when an assertion fails, for the code that
		// runs after this test.
		try {
			Screens.tap(brief, "预约挂号");
			RegDoctorBaseActivity page = AppTestSupport.follow(brief);
			// the notice above it says 电话预约 at once; the button shows when 778 has answered
			AppTestSupport.await(() -> page.findViewById(R.id.btn_ensure_register).getVisibility() == View.VISIBLE);
			assertTrue(AppTestSupport.texts(page).contains("孙丽"));
			Screens.tap(page, "电话预约");
			// Taking the intent removes it from the page's queue, so this is the call that the
			// 电话预约 tap asked for.
			Intent call = shadowOf(page).getNextStartedActivity();
			assertEquals(Intent.ACTION_CALL, call.getAction());
			assertEquals("tel:0800-1000120", call.getDataString());
		} finally {
			regMode.addProperty("type", 0);
		}
	}

	@Test
	public void aLongPressOnABookingAsksAndCancelsIt() throws Exception {
		String code = Screens.book(host, "SD06-2-1", 0).getString("password");
		RegisterListActivity list = Screens.open(RegisterListActivity.class, 1, "预约记录", null, null);
		ListView rows = BookingTest.bookingRows(list);
		int row = BookingTest.passwords(list).indexOf(code);
		// Calls the long-click listener directly, with no row view and with the row's index used
		// as both position and id. If the code is missing from the list, indexOf gives -1.
		rows.getOnItemLongClickListener().onItemLongClick(rows, null, row, row);

		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("是否要取消预约？", String.valueOf(shadowOf(ask).getMessage()));
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppTestSupport.await(() -> !BookingTest.passwords(list).contains(code));
		// Status 3 is what the cancel leaves in the store; BookingTest.bookings counts only status
		// 1 as active.
		assertEquals(3, server.store().find("registrations", "password", code).get("status").getAsInt());
	}
}
