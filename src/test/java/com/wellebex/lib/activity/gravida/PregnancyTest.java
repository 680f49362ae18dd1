/*
 * Drives the pregnancy helper's intro screen, with its web view, and its date screen through
 * Robolectric against the server's store. It checks that picking the last period fills in the due
 * date, that saving writes both dates to the user's pregnancies row, and that missing sign-in or
 * an unverified phone stops the save. setUp gives each test a new server and a plain activity.
 * record() reads the row for user U1 under the store's lock, the same lock the tests hold when
 * they clear the table.
 */
package com.wellebex.lib.activity.gravida;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import com.google.gson.JsonObject;
import com.wellebex.lib.R;
import com.wellebex.lib.activity.user.ModifyPhoneActivity;
import com.wellebex.lib.activity.user.UserSigninActivity;
import com.wellebex.medclientengine.app.AppConfig;
import com.wellebex.medclientengine.manager.UserManager;
import com.wellebex.medutilities.CommonUtils;
import com.wellebex.testsupport.AppTestSupport;

import java.time.Duration;

import stubserver.StubServer;

/** 健康孕妈: the last period and the due date 280 days on, kept by the server. */
@RunWith(RobolectricTestRunner.class)
public class PregnancyTest {

	private StubServer server;
	/**
	 * A plain activity used only as the context for signing in and for setting the user type and
	 * phone.
	 */
	private Activity app;

	@Before
	public void setUp() {
		server = AppTestSupport.freshApp();
		app = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** The intro screen as the home's 健康孕妈 tile opens it (type 7), once its description has come. */
	private static AntenatalStartActivity openIntro() throws Exception {
		// The intro reads this from its "json" extra: the class to start, plus the header settings
		// that makeHeaderStyle writes into the same object (type 7, the title, and a back button
		// labelled 返回).
		JSONObject json = new JSONObject().put("start", AntenatalStartActivity.class.getName());
		CommonUtils.makeHeaderStyle(7, "健康孕妈", null, "back", "返回", null, null, json);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AntenatalStartActivity.class).putExtra("json", json.toString());
		AntenatalStartActivity intro = Robolectric.buildActivity(AntenatalStartActivity.class, intent).setup().get();
		// The intro either finishes at once, as it does when no one is signed in, or loads its
		// description into the web view. Waiting for either case lets the signed-out test use this
		// helper too.
		AppTestSupport.await(() -> intro.isFinishing() || shown(intro) != null);
		return intro;
	}

	/** What the intro's web view was last given to show (null before the description came). */
	private static ShadowWebView.LoadDataWithBaseURL shown(Activity intro) {
		// Null until the web view has been given data, so callers can wait on it and compare loads
		// by identity.
		return shadowOf((WebView) intro.findViewById(R.id.antenatal_webview)).getLastLoadDataWithBaseURL();
	}

	private static void tap(android.view.View v) {
		// Runs a second of pending main-looper work before the click and drains the looper after
		// it. Earlier steps have then settled, and anything the click posts has run before the
		// test looks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private JsonObject record() {
		// Returns null when the user has no pregnancy row, which the phone-verification test
		// relies on.
		synchronized (server.store()) {
			return server.store().find("pregnancies", "userId", "U1");
		}
	}

	@Test
	public void theDueDateIs280DaysAfterTheLastPeriodAndIsKept() throws Exception {
		AppTestSupport.signIn(app);
		synchronized (server.store()) {
			// Empties the table so that any row found later was written by this test's save.
			server.store().all("pregnancies").clear();
		}
		AntenatalStartActivity intro = openIntro();
		assertTrue(shown(intro).data.contains("280天"));

		tap(intro.findViewById(R.id.antenatal_button));
		// The intro's request is kept so that the intro can later be handed a result for that very
		// request.
		Intent request = shadowOf(intro).peekNextStartedActivity();
		AntenatalActivity dates = AppTestSupport.follow(intro);
		tap(dates.findViewById(R.id.antenatal_date1_layout));
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from 0, so (2026, 2, 1) is March 1. Counting 280 days from it:
		// March 1 to December 1 is 275 days, and 5 more gives 2026-12-06.
		picker.updateDate(2026, 2, 1);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2026-03-01", text(dates, R.id.antenatal_date1_text));
		assertEquals("2026-12-06", text(dates, R.id.antenatal_date2_text));

		// the header's 完成 saves both dates at the server and closes with result 1
		tap(dates.findViewById(com.wellebex.medclientuikit.R.id.header_right_button));
		// The screen closes only after the save has been answered, so the wait must come before
		// the result code and the store are read.
		AppTestSupport.await(dates::isFinishing);
		assertEquals(1, shadowOf(dates).getResultCode());
		assertEquals("2026-03-01", record().get("lmp").getAsString());
		assertEquals("2026-12-06", record().get("expect").getAsString());

		// back on the intro, it reads the record again: the next visit shows the saved dates
		ShadowWebView.LoadDataWithBaseURL before = shown(intro);
		// Hands the intro result code 1, the code the date screen set, as the answer to the
		// captured request.
		shadowOf(intro).receiveResult(request, 1, null);
		AppTestSupport.await(() -> shown(intro) != before);
		tap(intro.findViewById(R.id.antenatal_button));
		AntenatalActivity again = AppTestSupport.follow(intro);
		assertEquals("2026-12-06", text(again, R.id.antenatal_date2_text));
	}

	@Test
	public void withoutSignInTheHelperClosesAndTheSignInScreenOpens() throws Exception {
		// as the home screen leaves them at every start
		AppConfig.init(app);
		UserManager.setUserType(app, 1);
		AntenatalStartActivity intro = openIntro();
		// With no one signed in, the intro finishes during setup. The screen it starts instead is
		// the sign-in screen.
		assertTrue(intro.isFinishing());
		assertTrue(AppTestSupport.follow(intro) instanceof UserSigninActivity);
	}

	@Test
	public void aQqUserWithoutAPhoneMustVerifyItBeforeTheDatesAreSaved() throws Exception {
		AppTestSupport.signIn(app);
		// User type 2 with the phone cleared: under this combination, saving asks for phone
		// verification instead of writing.
		UserManager.setUserType(app, 2);
		UserManager.setPhone(app, null);
		synchronized (server.store()) {
			server.store().all("pregnancies").clear();
		}
		AntenatalStartActivity intro = openIntro();
		tap(intro.findViewById(R.id.antenatal_button));
		AntenatalActivity dates = AppTestSupport.follow(intro);
		tap(dates.findViewById(com.wellebex.medclientuikit.R.id.header_right_button));
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("您的手机号未验证，请先验证！", shadowOf(ask).getMessage());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The verification screen is started for a result, and the date screen stays open to
		// receive it.
		assertEquals(ModifyPhoneActivity.class.getName(), shadowOf(dates).getNextStartedActivityForResult().intent.getComponent().getClassName());
		assertFalse(dates.isFinishing());
		// No row exists, because the table was cleared above and the save never ran.
		assertNull(record());
	}
}
