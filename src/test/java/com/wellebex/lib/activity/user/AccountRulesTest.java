/*
 * These tests drive the sign-up, verification-code, password-reset, phone-change and
 * password-change screens against the stub server from AppTestSupport.freshApp, using the shared
 * Screens helpers. Each test types into fields and taps buttons, then checks the refusal shown as
 * a toast and the user record the server keeps. A refusal checked with toast() appears at once, so
 * it is made on the screen; one checked with awaitToast comes back from the server. A server
 * setting changed for a test is set back in a finally block.
 */
package com.wellebex.lib.activity.user;

import static com.wellebex.lib.activity.user.Screens.awaitToast;
import static com.wellebex.lib.activity.user.Screens.tap;
import static com.wellebex.lib.activity.user.Screens.toast;
import static com.wellebex.lib.activity.user.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.google.gson.JsonObject;
import com.wellebex.lib.R;
import com.wellebex.medclientengine.app.AppConfig;
import com.wellebex.medclientengine.manager.UserManager;
import com.wellebex.testsupport.AppTestSupport;

import stubserver.StubServer;

/** The checks and refusals that registering, codes and passwords rest on. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

	/**
	 * Stub server for this test; its store holds the users, the hospital settings and the SMS
	 * codes it hands out.
	 */
	private StubServer server;
	/**
	 * Bare activity used only as a context for AppConfig and for signing in.
	 */
	private Activity home;

	@Before
	public void setUp() {
		// A fresh app and server state before each test, so accounts made by one test do not
		// affect another.
		server = AppTestSupport.freshApp();
		home = Robolectric.buildActivity(Activity.class).setup().get();
		// AppConfig is set up on the home activity before any screen is started.
		AppConfig.init(home);
	}

	/**
	 * doctor_mode 2 shows the layout whose register entry is a button; without SMS checks it opens
	 * the form with its phone field, which is read again after a refused phone.
	 */
	@Test
	public void registerWithoutPhoneVerification() {
		// This is the doctor-mode setter of the gh package's Screens, a different class from the
		// user Screens imported above.
		com.wellebex.lib.activity.gh.Screens.setDoctorMode(2);
		// The hospital H001's phoneVerification record; it is changed in place here and set back
		// to 1 in the finally block.
		JsonObject setting = server.store().find("phoneVerification", "hid", "H001");
		setting.addProperty("status", 0);
		try {
			// Type 1 header with a title, no right button text and no data.
			UserSigninActivity signin = Screens.start(UserSigninActivity.class, 1, "用户登录", null, null);
			View entry = signin.findViewById(R.id.user_signin_signup_layout);
			assertTrue(entry instanceof Button);
			tap(entry);
			// Waits until the sign-in screen has queued the start of the sign-up screen; follow
			// then builds that screen.
			AppTestSupport.await(() -> Screens.started(signin) != null);
			UserSignupActivity signup = AppTestSupport.follow(signin);
			assertEquals(View.VISIBLE, signup.findViewById(R.id.user_signup_phone_edit).getVisibility());

			type(signup, R.id.user_signup_nickname_edit, "小周");
			type(signup, R.id.user_signup_password_edit, "abc");
			// "abc" against "abd": the mismatch is refused on the screen, so toast() is read
			// without waiting and no request is sent.
			type(signup, R.id.user_signup_confirm_edit, "abd");
			tap(signup.findViewById(R.id.user_signup_signup_button));
			assertEquals("两次输入的密码不一致！", toast());

			type(signup, R.id.user_signup_confirm_edit, "abc");
			// This number is expected to be held by an account the stub server already has, so the
			// server refuses it.
			type(signup, R.id.user_signup_phone_edit, "13800000000");
			tap(signup.findViewById(R.id.user_signup_signup_button));
			awaitToast("该手机号已注册");
			// A refused phone keeps the form open, so the phone field can be typed again.
			assertFalse(signup.isFinishing());

			// freshPhone tries 13912000001, 13912000002 and so on, and returns the first number no
			// account holds yet.
			String phone = Screens.freshPhone(server);
			type(signup, R.id.user_signup_phone_edit, phone);
			tap(signup.findViewById(R.id.user_signup_signup_button));
			// The sign-up screen finishes only after the server accepts the account.
			AppTestSupport.await(signup::isFinishing);
			// The new account's username is the phone, and it keeps the nickname typed above.
			assertEquals("小周", server.findUserByUsername(phone).get("nickname").getAsString());
		} finally {
			// Turns SMS checks back on, even when an assertion above has failed.
			setting.addProperty("status", 1);
		}
	}

	/** A wrong code is refused wherever a code is asked for, and an unknown phone gets none. */
	@Test
	public void verificationCodesAreChecked() {
		String phone = Screens.freshPhone(server);
		UserVerifyActivity verify = Screens.start(UserVerifyActivity.class, 1, "注册", null, null);
		type(verify, R.id.user_verify_phone_edit, phone);
		tap(verify.findViewById(R.id.user_verify_getcode_button));
		// Waits until the server has really issued a code, so the wrong code is checked against
		// one that exists.
		AppTestSupport.await(() -> server.smsCode(phone) != null);
		// "12345" is taken as a wrong code here; the same value is used on all three screens.
		type(verify, R.id.user_verify_code_edit, "12345");
		tap(verify.findViewById(R.id.user_verify_next_button));
		awaitToast("输入的验证码错误，请重新获取！");
		assertFalse(verify.isFinishing());

		UserFindActivity find = Screens.start(UserFindActivity.class, 1, "密码重置", null, null);
		type(find, R.id.user_find_phone_edit, phone);
		tap(find.findViewById(R.id.user_find_getcode_button));
		// The reset screen asks the server first, and the server refuses a phone with no account.
		awaitToast("该手机号未注册");
		// The account is made only now, so the same phone is first refused and then accepted.
		Screens.newAccount(server, phone, "pw");
		tap(find.findViewById(R.id.user_find_getcode_button));
		// The code button turning disabled is the sign that the server accepted the request for a
		// code.
		AppTestSupport.await(() -> !find.findViewById(R.id.user_find_getcode_button).isEnabled());
		type(find, R.id.user_find_code_edit, "12345");
		type(find, R.id.user_find_password_edit, "new");
		type(find, R.id.user_find_confirm_edit, "new");
		tap(find.findViewById(R.id.user_find_commit_button));
		awaitToast("验证码错误");
		// The stored password stays "pw" after the refused reset.
		assertEquals("pw", server.findUserByUsername(phone).get("password").getAsString());

		// Changing the phone needs a signed-in user.
		Screens.signInAs(home, phone, "pw");
		ModifyPhoneActivity modify = Screens.start(ModifyPhoneActivity.class, 1, "更改手机", null, null);
		// Seven digits are refused on the screen, before any request is made.
		type(modify, R.id.modify_phone_phone_edit, "1380000");
		tap(modify.findViewById(R.id.modify_phone_getcode_button));
		assertEquals("请输入正确的手机号!", toast());
		type(modify, R.id.modify_phone_phone_edit, "13912345678");
		tap(modify.findViewById(R.id.modify_phone_getcode_button));
		AppTestSupport.await(() -> server.smsCode("13912345678") != null);
		type(modify, R.id.modify_phone_code, "12345");
		tap(modify.findViewById(R.id.modify_phone_commit_button));
		awaitToast("手机验证失败！");
		// The account keeps its old phone after the failed check.
		assertEquals(phone, server.findUserByUsername(phone).get("phone").getAsString());
	}

	/** The server checks the old password too, when the one kept on the phone is out of date. */
	@Test
	public void aPasswordChangedElsewhereIsRefused() {
		String phone = Screens.freshPhone(server);
		Screens.newAccount(server, phone, "first");
		Screens.signInAs(home, phone, "first");
		// The password is changed on the server behind the phone's back, so the phone still holds
		// "first".
		server.findUserByUsername(phone).addProperty("password", "second");
		UserPasswordActivity screen = Screens.start(UserPasswordActivity.class, 1, "修改密码", null, null);
		// "first" matches the password kept on the phone, so only the server can refuse it.
		type(screen, R.id.user_password_old_edit, "first");
		type(screen, R.id.user_password_new_edit, "third");
		type(screen, R.id.user_password_confirm_edit, "third");
		tap(screen.findViewById(R.id.user_password_submit_button));
		awaitToast("原密码错误");
		assertFalse(screen.isFinishing());
		// After the refusal the phone still keeps the old password, and the server keeps the new
		// one.
		assertEquals("first", UserManager.getPassword(screen));
		assertEquals("second", server.findUserByUsername(phone).get("password").getAsString());
	}
}
