/*
 * Drives the fee-query and queue-calling screens under Robolectric against a stub server, with
 * each test getting its own server from AppTestSupport.freshApp. The fee tests reach the shared
 * card form through feeForm. A submitted form is followed to the detail screen, and that screen's
 * web view page is fetched with Screens.page. The queue test reads the list rows back, then
 * toggles one row's reminder box. It then checks both the queue record in the stub server's store
 * and the alert setting kept by AppConfig.
 */
package com.wellebex.lib.activity.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.google.gson.JsonObject;
import com.wellebex.lib.R;
import com.wellebex.lib.activity.cellsystem.CellSystemEnterValiCardActivity;
import com.wellebex.lib.activity.free.FreeDetailActivity;
import com.wellebex.lib.activity.free.FreeEnterActivity;
import com.wellebex.lib.activity.free.FreeValiCardActivity;
import com.wellebex.medclientengine.app.AppConfig;
import com.wellebex.testsupport.AppTestSupport;

import stubserver.StubServer;

/** 费用查询 (fees and deposits) and 就诊叫号 (queue calling with call reminders). */
@RunWith(RobolectricTestRunner.class)
public class FeeQueueTest {

	/**
	 * Kept from setUp so the queue test can poll the stored queue record that the reminder
	 * requests change.
	 */
	private StubServer server;

	@Before
	public void setUp() {
		server = AppTestSupport.freshApp();
		AppConfig.init(RuntimeEnvironment.getApplication());
	}

	/**
	 * The tile id decides which fee form opens. The type 18 and the title are what the entry
	 * screen is opened with, and follow returns whatever activity the tap started, as the caller's
	 * type.
	 */
	private static FreeValiCardActivity feeForm(int tile) throws Exception {
		FreeEnterActivity enter = Screens.open(FreeEnterActivity.class, 18, "费用查询", null);
		enter.findViewById(tile).performClick();
		return AppTestSupport.follow(enter);
	}

	@Test
	public void clinicFeesOfAPatientShowAsAPage() throws Exception {
		FreeValiCardActivity form = feeForm(R.id.free_door_rela);
		// The hint tells which tile was tapped: the clinic tile asks for a card number, while the
		// inpatient tiles ask for an admission number, as the next test checks.
		assertEquals("就诊卡号", ((TextView) form.findViewById(R.id.user_card)).getHint().toString());
		Screens.type(form, R.id.user_name, "张三");
		Screens.type(form, R.id.user_card, "100001");
		Screens.type(form, R.id.id_card, "110101199001011237");
		Screens.type(form, R.id.phone, "13800000000");
		form.findViewById(R.id.submit_button).performClick();

		FreeDetailActivity detail = AppTestSupport.follow(form);
		assertTrue(AppTestSupport.texts(detail).contains("查询结果"));
		// The web view is given a URL, not content, so its page text is fetched from that URL and
		// searched for the item and the 165.00 total.
		String page = Screens.page(shadowOf((WebView) detail.findViewById(R.id.fee_webview)).getLastLoadedUrl());
		assertTrue(page, page.contains("门诊费用") && page.contains("胸部X线") && page.contains("合计：165.00元"));
	}

	@Test
	public void theCardNumberTypedLastComesBackWithTheLastPatient() throws Exception {
		FreeValiCardActivity form = feeForm(R.id.free_yj_in_hospital_rela);
		assertEquals("住院号", ((TextView) form.findViewById(R.id.user_card)).getHint().toString());
		Screens.type(form, R.id.user_name, "张三");
		Screens.type(form, R.id.user_card, "Z20001");
		Screens.type(form, R.id.id_card, "110101199001011237");
		Screens.type(form, R.id.phone, "13800000000");
		form.findViewById(R.id.submit_button).performClick();

		// A different inpatient tile opens a new form, yet the name and number from the first
		// form's submit come back in it, so the last patient is kept across forms.
		FreeValiCardActivity again = feeForm(R.id.free_in_hospital_rela);
		assertEquals("Z20001", ((TextView) again.findViewById(R.id.user_card)).getText().toString());
		assertEquals("张三", ((TextView) again.findViewById(R.id.user_name)).getText().toString());
	}

	@Test
	public void queueEntriesOfAPatientAndAReminderTurnedOnAndOff() throws Exception {
		CellSystemEnterValiCardActivity form = Screens.open(CellSystemEnterValiCardActivity.class, 17, "就诊叫号", null);
		// The queue form hides the card field, so only name, ID card and phone are typed.
		assertEquals(View.GONE, form.findViewById(R.id.user_card).getVisibility());
		Screens.type(form, R.id.user_name, "张三");
		Screens.type(form, R.id.id_card, "110101199001011237");
		Screens.type(form, R.id.phone, "13800000000");
		form.findViewById(R.id.submit_button).performClick();
		ListView list = (ListView) form.findViewById(R.id.cell_list);
		// The list fills only after the server replies, so the wait needs both an adapter and two
		// laid-out rows, one per queue entry of this patient.
		AppTestSupport.await(() -> list.getAdapter() != null && list.getChildCount() == 2);
		String texts = AppTestSupport.texts(form);
		assertTrue(texts, texts.contains("内科") && texts.contains("我的号：12") && texts.contains("正在叫号：8"));

		View row = list.getChildAt(0);
		assertEquals("内科", ((TextView) row.findViewById(R.id.cell_dep)).getText().toString());
		CheckBox remind = (CheckBox) row.findViewById(R.id.cell_remind);
		// Held so the waits below can poll it for the notifyRecord that the reminder request adds
		// and later removes.
		JsonObject queue = server.store().byId("queues", "301");
		remind.performClick();
		// Turning the reminder on does two things: the server stores notifyRecord on queue 301,
		// and a local alert setting is saved under the same id. The wait covers both, since either
		// may land first.
		AppTestSupport.await(() -> queue.has("notifyRecord") && !AppConfig.getRmdAlert(form, "301").isEmpty());
		// The stored reminder number is the patient's own queue number, 12, the value the row
		// shows as 我的号.
		assertEquals(12, queue.getAsJsonObject("notifyRecord").get("num").getAsInt());
		assertTrue(new JSONObject(AppConfig.getRmdAlert(form, "301")).getBoolean("vibrate"));
		// Read again from the list rather than from the held box, so the check is on the row the
		// list shows now.
		assertTrue(((CheckBox) list.getChildAt(0).findViewById(R.id.cell_remind)).isChecked());

		((CheckBox) list.getChildAt(0).findViewById(R.id.cell_remind)).performClick();
		// Unchecking removes the server's record.
		AppTestSupport.await(() -> !queue.has("notifyRecord"));
		// The local setting is kept rather than deleted, with vibrate set to false.
		AppTestSupport.await(() -> AppConfig.getRmdAlert(form, "301").contains("\"vibrate\":false"));
	}
}
