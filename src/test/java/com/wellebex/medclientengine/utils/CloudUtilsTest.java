/*
 * Checks how CloudUtils.sendRequests hands the server's answers to the caller's handler: a false
 * result goes to onFailure with the server's message and a toast, and a request made on an expired
 * session is answered after the app signs in again. The send helper blocks until the handler has
 * an answer.
 */
package com.wellebex.medclientengine.utils;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.wellebex.medclientengine.app.AppConfig;
import com.wellebex.medclientengine.manager.UserManager;
import com.wellebex.medutilities.JsonUtils;
import com.wellebex.testsupport.AppTestSupport;
import com.wellebex.testsupport.RecordingHandler;

import stubserver.StubServer;

/** CloudUtils.sendRequests: how the server's answers reach the caller's handler. */
@RunWith(RobolectricTestRunner.class)
public class CloudUtilsTest {

	private StubServer server;
	private Activity activity;

	@Before
	public void setUp() {
		server = AppTestSupport.freshApp();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		AppConfig.init(activity);
	}

	private RecordingHandler send(JSONObject request) {
		RecordingHandler handler = new RecordingHandler();
		CloudUtils.sendRequests(activity, true, request, handler);
		AppTestSupport.await(handler::answered);
		return handler;
	}

	@Test
	public void aFalseResultReachesOnFailureWithTheServersMessage() throws Exception {
		JSONObject entity = new JSONObject().put("username", "13800000000").put("password", "bad");
		// Request 257 with a bad password, sent straight through sendRequests rather than through
		// UserManager.
		RecordingHandler handler = send(new JSONObject().put("request_type", 257).put("request_entity", entity));

		assertEquals(1, handler.failures);
		assertEquals("用户名或密码错误", JsonUtils.getStr(handler.json, "msg"));
		// The same message is also shown as a toast.
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anExpiredSessionSignsInAgainAndReplaysTheRequest() throws Exception {
		UserManager.setUserType(activity, 1);
		AppTestSupport.storeAccount(activity, "13800000000", "123456");
		RecordingHandler signin = new RecordingHandler();
		UserManager.autoSignin(activity, signin);
		AppTestSupport.await(signin::answered);
		// The server drops every session, so the next request meets an expired one.
		server.expireSessions();

		RecordingHandler handler = send(new JSONObject().put("request_type", 516));

		// No failure reaches the handler: the app signs in again with the stored account, replays
		// request 516, and only that answer arrives.
		assertEquals(0, handler.failures);
		assertEquals(1, handler.successes);
		// The replayed request returns the stored account's phone number.
		assertEquals("13800000000", JsonUtils.getStr(handler.json, "phone"));
	}
}
