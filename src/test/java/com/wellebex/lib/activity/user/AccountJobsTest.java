/*
 * Walks the account screens end to end against the stub server: signing in, registering by SMS
 * code, resetting a forgotten password and changing it while signed in. Each test starts from a
 * fresh server and a bare home activity that AppConfig and UserManager are set up with. openSignin
 * starts sign-in from that activity the way the app does, then follows it. Later screens are
 * reached by following what each screen starts. Results are checked both on the device through
 * UserManager and on the server's stored user, and SMS codes are read back from the stub server.
 */
package com.wellebex.lib.activity.user;

import static com.wellebex.lib.activity.user.Screens.awaitToast;
import static com.wellebex.lib.activity.user.Screens.tap;
import static com.wellebex.lib.activity.user.Screens.toast;
import static com.wellebex.lib.activity.user.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.wellebex.lib.R;
import com.wellebex.medclientengine.app.AppConfig;
import com.wellebex.medclientengine.manager.UserManager;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.testsupport.AppTestSupport;

import stubserver.StubServer;

/** Signing in, registering, resetting and changing the password, through the account screens. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	private StubServer server;
	/**
	 * The context that tests sign in from and that starts the sign-in screen.
	 */
	private Activity home;

	@Before
	public void setUp() {
		server = AppTestSupport.freshApp();
		home = Robolectric.buildActivity(Activity.class).setup().get();
		AppConfig.init(home);
		UserManager.setUserType(home, 1);
	}

	/** The sign-in screen as CloudUtils.gotoSignin opens it, by the manifest's action. */
	private UserSigninActivity openSignin() {
		// gotoSignin starts the screen by an action, and follow resolves whichever activity that
		// started.
		CloudUtils.gotoSignin(home);
		return AppTestSupport.follow(home);
	}

	private void signInOnScreen(UserSigninActivity signin, String account, String password) {
		type(signin, R.id.user_signin_account_edit, account);
		type(signin, R.id.user_signin_password_edit, password);
		tap(signin.findViewById(R.id.user_signin_signin_button));
	}

	@Test
	public void signInWithAnAccount() {
		UserSigninActivity signin = openSignin();

		// An empty password is refused on the screen itself, so the toast is checked at once
		// without waiting.
		signInOnScreen(signin, "13800000000", "");
		assertEquals("请输入用户密码！", toast());

		signInOnScreen(signin, "13800000000", "654321");
		// A wrong password is refused only after the server replies, and the screen stays open.
		awaitToast("用户名或密码错误");
		assertFalse(signin.isFinishing());

		signInOnScreen(signin, "13800000000", "123456");
		AppTestSupport.await(signin::isFinishing);
		assertTrue(UserManager.isSignin(signin));
		assertEquals("U1", UserManager.getUserId(signin));
		// A successful sign-in finishes the screen with result code 1.
		assertEquals(1, shadowOf(signin).getResultCode());
	}

	@Test
	public void registerByPhoneCodeThenSignIn() {
		String phone = "13911110001";
		UserSigninActivity signin = openSignin();
		tap(signin.findViewById(R.id.user_signin_signup_layout));
		// Waits for the verify screen to be started before following it.
		AppTestSupport.await(() -> Screens.started(signin) != null);
		UserVerifyActivity verify = AppTestSupport.follow(signin);

		type(verify, R.id.user_verify_phone_edit, phone);
		Button getCode = verify.findViewById(R.id.user_verify_getcode_button);
		tap(getCode);
		// The code button turns disabled once the code request has gone out, and only then is a
		// code for this phone available from the server.
		AppTestSupport.await(() -> !getCode.isEnabled());
		type(verify, R.id.user_verify_code_edit, server.smsCode(phone));
		tap(verify.findViewById(R.id.user_verify_next_button));
		AppTestSupport.await(verify::isFinishing);

		UserSignupActivity signup = AppTestSupport.follow(verify);
		// The phone was verified on the previous screen, so sign-up hides its phone field.
		assertEquals(View.GONE, signup.findViewById(R.id.user_signup_phone_edit).getVisibility());
		type(signup, R.id.user_signup_nickname_edit, "小李");
		type(signup, R.id.user_signup_password_edit, "abc123");
		type(signup, R.id.user_signup_confirm_edit, "abc123");
		tap(signup.findViewById(R.id.user_signup_signup_button));
		AppTestSupport.await(signup::isFinishing);
		assertEquals("小李", server.findUserByUsername(phone).get("nickname").getAsString());

		// The first sign-in screen is still open after sign-up finishes and is used again.
		signInOnScreen(signin, phone, "abc123");
		AppTestSupport.await(signin::isFinishing);
		assertEquals(server.findUserByUsername(phone).get("id").getAsString(), UserManager.getUserId(signin));
	}

	@Test
	public void resetAForgottenPasswordByCode() {
		String phone = "13911110002";
		Screens.newAccount(server, phone, "old111");
		UserSigninActivity signin = openSignin();
		tap(signin.findViewById(R.id.user_signin_find_text));
		// Unlike the sign-up link, the forgot-password link finishes the sign-in screen as it
		// opens the next one.
		AppTestSupport.await(signin::isFinishing);
		UserFindActivity find = AppTestSupport.follow(signin);

		type(find, R.id.user_find_phone_edit, phone);
		Button getCode = find.findViewById(R.id.user_find_getcode_button);
		tap(getCode);
		AppTestSupport.await(() -> !getCode.isEnabled());
		type(find, R.id.user_find_code_edit, server.smsCode(phone));
		type(find, R.id.user_find_password_edit, "new222");
		type(find, R.id.user_find_confirm_edit, "new222");
		tap(find.findViewById(R.id.user_find_commit_button));
		AppTestSupport.await(find::isFinishing);
		assertEquals("密码修改成功！", toast());

		// A new sign-in screen is needed because the first one has finished.
		UserSigninActivity again = openSignin();
		signInOnScreen(again, phone, "new222");
		AppTestSupport.await(again::isFinishing);
		assertTrue(UserManager.isSignin(again));
	}

	@Test
	public void changeThePasswordWhileSignedIn() {
		String phone = "13911110003";
		Screens.newAccount(server, phone, "old333");
		// Signs in without the screens so the test can begin directly on the password screen.
		Screens.signInAs(home, phone, "old333");
		UserPasswordActivity screen = Screens.start(UserPasswordActivity.class, 1, "修改密码", null, null);

		type(screen, R.id.user_password_old_edit, "wrong");
		type(screen, R.id.user_password_new_edit, "new444");
		type(screen, R.id.user_password_confirm_edit, "new444");
		tap(screen.findViewById(R.id.user_password_submit_button));
		// A wrong old password is refused with its toast shown at once, without waiting for a
		// reply.
		assertEquals("旧密码输入错误！", toast());

		type(screen, R.id.user_password_old_edit, "old333");
		tap(screen.findViewById(R.id.user_password_submit_button));
		AppTestSupport.await(screen::isFinishing);
		assertEquals("密码修改成功！", toast());
		// The new password ends up both in UserManager and on the server's stored user.
		assertEquals("new444", UserManager.getPassword(screen));
		assertEquals("new444", server.findUserByUsername(phone).get("password").getAsString());
	}
}
