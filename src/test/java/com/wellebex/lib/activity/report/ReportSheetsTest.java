/*
 * Covers the report entry screen and the card forms it shares with the fee and queue screens. The
 * lab-sheet path runs from the entry tile to a form of name, ID card and phone. It then reaches a
 * list of the patient's check items, whose first row opens a web page fetched with Screens.page.
 * Other tests check that an incomplete form starts nothing, and that an unknown patient is refused
 * with the server's message. They also check that the imaging tile and the order-number help both
 * open the under-construction notice. pickSavedPatient taps the name field and, when signed in,
 * answers the patient picker with a saved patient so the form fills itself.
 */
package com.wellebex.lib.activity.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import com.wellebex.lib.R;
import com.wellebex.lib.activity.UnderConstructionActivity;
import com.wellebex.lib.activity.cellsystem.CellSystemEnterValiCardActivity;
import com.wellebex.lib.activity.free.FreeValiCardActivity;
import com.wellebex.lib.activity.medreport.ImageReportNumActivity;
import com.wellebex.lib.activity.medreport.ReportActivity;
import com.wellebex.lib.activity.patient.PatientListReturnActivity;
import com.wellebex.medclientengine.app.AppConfig;
import com.wellebex.medclientengine.manager.UserManager;
import com.wellebex.medclientengine.object.PatientData;
import com.wellebex.testsupport.AppTestSupport;

/** 查报告单: lab sheets by the patient's name, ID card and phone, and the imaging tile's placeholder. */
@RunWith(RobolectricTestRunner.class)
public class ReportSheetsTest {

	@Before
	public void setUp() {
		AppTestSupport.freshApp();
		AppConfig.init(RuntimeEnvironment.getApplication());
	}

	@Test
	public void labSheetsOfAPatientListAndOpenASheetPage() throws Exception {
		ReportEnterActivity enter = Screens.open(ReportEnterActivity.class, 16, "查报告单", null);
		enter.findViewById(R.id.report_sh_rela).performClick();
		ReportValiCardActivity form = AppTestSupport.follow(enter);
		Screens.type(form, R.id.user_name, "张三");
		Screens.type(form, R.id.lab_id_card, "110101199001011237");
		Screens.type(form, R.id.lab_phone, "13800000000");
		form.findViewById(R.id.submit_button).performClick();

		// The list opens only after the server answers, so next waits for it.
		MyCheckReportListActivity list = Screens.next(form);
		String texts = AppTestSupport.texts(list);
		assertTrue(texts, texts.contains("我的检查项") && texts.contains("血常规") && texts.contains("肝功能"));
		ListView rows = (ListView) list.findViewById(R.id.comlist);
		// The first row is the first check item, whose page is checked below for 血常规.
		rows.performItemClick(rows.getChildAt(0), 0, 0);

		MyCheckReportItemActivity item = AppTestSupport.follow(list);
		String url = shadowOf((WebView) item.findViewById(R.id.report_webview)).getLastLoadedUrl();
		String page = Screens.page(url);
		// The value 11.2 with an up arrow is a result shown marked as out of range.
		assertTrue(page, page.contains("血常规") && page.contains("白细胞计数") && page.contains("11.2 ↑"));
	}

	@Test
	public void theImagingTileAndTheNumberHelpOpenTheComingSoonNotice() throws Exception {
		ReportEnterActivity enter = Screens.open(ReportEnterActivity.class, 16, "查报告单", null);
		enter.findViewById(R.id.report_yx_rela).performClick();
		UnderConstructionActivity notice = AppTestSupport.follow(enter);
		String texts = AppTestSupport.texts(notice);
		assertTrue(texts, texts.contains("影像化验单") && texts.contains("功能建设中，敬请期待"));

		// the order-number form's help links lead to the same notice
		ReportActivity form = Screens.open(ReportActivity.class, 0, "报告单", null);
		form.findViewById(R.id.query_imagereport).performClick();
		// Idling the main looper lets the tab switch finish before the help link is tapped.
		shadowOf(Looper.getMainLooper()).idle();
		form.findViewById(R.id.how_imagereport_num).performClick();
		ImageReportNumActivity help = AppTestSupport.follow(form);
		texts = AppTestSupport.texts(help);
		assertTrue(texts, texts.contains("医嘱号") && texts.contains("功能建设中，敬请期待"));
	}

