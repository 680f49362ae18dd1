/*
 * These tests open StartActivity on its HMC_MY and HMC_MORE tabs through CentreScreens, whose taps
 * first let 600 ms pass and then run AndroidHost. Each row is tapped, and the intent it starts is
 * checked by class and by the data or header title in its "json" extra. setUp resets AndroidHost
 * and builds a bare host activity on a fresh stub server. tearDown signs out and stops every
 * AndroidHost service, so no push service or session is left running into the next test. Records
 * added to or changed in the server's store are undone in finally blocks.
 */
package com.wellebex.lib.fragment;

import static com.wellebex.lib.fragment.CentreScreens.data;
import static com.wellebex.lib.fragment.CentreScreens.started;
import static com.wellebex.lib.fragment.CentreScreens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.wellebex.lib.R;
import com.wellebex.lib.activity.AboutActivity;
import com.wellebex.lib.activity.FeedbackActivity;
import com.wellebex.lib.activity.FriendsActivity;
import com.wellebex.lib.activity.KnowledgeArticleListActivity;
import com.wellebex.lib.activity.StartActivity;
import com.wellebex.lib.activity.StatementActivity;
import com.wellebex.lib.activity.gh.DoctorListActivity;
import com.wellebex.lib.activity.gh.RegisterListActivity;
import com.wellebex.lib.activity.medreport.HistoryReportActivity;
import com.wellebex.lib.activity.medreport.ReportActivity;
import com.wellebex.lib.activity.patient.PatientListToMyActivity;
import com.wellebex.lib.activity.user.UserPasswordActivity;
import com.wellebex.lib.activity.user.UserPersonalActivity;
import com.wellebex.lib.push.AndroidHost;
import com.wellebex.lib.push.PushService;
import com.wellebex.medclientengine.app.AppConfig;
import com.wellebex.medclientengine.manager.UserManager;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.testsupport.AppTestSupport;
import com.wellebex.testsupport.RecordingHandler;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Json;
import stubserver.StubServer;

/** The personal centre (个人中心), settings (设置) and inviting friends (邀请好友). */
@RunWith(RobolectricTestRunner.class)
public class PersonalCentreTest {

	/**
	 * Stub server for this test.
	 */
	private StubServer server;
	/**
	 * Bare activity used as the context for signing in, for AppConfig and for reading broadcasts.
	 */
	private Activity host;

	@Before
	public void setUp() {
		server = AppTestSupport.freshApp();
		// Clears AndroidHost before the host activity is built.
		AndroidHost.reset();
		host = Robolectric.buildActivity(Activity.class).setup().get();
		AppConfig.init(host);
	}

	@After
	public void tearDown() {
		// Signs out and stops the services, even when a test has failed.
		UserManager.setUserSignin(host, false);
		AndroidHost.stopAll();
	}

