/*
 * Runs the patient screens for a new account that starts with two seeded patients, 赵一 and 钱二. It
 * covers the list screen that adds, edits and deletes; the picker that returns one patient to its
 * caller; the redirect when signed out; and an empty list with an incomplete form. setUp makes the
 * account and signs in. serverNames reads back the names the store holds for that user in store
 * order, so each change is checked both on screen and in the store.
 */
package com.wellebex.lib.activity.patient;

import static com.wellebex.lib.activity.user.Screens.tap;
import static com.wellebex.lib.activity.user.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import com.google.gson.JsonObject;
import com.wellebex.lib.R;
import com.wellebex.lib.activity.user.Screens;
import com.wellebex.lib.activity.user.UserSigninActivity;
import com.wellebex.medclientengine.manager.UserManager;
import com.wellebex.medclientengine.object.PatientData;
import com.wellebex.testsupport.AppTestSupport;

import java.util.ArrayList;
import java.util.List;

import stubserver.Json;
import stubserver.StubServer;

/** The account's patients: list, add, edit, delete, and pick one for another screen. */
@RunWith(RobolectricTestRunner.class)
public class PatientsTest {

	private StubServer server;
	/**
	 * The id of the account made in setUp. The seeded rows and every store lookup here are
	 * filtered by it.
	 */
	private String userId;

	@Before
	public void setUp() {
		server = AppTestSupport.freshApp();
		Activity home = Robolectric.buildActivity(Activity.class).setup().get();
		String phone = Screens.freshPhone(server);
		userId = Screens.newAccount(server, phone, "pw");
		// Seeded in this order, so the list shows 赵一 at position 0 and 钱二 at 1. The click and
		// long-click positions below rely on this.
		for (String name : new String[] {"赵一", "钱二"}) {
			synchronized (server.store()) {
				server.store().add("patients", "P", Json.obj("userId", userId, "name", name, "phone", "13700000001",
						"ID", "110101199001011237", "sex", 1));
			}
		}
		Screens.signInAs(home, phone, "pw");
	}

	private List<String> serverNames() {
		List<String> names = new ArrayList<>();
		// Names come back in store order, so the expected lists read in the order the rows were
		// added.
		for (JsonObject p : server.store().where("patients", "userId", userId)) {
			names.add(p.get("name").getAsString());
		}
		return names;
	}

	private static ListView loaded(Activity screen, int count) {
		ListView list = screen.findViewById(R.id.patient_name_list);
		// Waits until the list's data has arrived and the adapter holds exactly count rows. Even
		// for count 0, the wait still needs an adapter to be set.
		AppTestSupport.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
		return list;
	}

	private static String name(ListView list, int position) {
		return ((PatientData) list.getAdapter().getItem(position)).getName();
	}

	@Test
	public void listAddEditAndDeletePatients() {
		// The header's right button, labelled 新增, is what opens the add form below.
		PatientListToMyActivity screen = Screens.start(PatientListToMyActivity.class, 2, "患者信息列表", "新增", null);
		ListView list = loaded(screen, 2);
		assertEquals("赵一", name(list, 0));

		tap(screen.findViewById(R.id.header_right_button));
		// The add form is filled and saved inside forResult, and the list is checked only after
		// that call returns.
		Screens.<AddPatientActivity>forResult(screen, add -> {
			type(add, R.id.p_name, "孙三");
			type(add, R.id.p_phone, "13700000003");
			type(add, R.id.p_id, "110101198001011234");
			tap(add.findViewById(R.id.header_right_button));
		});
		// The new patient comes last, both on screen and in the store.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("孙三", name(list, 2));
		assertEquals(List.of("赵一", "钱二", "孙三"), serverNames());

		list.performItemClick(null, 0, 0);
		Screens.<PatientDetailActivity>forResult(screen, detail -> {
			// On the detail screen the name cannot be edited, while the phone can and is changed
			// here.
			assertFalse(detail.findViewById(R.id.p_name).isEnabled());
			assertEquals("110101199001011237", ((android.widget.TextView) detail.findViewById(R.id.p_id)).getText().toString());
			type(detail, R.id.p_phone, "13700000009");
			tap(detail.findViewById(R.id.header_right_button));
		});
		assertEquals("13700000009", ((PatientData) list.getAdapter().getItem(0)).getPhone());
		// Store row 0 is 赵一, the patient just edited, so the new phone reached the server.
		assertEquals("13700000009", server.store().where("patients", "userId", userId).get(0).get("phone").getAsString());

		// A long click on position 1 (钱二) asks before deleting. The listener returns true because
		// it consumes the long click.
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1));
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否要删除患者:钱二信息？", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Deleting waits on the server, so the count is awaited. 孙三 then moves up to second place.
		AppTestSupport.await(() -> list.getAdapter().getCount() == 2);
		assertEquals(List.of("赵一", "孙三"), serverNames());
	}

	@Test
	public void pickAPatientAndReturnIt() {
		PatientListReturnActivity picker = Screens.start(PatientListReturnActivity.class, 2, "患者信息列表", "新增", null);
		ListView list = loaded(picker, 2);
		// The picker turns long clicks off, so no delete prompt can open from it.
		assertFalse(list.isLongClickable());

		list.performItemClick(null, 1, 1);
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		// The chosen patient comes back whole, as the serializable "data" extra of an OK result.
		PatientData picked = (PatientData) shadowOf(picker).getResultIntent().getSerializableExtra("data");
		assertEquals("钱二", picked.getName());
		assertEquals("110101199001011237", picked.getID());
	}

	@Test
	public void signedOutTheListOpensTheSignInScreen() {
		Activity home = Robolectric.buildActivity(Activity.class).setup().get();
		UserManager.userSignout(home);
		AppTestSupport.await(server::hasAnonymousSession); // the server has taken the sign-out (259)
		PatientListToMyActivity screen = Screens.start(PatientListToMyActivity.class, 2, "患者信息列表", "新增", null);
		// The list screen starts the sign-in screen itself, so the test waits for that start
		// before following it.
		AppTestSupport.await(() -> Screens.started(screen) != null);
		assertTrue(AppTestSupport.follow(screen) instanceof UserSigninActivity);
	}

	@Test
	public void anEmptyListAndAnIncompleteForm() {
		// Removes only this account's rows, so the list's request finds nothing.
		server.store().all("patients").removeAll(server.store().where("patients", "userId", userId));
		PatientListToMyActivity screen = Screens.start(PatientListToMyActivity.class, 2, "患者信息列表", "新增", null);
		loaded(screen, 0);
		assertEquals("没有患者数据!", Screens.toast());

		tap(screen.findViewById(R.id.header_right_button));
		AddPatientActivity add = AppTestSupport.follow(screen);
		type(add, R.id.p_name, "李四");
		// With only the name filled, saving shows a toast that the phone is empty. The form stays
		// open and no row is stored.
		tap(add.findViewById(R.id.header_right_button));
		assertEquals("电话不能为空", Screens.toast());
		assertFalse(add.isFinishing());
		assertTrue(serverNames().isEmpty());
	}
}
