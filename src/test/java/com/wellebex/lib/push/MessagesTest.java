/*
 * Runs the signed-in app against the StubServer: each test queues pushes with server.queuePush and
 * then calls AndroidHost.await, which delivers broadcasts, starts and stops services and idles the
 * main looper until the screen shows the outcome. The message list, the floating queue-call notice
 * and the message hub are then read through their views, the DBManager counts and Robolectric
 * shadows. setUp resets the app statics and the host before each test. tearDown signs out and
 * destroys every service the host started, so no push service or socket carries over into the next
 * test.
 */
package com.wellebex.lib.push;

import static com.wellebex.lib.fragment.CentreScreens.messages;
import static com.wellebex.lib.fragment.CentreScreens.row;
import static com.wellebex.lib.fragment.CentreScreens.started;
import static com.wellebex.lib.fragment.CentreScreens.tap;
import static com.wellebex.lib.fragment.CentreScreens.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.wellebex.hospitalcloudclient.service.FxService;
import com.wellebex.lib.R;
import com.wellebex.lib.activity.DynamicMessageActivity;
import com.wellebex.lib.activity.MyConsultationListActivity;
import com.wellebex.lib.activity.StartActivity;
import com.wellebex.lib.activity.user.UserSigninActivity;
import com.wellebex.lib.fragment.CentreScreens;
import com.wellebex.medclientengine.app.AppConfig;
import com.wellebex.medclientengine.manager.DBManager;
import com.wellebex.medclientengine.manager.UserManager;
import com.wellebex.medclientuikit.activity.media.MediaArticleList;
import com.wellebex.testsupport.AppTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import stubserver.Json;
import stubserver.StubServer;