	/** Taps a row and answers the screen it starts (after the row's request, if it sends one). */
	private static Intent open(StartActivity centre, int row, Class<?> expected) {
		// Some rows send a request before they start a screen, so the start is waited for, not
		// read at once.
		tap(centre, row);
		AndroidHost.await(() -> shadowOf(centre).peekNextStartedActivity() != null);
		// started takes the intent off the queue, so the next call to open sees the next screen.
		Intent intent = started(centre);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static String title(Intent intent) throws Exception {
		// The title sits in config.header of the "json" extra that makeHeaderStyle builds.
		return new JSONObject(intent.getStringExtra("json")).getJSONObject("config").getJSONObject("header").getString("title");
	}

	@Test
	public void eachRowOpensItsScreenWithTheServersDataAndSignOutStopsThePush() throws Exception {
		// Signs in as U1 and waits until the server has the push registration.
		AppTestSupport.signIn(host);
		AndroidHost.await(() -> server.isPushRegistered("U1"));
		JsonObject favourite = Json.obj("userId", "U1", "articleId", "A001");
		JsonObject follow = Json.obj("userId", "U1", "doctorId", "DR002");
		// The store is locked while the favourite and the follow are added, and both are removed
		// in the finally block below.
		synchronized (server.store()) {
			server.store().all("articleFavs").add(favourite);
			server.store().all("doctorFollows").add(follow);
		}
		try {
			StartActivity centre = CentreScreens.start("HMC_MY", "个人中心");
			// All the tab's texts in screen order, one per line, with the back button's 返回 taken
			// out.
			assertEquals("个人中心\n患者信息列表\n邀请好友\n个人信息\n预约记录\n修改密码\n我的百科\n我的医生\n报告单\n历史报告单\n退出登录\n",
					AppTestSupport.texts(centre).replace("返回\n", ""));

			// The list screens carry the server's items in "data"; only the first item of each is
			// checked.
			assertEquals("张三", data(open(centre, R.id.fragment_my_personal_layout, UserPersonalActivity.class)).getString("nickname"));
			assertEquals("感冒的家庭护理", data(open(centre, R.id.fragment_my_knowledge_layout, KnowledgeArticleListActivity.class))
					.getJSONArray("items").getJSONObject(0).getString("title"));
			assertEquals("王芳", data(open(centre, R.id.fragment_my_doctor_layout, DoctorListActivity.class))
					.getJSONArray("items").getJSONObject(0).getString("name"));
			assertEquals("S3", data(open(centre, R.id.fragment_my_history_report_layout, HistoryReportActivity.class))
					.getJSONArray("items").getJSONObject(0).getString("id"));
			// These rows send no data, so only the header title is checked.
			assertEquals("报告单", title(open(centre, R.id.fragment_my_report_layout, ReportActivity.class)));
			assertEquals("预约记录", title(open(centre, R.id.fragment_my_record_layout, RegisterListActivity.class)));
			assertEquals("修改密码", title(open(centre, R.id.fragment_my_password_layout, UserPasswordActivity.class)));
			Intent patients = open(centre, R.id.fragment_my_patient_layout, PatientListToMyActivity.class);
			// The patients screen opens with a 新增 button at the right of its header.
			assertEquals("新增", new JSONObject(patients.getStringExtra("json")).getJSONObject("config").getJSONObject("header")
					.getJSONObject("rightBtn").getString("text"));

			// sign out: the server forgets the user, the push service stops and the badge clears
			tap(centre, R.id.fragment_my_signout_button);
			// Signing out closes the centre at once, while the server and the push service are
			// checked by waiting.
			assertTrue(centre.isFinishing());
			AndroidHost.await(() -> !server.isPushRegistered("U1"));
			assertNull(AndroidHost.service(PushService.class));
			assertFalse(UserManager.isSignin(host));
			// Signing out leaves an empty stored password.
			assertEquals("", UserManager.getPassword(host));
			// Of the broadcasts sent on the application, the last one carrying a "json" extra is
			// taken; reduce keeps the later element each time.
			Intent badge = shadowOf(host.getApplication()).getBroadcastIntents().stream()
					.filter(i -> i.getStringExtra("json") != null).reduce((a, b) -> b).get();
			assertEquals(0, new JSONObject(badge.getStringExtra("json")).getInt("count"));
			// After signing out the app opens an anonymous session with the server.
			AndroidHost.await(() -> server.hasAnonymousSession());
		} finally {
			// Takes the same lock on the store as the setup above.
			synchronized (server.store()) {
				server.store().all("articleFavs").remove(favourite);
				server.store().all("doctorFollows").remove(follow);
			}
		}
	}

	@Test
	public void settingsCheckForAnUpgradeTakeFeedbackAndShowTheDisclaimerAndVersion() throws Exception {
		// the drawer's 设置 opens the settings tab
		StartActivity settings = CentreScreens.start("HMC_MORE", "建议反馈");
		TextView upgrade = settings.findViewById(R.id.config_upgrade_text);
		// Waits until every request the tab sent on opening has been answered, so the upgrade
		// check has run.
		CentreScreens.quiet();
		assertTrue(AppTestSupport.texts(settings).startsWith("设置\n"));
		tap(upgrade);
		// With no upgrade offered, the upgrade row gets no mark at its right.
		assertNull(upgrade.getCompoundDrawables()[2]);
		assertEquals("客户端已经是最新版本！", shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());

		JsonObject offer = server.store().all("upgrades").get(0);
		// The first upgrade record is offered until the finally block below sets it back.
		offer.addProperty("offered", true);
		try {
			StartActivity again = CentreScreens.start("HMC_MORE", "建议反馈");
			TextView marked = again.findViewById(R.id.config_upgrade_text);
			// The mark at the right of the row shows once the offer has been received.
			AndroidHost.await(() -> marked.getCompoundDrawables()[2] != null);
			tap(marked);
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertEquals("新版本2.0：消息推送更及时，修复了已知问题。",
					((TextView) dialog.findViewById(com.wellebex.medclientuikit.R.id.dialog_upgrade_remark_text)).getText().toString());
			tap(dialog.findViewById(com.wellebex.medclientuikit.R.id.dialog_upgrade_cancel_button));
			assertFalse(dialog.isShowing());
			// After the dialog is cancelled, AppConfig keeps 2 as the server's version.
			assertEquals(2, AppConfig.getServerVeision(again));
		} finally {
			offer.addProperty("offered", false);
		}

		tap(settings, R.id.config_feedback_text);
		FeedbackActivity feedback = AppTestSupport.follow(settings);
		tap(feedback, R.id.feedback_submit_button);
		// An empty form is refused on the screen, so the toast is read at once.
		assertEquals("请填写您的意见！", ShadowToast.getTextOfLatestToast());
		((EditText) feedback.findViewById(R.id.feedback_content_edit)).setText("挂号页面字太小");
		((EditText) feedback.findViewById(R.id.feedback_email_edit)).setText("a@example.com");
		tap(feedback, R.id.feedback_submit_button);
		AndroidHost.await(feedback::isFinishing);
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		JsonObject kept = server.store().find("feedback", "content", "挂号页面字太小");
		assertEquals("a@example.com", Json.str(kept, "email"));
		// The stored feedback keeps the email and a tohospital value of "1".
		assertEquals("1", Json.str(kept, "tohospital"));

		tap(settings, R.id.config_statement_text);
		StatementActivity statement = AppTestSupport.follow(settings);
		WebView web = statement.findViewById(R.id.webview_statement);
		// The disclaimer is loaded into the WebView as HTML data.
		assertTrue(shadowOf(web).getLastLoadData().data.startsWith("<html><body><h3>免责声明</h3>"));

		tap(settings, R.id.config_about_text);
		AboutActivity about = AppTestSupport.follow(settings);
		assertEquals("关于我们\n掌上医院\nAndroid版 v1.0\n", AppTestSupport.texts(about).replace("返回\n", ""));
	}

	/** The QR picture shows and 发送邀请 shares the text with the link. */
	private static void invite(FriendsActivity friends, String link) {
		// The QR picture is waited for, because it shows only after it has been made.
		View code = friends.findViewById(R.id.friends_code_image);
		AndroidHost.await(() -> code.getVisibility() == View.VISIBLE);
		assertNotNull(((android.widget.ImageView) code).getDrawable());
		tap(friends, R.id.friend_send_invitation_text);
		String shared = shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString();
		// The shared message is the invitation text followed by the download link given to invite.
		assertTrue(shared, shared.startsWith("我现在正在使用掌上医院，你也来试试吧。\n\n客户端下载地址：\n" + link));
	}

	@Test
	public void friendsAreInvitedFromThePersonalCentreAndFromTheDrawer() throws Exception {
		// the drawer's 好友分享: MainActivity hands on the 263 reply with its WeChat app id
		RecordingHandler sharing = new RecordingHandler();
		// The reply to request 263 is recorded here, with a versionType of "0".
		CloudUtils.sendRequests(host, true, new JSONObject().put("request_type", 263)
				.put("request_entity", new JSONObject().put("versionType", "0")), sharing);
		AndroidHost.await(sharing::answered);
		// appId is added to the reply, as the drawer's comment says MainActivity does before it
		// opens the screen.
		sharing.json.put("appId", "WEIXIN_APP_ID_PLACEHOLDER");
		// The drawer's link carries no user id.
		invite(CentreScreens.open(FriendsActivity.class, 1, "好友分享", sharing.json.toString()),
				"http://127.0.0.1:18080/download/hospital-client.apk");

		// 个人中心's 邀请好友 (261) names the inviter
		AppTestSupport.signIn(host);
		StartActivity centre = CentreScreens.start("HMC_MY", "个人中心");
		tap(centre, R.id.fragment_my_friends_layout);
		// The 邀请好友 row sends its request first, so the started screen is waited for.
		AndroidHost.await(() -> shadowOf(centre).peekNextStartedActivity() != null);
		// From the personal centre the link gains a usId parameter with the signed-in user's id,
		// U1.
		invite(AppTestSupport.follow(centre), "http://127.0.0.1:18080/download/hospital-client.apk?usId=U1");
	}
}
