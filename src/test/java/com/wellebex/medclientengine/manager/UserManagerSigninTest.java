/*
 * Runs UserManager.autoSignin against the StubServer for each kind of stored state: no account, a
 * stored account, a QQ user who signed out, and a wrong password. setUp resets the app statics and
 * sets user type 1, and the autoSignin helper waits until the handler has an answer before the
 * test checks the outcome.
 */
package com.wellebex.medclientengine.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.wellebex.medclientengine.app.AppConfig;
import com.wellebex.medutilities.JsonUtils;
import com.wellebex.testsupport.AppTestSupport;
import com.wellebex.testsupport.RecordingHandler;

import stubserver.StubServer;

/** The automatic sign-in that the home screen runs at start, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class UserManagerSigninTest {

	private StubServer server;
	private Activity activity;

	@Before
	public void setUp() {
		server = AppTestSupport.freshApp();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		AppConfig.init(activity);
		// Every test here signs in with user type 1, the same type that AppTestSupport.signIn
		// uses.
		UserManager.setUserType(activity, 1);
	}

	private RecordingHandler autoSignin() {
		RecordingHandler handler = new RecordingHandler();
		UserManager.autoSignin(activity, handler);
		// Blocks until the handler has recorded a success or a failure.
		AppTestSupport.await(handler::answered);
		return handler;
	}

	@Test
	public void withoutAStoredAccountTheAppSignsInAnonymously() {
		RecordingHandler handler = autoSignin();

		assertEquals(1, handler.successes);
		assertFalse(UserManager.isSignin(activity));
		// Without an account the call still succeeds, but through an anonymous session, not as a
		// signed-in user.
		assertTrue(server.hasAnonymousSession());
	}

	@Test
	public void aStoredAccountSignsTheUserIn() {
		AppTestSupport.storeAccount(activity, "13800000000", "123456");

		RecordingHandler handler = autoSignin();

		assertEquals(1, handler.successes);
		assertTrue(UserManager.isSignin(activity));
		String userId = UserManager.getUserId(activity);
		// The stored user id is the one that the server holds for that username.
		assertEquals(server.findUserByUsername("13800000000").get("id").getAsString(), userId);
		// The nickname is taken from the sign-in answer.
		assertEquals(JsonUtils.getStr(handler.json, "nickname"), UserManager.getNickname(activity));
	}

	@Test
	public void aQqUserWhoSignedOutIsNotSignedBackInAtTheNextStart() {
		RecordingHandler qq = new RecordingHandler();
		UserManager.qqSignin(activity, true, "QQ0000000000000000000000000000001", "token", "7776000", qq);
		AppTestSupport.await(qq::answered);
		assertTrue(UserManager.isSignin(activity));
		// Signing out after a QQ sign-in must keep the next start from signing the user back in.
		UserManager.userSignout(activity);

		RecordingHandler handler = autoSignin();

		assertEquals(1, handler.successes);
		assertFalse(UserManager.isSignin(activity));
		assertTrue(server.hasAnonymousSession());
	}

	@Test
	public void aWrongPasswordIsRefused() {
		AppTestSupport.storeAccount(activity, "13800000000", "wrong");

		RecordingHandler handler = autoSignin();

		// A wrong password gives exactly one failure, with the server's message in the handler's
		// json.
		assertEquals(1, handler.failures);
		assertEquals("用户名或密码错误", JsonUtils.getStr(handler.json, "msg"));
		assertFalse(UserManager.isSignin(activity));
	}
}