/** Push messages: delivered through the push socket and the pull, listed, read, deleted; queue calls; the message hub. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

	/**
	 * The same server on every test, since freshApp starts it only once per JVM; its store keeps
	 * rows across tests.
	 */
	private StubServer server;
	/**
	 * A bare activity, used only as the Context for sign-in, config and system services.
	 */
	private Activity host;

	@Before
	public void setUp() {
		server = AppTestSupport.freshApp();
		// Must follow freshApp: it marks every push that earlier tests queued as delivered, so a
		// pull in this test brings only this test's pushes.
		AndroidHost.reset(server);
		host = Robolectric.buildActivity(Activity.class).setup().get();
		// freshApp cleared AppConfig's initialized flag, so the config is read again here.
		AppConfig.init(host);
	}

	@After
	public void tearDown() {
		// Signing out and then destroying the services means the next test starts signed out, with
		// no push service still running.
		UserManager.setUserSignin(host, false);
		AndroidHost.stopAll();
	}

	/**
	 * The push body the server hands out. In these tests taskType 0 shows as a text message, 1 as
	 * a link message that opens a page, and 4 as a queue call whose msgContent is itself a JSON
	 * string.
	 */
	static JsonObject message(int taskType, String title, String content) {
		return Json.obj("taskType", taskType, "title", title, "msgContent", content);
	}

	/**
	 * Joins the texts with a newline after each one, so the texts "A" and "B" give "A\nB\n", and
	 * the tests can compare whole rows with endsWith or equals.
	 */
	private static String texts(View view) {
		StringBuilder out = new StringBuilder();
		collect(view, out);
		return out.toString();
	}

	/**
	 * Unlike AppTestSupport.texts, this keeps empty texts and still walks into groups that are
	 * hidden; only a TextView's own visibility decides whether it counts.
	 */
	private static void collect(View view, StringBuilder out) {
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				collect(((android.view.ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	@Test
	public void queuedMessagesReachTheSignedInAppAndAreReadAndDeleted() throws Exception {
		// Returns only after the server reports U1 as registered on the push socket.
		AndroidHost.signIn(server, host);
		// The count of registrations before any push, compared after delivery to show that the app
		// did not register a second time.
		int registrations = server.store().where("pushClients", "userId", "U1").size();
		assertEquals("H001", Json.str(server.store().find("pushClients", "userId", "U1"), "hospitalId"));
		StartActivity start = CentreScreens.start("HMC_MESSAGE", "我的消息");
		ListView list = messages(start);
		// The list must start empty, so each row seen later comes from this test's two pushes.
		assertEquals(0, list.getAdapter().getCount());

		JsonObject text = server.queuePush("U1", message(0, "停诊通知", "明天上午内科停诊。"));
		JsonObject link = server.queuePush("U1", message(1, "就诊指南", "门诊楼就诊流程"));
		// Each pass of await runs the host loop once, so pulls and list refreshes can land over
		// several passes.
		AndroidHost.await(() -> list.getAdapter().getCount() == 2);
		// each pull adds its messages on top, so the order depends on how the two pulls fell
		int t = texts(row(list, 0)).contains("停诊通知\n") ? 0 : 1;
		assertTrue(texts(row(list, t)).endsWith("停诊通知\n明天上午内科停诊。\n"));
		// The new-message marker is VISIBLE while a row is unread.
		assertEquals(View.VISIBLE, row(list, t).findViewById(R.id.item_push_list_new_image).getVisibility());
		assertEquals(2, DBManager.getInstance().getMsgPushNoReadCount(start));
		// Waits until the server has marked both pushes delivered, which is the state the later
		// pull-down depends on.
		AndroidHost.await(() -> text.get("delivered").getAsBoolean() && link.get("delivered").getAsBoolean());
		// one socket carried both notices: the app did not have to connect and register again
		assertEquals(registrations, server.store().where("pushClients", "userId", "U1").size());

		// a text message opens as text and is then read
		tapRow(list, t);
		// Builds the activity that the tap asked for, with the tap's intent.
		Activity detail = AppTestSupport.follow(start);
		assertTrue(AppTestSupport.texts(detail).contains("停诊通知\n"));
		assertTrue(AppTestSupport.texts(detail).contains("明天上午内科停诊。\n"));
		// Opening the row marks it read: its marker turns INVISIBLE and the unread count drops
		// from 2 to 1.
		assertEquals(View.INVISIBLE, row(list, t).findViewById(R.id.item_push_list_new_image).getVisibility());
		assertEquals(1, DBManager.getInstance().getMsgPushNoReadCount(start));

		// a link message opens its page
		tapRow(list, 1 - t);
		Activity page = AppTestSupport.follow(start);
		WebView web = page.findViewById(R.id.webmessage_detail_webview);
		// The page URL is the server base, then /push/pages/, then the psTempId that the server
		// put on the queued push.
		assertEquals("http://127.0.0.1:18080/push/pages/" + link.get("psTempId").getAsString(), shadowOf(web).getLastLoadedUrl());
		// Opening the link message reads it too, so the unread count drops from 1 to 0.
		assertEquals(0, DBManager.getInstance().getMsgPushNoReadCount(start));

		// a long press deletes, after a confirmation
		CentreScreens.pressRow(list, 0);
		// The latest dialog is the confirmation that the long press opened.
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("确定删除这条消息吗？", shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Lets the deletion and the list refresh that follows it finish before the counts are
		// checked.
		AndroidHost.run();
		// Two rows minus the deleted one leaves one, in the list and in the database alike.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(1, DBManager.getInstance().queryMsgPushData(start).size());

		// pulling the list down asks the server again: nothing new, the delivered ones are not sent twice
		CentreScreens.pullDown(start);
		// The pull-down ends with this toast when the server has nothing undelivered for U1.
		AndroidHost.await(() -> "没有新消息！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, list.getAdapter().getCount());
	}

	/**
	 * Looks through every view added to the WindowManager for one that holds tv_queue_name; it
	 * returns null when there is none, so it serves both to wait for the notice and to check that
	 * it has gone.
	 */
	private static View floatingNotice() {
		Context app = org.robolectric.RuntimeEnvironment.getApplication();
		WindowManager windows = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews()) {
			if (v.findViewById(com.wellebex.hospitalcloudclient.llyc.R.id.tv_queue_name) != null) {
				return v;
			}
		}
		return null;
	}

	@Test
	public void aQueueCallShowsTheFloatingNoticeAndVibratesWhenAReminderIsSet() throws Exception {
		AndroidHost.signIn(server, host);
		Vibrator vibrator = (Vibrator) host.getSystemService(Context.VIBRATOR_SERVICE);
		// No reminder is set for queue 302, so this call shows the notice but must not vibrate.
		server.queuePush("U1", message(4, "叫号提醒", "{\"queueId\":\"302\",\"department\":\"放射科\",\"queueNum\":\"5\"}"));
		AndroidHost.await(() -> floatingNotice() != null);
		// The notice's title, department, number and close button, in view order.
		assertEquals("排队叫号提醒\n放射科\n5\n关闭\n", texts(floatingNotice()));
		assertFalse(shadowOf(vibrator).isVibrating());

		// the reminder the queue screen keeps for a queue: vibrate (and ring)
		AppConfig.setRmdAlert(host, "301", true, true);
		// Only this call's queueId, 301, matches the reminder just set for it.
		server.queuePush("U1", message(4, "叫号提醒", "{\"queueId\":\"301\",\"department\":\"内科\",\"queueNum\":\"12\"}"));
		AndroidHost.await(() -> shadowOf(vibrator).isVibrating());
		assertEquals("排队叫号提醒\n内科\n12\n关闭\n", texts(floatingNotice()));
		// The vibration pattern in milliseconds that the app uses for a reminded queue call.
		assertEquals("[100, 400, 100, 400]", java.util.Arrays.toString(shadowOf(vibrator).getPattern()));

		// 关闭 ends the notice
		tap(floatingNotice().findViewById(com.wellebex.hospitalcloudclient.llyc.R.id.float_id));
		// After the close tap, no window holds the notice.
		assertNull(floatingNotice());
		// No FxService is left running in the host.
		assertNull(AndroidHost.service(FxService.class));
	}

	@Test
	public void theMessageHubOpensNewsMessagesAndConsultationsWithTheirBadges() throws Exception {
		// With the hospital-news flag at 1, the news badge shows " New ".
		AppConfig.setHosDynamicIsNew(host, 1);
		DynamicMessageActivity hub = CentreScreens.open(DynamicMessageActivity.class, 0, "动态消息", null);
		// There are no unread messages yet, so the my-messages badge is GONE.
		assertEquals(View.GONE, hub.findViewById(R.id.dynamicmessage_mymessage_badge).getVisibility());
		assertEquals(" New ", ((TextView) hub.findViewById(R.id.dynamicmessage_hospitalnews_badge_number)).getText().toString());

		// signed out, 消息中心 asks for the sign-in first
		tap(hub, R.id.dynamicmessage_mymessage);
		// Signed out, the tap starts the sign-in screen rather than the message list.
		Intent signin = started(hub);
		assertEquals(UserSigninActivity.class.getName(), signin.getComponent().getClassName());
		// The sign-in intent carries the messages tab name under SelectFragment.
		assertEquals("HMC_MESSAGE", signin.getStringExtra("SelectFragment"));

		// signed in, a message that arrives while the hub shows counts on its badge
		AndroidHost.signIn(server, host);
		server.queuePush("U1", message(0, "检查结果已出", "请到门诊查看"));
		AndroidHost.await(() -> hub.findViewById(R.id.dynamicmessage_mymessage_badge).getVisibility() == View.VISIBLE);
		// One queued push gives a badge count of "1".
		assertEquals("1", ((TextView) hub.findViewById(R.id.dynamicmessage_mymessage_badge_number)).getText().toString());
		tap(hub, R.id.dynamicmessage_mymessage);
		StartActivity messages = AppTestSupport.follow(hub);
		// The message list reached from the hub shows that single message.
		assertEquals(1, messages(messages).getAdapter().getCount());

		tap(hub, R.id.dynamicmessage_hospitalnews);
		Intent news = started(hub);
		assertEquals(MediaArticleList.class.getName(), news.getComponent().getClassName());
		// The news intent carries media_name 16 in the bundle that CentreScreens.data reads from
		// it.
		assertEquals(16, CentreScreens.data(news).getInt("media_name"));
		tap(hub, R.id.dynamicmessage_myconsultation);
		assertEquals(MyConsultationListActivity.class.getName(), started(hub).getComponent().getClassName());
	}
}