	@Test
	public void aFormWithAMissingFieldSendsNothing() throws Exception {
		// Each form below leaves something blank: the sheet form lacks the phone, the fee form
		// lacks the card and ID card, and the queue form lacks the name.
		ReportValiCardActivity sheets = Screens.open(ReportValiCardActivity.class, 16, "生化化验单", "{\"reportType\":1}");
		Screens.type(sheets, R.id.user_name, "张三");
		Screens.type(sheets, R.id.lab_id_card, "110101199001011237");
		sheets.findViewById(R.id.submit_button).performClick();
		FreeValiCardActivity fees = Screens.open(FreeValiCardActivity.class, 18, "门诊费用", "{\"freeType\":3}");
		Screens.type(fees, R.id.user_name, "张三");
		Screens.type(fees, R.id.phone, "13800000000");
		fees.findViewById(R.id.submit_button).performClick();
		CellSystemEnterValiCardActivity queue = Screens.open(CellSystemEnterValiCardActivity.class, 17, "就诊叫号", null);
		Screens.type(queue, R.id.id_card, "110101199001011237");
		Screens.type(queue, R.id.phone, "13800000000");
		queue.findViewById(R.id.submit_button).performClick();
		// Runs anything posted to the main thread, so a request or screen started late would still
		// show in the checks below.
		shadowOf(Looper.getMainLooper()).idle();

		assertNull(shadowOf(sheets).getNextStartedActivity());
		assertNull(shadowOf(fees).getNextStartedActivity());
		// The queue form shows its results in place, so nothing having been sent shows as a list
		// that never got an adapter.
		assertNull(((ListView) queue.findViewById(R.id.cell_list)).getAdapter());
		// No form was accepted, so no last patient was saved.
		assertEquals("", AppConfig.getLastPatient(sheets));
	}

	@Test
	public void anUnknownPatientIsRefusedWithTheServersMessage() throws Exception {
		ReportValiCardActivity form = Screens.open(ReportValiCardActivity.class, 16, "生化化验单", "{\"reportType\":1}");
		Screens.type(form, R.id.user_name, "张三");
		Screens.type(form, R.id.lab_id_card, "110101199001011237");
		Screens.type(form, R.id.lab_phone, "13900000009");
		form.findViewById(R.id.submit_button).performClick();
		// The message shown is the server's own text, awaited because it arrives with the reply.
		AppTestSupport.await(() -> "没有找到该患者，请核对姓名、身份证号和手机号".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(form).getNextStartedActivity());
	}

	/** Taps the name of a form: signed in, answers the patient list as it returns a pick; else it must ask to sign in. */
	private static void pickSavedPatient(Activity form, boolean signedIn) {
		// Tapping the name field is what opens either the picker or the sign-in request.
		form.findViewById(R.id.user_name).performClick();
		if (!signedIn) {
			// Signed out, the started intent is identified by the sign-in action from resources,
			// not by a class.
			assertEquals(form.getString(R.string.signin_action), shadowOf(form).getNextStartedActivity().getAction());
			return;
		}
		ShadowActivity.IntentForResult request = shadowOf(form).getNextStartedActivityForResult();
		assertEquals(PatientListReturnActivity.class.getName(), request.intent.getComponent().getClassName());
		// The result below is delivered against this request, so the form receives it under
		// request code 1000.
		assertEquals(1000, request.requestCode);
		PatientData saved = new PatientData();
		saved.setName("张三");
		saved.setID("110101199001011237");
		saved.setPhone("13800000000");
		saved.setCard("100001");
		// The result copies the request intent and adds the saved patient as its data extra.
		shadowOf(form).receiveResult(request.intent, Activity.RESULT_OK, new Intent(request.intent).putExtra("data", saved));
	}

	@Test
	public void theNamePicksASavedPatientWhenSignedInAndAsksToSignInOtherwise() throws Exception {
		ReportValiCardActivity sheets = Screens.open(ReportValiCardActivity.class, 16, "生化化验单", "{\"reportType\":1}");
		UserManager.setUserType(sheets, 1);
		pickSavedPatient(sheets, false);
		FreeValiCardActivity fees = Screens.open(FreeValiCardActivity.class, 18, "门诊费用", "{\"freeType\":3}");
		pickSavedPatient(fees, false);

		// Signing in through one activity also puts the fee form on its signed-in path, since
		// sign-in state is not held per activity.
		AppTestSupport.signIn(sheets);
		pickSavedPatient(sheets, true);
		pickSavedPatient(fees, true);
		// The sheet form takes the ID card and phone from the pick, while the fee form takes the
		// name and card number, so each form fills its own fields.
		assertEquals("110101199001011237", ((TextView) sheets.findViewById(R.id.lab_id_card)).getText().toString());
		assertEquals("13800000000", ((TextView) sheets.findViewById(R.id.lab_phone)).getText().toString());
		assertEquals("张三", ((TextView) fees.findViewById(R.id.user_name)).getText().toString());
		assertEquals("100001", ((TextView) fees.findViewById(R.id.user_card)).getText().toString());
	}
}
