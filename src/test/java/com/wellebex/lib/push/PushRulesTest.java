/*
 * Checks where the push service puts each kind of push it pulls. setUp signs U1 in through
 * AndroidHost.signIn, so every test starts with a registered push socket and a running host. Each
 * test queues pushes on the server and lets AndroidHost.await run the host until the server marks
 * them delivered or the screen shows them. A reply of taskType 3 goes to the consultation store
 * under its roomId and stays out of the message list, while a taskType 0 message goes to DBManager
 * and the list. The other tests cover a reply that arrives twice, a message that arrives while
 * another tab shows, and a notification that arrives in the background.
 */
package com.wellebex.lib.push;

import static com.wellebex.lib.fragment.CentreScreens.messages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.google.gson.JsonObject;
import com.wellebex.lib.activity.StartActivity;
import com.wellebex.lib.fragment.CentreScreens;
import com.wellebex.medclientengine.app.AppConfig;
import com.wellebex.medclientengine.manager.ConsultationDBManager;
import com.wellebex.medclientengine.manager.DBManager;
import com.wellebex.medclientengine.manager.UserManager;
import com.wellebex.medclientengine.object.ConsultationDetailData;
import com.wellebex.medclientengine.object.PushData;
import com.wellebex.testsupport.AppTestSupport;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubserver.Json;
import stubserver.StubServer;

/** What the push service does with what it pulls: by kind, by tab, in the background. */
@RunWith(RobolectricTestRunner.class)
public class PushRulesTest {

	private StubServer server;
	private Activity host;

	@Before
	public void setUp() {
		server = AppTestSupport.freshApp();
		AndroidHost.reset(server);
		host = Robolectric.buildActivity(Activity.class).setup().get();
		AppConfig.init(host);
		// Every test here needs the push service registered before it queues anything.
		AndroidHost.signIn(server, host);
	}

	@After
	public void tearDown() {
		UserManager.setUserSignin(host, false);
		AndroidHost.stopAll();
	}

	@Test
	public void aConsultationReplyIsKeptWithItsRoomAndAMessageKeepsItsPictureOnTheWayToTheList() throws Exception {
		StartActivity start = CentreScreens.start("HMC_MESSAGE", "我的消息");
		JsonObject reply = server.queuePush("U1", Json.obj("taskType", 3, "msgContent", "按时服药，一周后复查。", "usId", "D1", "roomId", "R7"));
		server.queuePush("U1", Json.obj("taskType", 0, "title", "院报", "msgContent", "本月院报", "imgUrl", "/img/gen/news/M.png"));
		// Waiting for the reply to be delivered as well is needed because a list count of 1 alone
		// would not show that the reply had been handled.
		AndroidHost.await(() -> messages(start).getAdapter().getCount() == 1 && reply.get("delivered").getAsBoolean());

		PushData shown = (PushData) messages(start).getAdapter().getItem(0);
		assertEquals("院报", shown.getTitle());
		assertEquals("http://127.0.0.1:18080/img/gen/news/M.png", shown.getImage());
		// The reply is kept under its room R7, and the message table holds only the news message.
		List<ConsultationDetailData> room = ConsultationDBManager.getInstance().queryData(host, "R7");
		assertEquals(1, room.size());
		assertEquals("按时服药，一周后复查。", room.get(0).getContent());
		assertEquals(1, DBManager.getInstance().queryMsgPushData(host).size());
	}

	@Test
	public void aConsultationReplyBroughtAgainIsKeptOnce() {
		JsonObject reply = server.queuePush("U1", Json.obj("taskType", 3, "msgContent", "化验结果正常。", "usId", "D1", "roomId", "R8"));
		AndroidHost.await(() -> reply.get("delivered").getAsBoolean());
		// as when its acknowledgement is lost, or a second pull went out before it: the next pull brings it again
		synchronized (server.store()) {
			reply.addProperty("delivered", false);
		}
		// Asks for a pull directly, without waiting for a socket notice.
		PushService.requestPushData(host, null);
		AndroidHost.await(() -> reply.get("delivered").getAsBoolean());
		// The second delivery adds nothing: room R8 still holds one reply.
		assertEquals(1, ConsultationDBManager.getInstance().queryData(host, "R8").size());
	}

	@Test
	public void messagesArrivingOnAnotherTabShowWhenTheMessagesTabOpens() throws Exception {
		// The screen opens on the HMC_MY tab, so the push arrives while the messages tab is not
		// showing.
		ActivityController<StartActivity> centre = Robolectric.buildActivity(StartActivity.class,
				CentreScreens.intent(StartActivity.class, 0, "个人中心", null, StartActivity.SELECT_FRAGMENT, "HMC_MY")).setup();
		StartActivity start = centre.get();
		JsonObject notice = server.queuePush("U1", Json.obj("taskType", 0, "title", "停诊通知", "msgContent", "周日停诊"));
		AndroidHost.await(() -> notice.get("delivered").getAsBoolean());
		CentreScreens.quiet();

		// as the push notification, or the hub's 消息中心, brings the running screen to its messages
		centre.newIntent(new Intent(host, StartActivity.class).putExtra(StartActivity.SELECT_FRAGMENT, "HMC_MESSAGE"));
		CentreScreens.settle();
		// The messages tab now shows, with its header first and the message that arrived earlier
		// already listed.
		assertTrue(AppTestSupport.texts(start).startsWith("我的消息\n"));
		assertEquals(1, messages(start).getAdapter().getCount());
	}

	@Test
	public void inTheBackgroundANotificationLeadsToTheMessages() throws Exception {
		// Reports the app's own process as IMPORTANCE_CACHED, so the push arrives while the app
		// counts as being in the background.
		ActivityManager.RunningAppProcessInfo background = new ActivityManager.RunningAppProcessInfo();
		background.pid = Process.myPid();
		background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf((ActivityManager) host.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(background));

		server.queuePush("U1", Json.obj("taskType", 0, "title", "体检报告已出", "msgContent", "请查收"));
		NotificationManager notifications = (NotificationManager) host.getSystemService(Context.NOTIFICATION_SERVICE);
		// In the background the push ends up as a notification rather than only in the list.
		AndroidHost.await(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
		Notification notification = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals("您有新的消息", shadowOf(notification).getContentTitle().toString());
		assertEquals("体检报告已出", shadowOf(notification).getContentText().toString());

		// Opening StartActivity with the notification's saved intent stands in for the user
		// tapping the notification.
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		StartActivity start = Robolectric.buildActivity(StartActivity.class, open).setup().get();
		CentreScreens.settle();
		assertTrue(AppTestSupport.texts(start).startsWith("我的消息\n"));
		// The intent's json extra carries the header title of the screen it opens.
		assertEquals("动态消息", new JSONObject(open.getStringExtra("json")).getJSONObject("config").getJSONObject("header").getString("title"));
		assertEquals(1, messages(start).getAdapter().getCount());
	}
}
