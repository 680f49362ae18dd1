package com.wellebex.lib.activity.user;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import com.wellebex.medclientengine.app.AppConfig;
import com.wellebex.medclientengine.manager.UserManager;
import com.wellebex.medutilities.CommonUtils;
import com.wellebex.testsupport.AppTestSupport;

import java.time.Duration;
import java.util.function.Consumer;

import stubserver.Json;
import stubserver.StubServer;

/** What the account and patient screen tests share: accounts, starting a screen, tapping, toasts. */
public final class Screens {

	private Screens() {
	}

	/** A patient account that only this test uses (the server is shared by every test of the JVM). */
	public static String newAccount(StubServer server, String phone, String password) {
		// The store is shared by every test of the JVM, so adding is done under its lock and two
		// tests never add at once.
		synchronized (server.store()) {
			// The nickname takes the digits from index 7 on: for "13912000001" it is "用户0001". A
			// phone shorter than 7 characters throws.
			return server.store().add("users", "U", Json.obj("username", phone, "password", password,
					"nickname", "用户" + phone.substring(7), "sex", 1, "phone", phone)).get("id").getAsString();
		}
	}

	/** A phone number no account holds yet. */
	public static String freshPhone(StubServer server) {
		// Has no upper bound: it returns the first unused number, starting at "13912000001". Past
		// 9999 the suffix grows to five digits.
		for (int n = 1; ; n++) {
			String phone = String.format("1391200%04d", n);
			if (server.findUserByUsername(phone) == null) {
				return phone;
			}
		}
	}

	/** Signs in with a stored account, as the home screen's automatic sign-in does. */
	public static void signInAs(Activity context, String phone, String password) {
		// AppConfig comes first because the UserManager calls below read the app's configuration.
		AppConfig.init(context);
		UserManager.setUserType(context, 1);
		// The account is stored before the automatic sign-in so that the sign-in has one to use.
		AppTestSupport.storeAccount(context, phone, password);
		UserManager.autoSignin(context, null);
		// The sign-in finishes after its request is answered, so the helper waits for it instead
		// of returning at once.
		AppTestSupport.await(() -> UserManager.isSignin(context));
	}

	/** Starts a screen with the "json" extra that BaseActivity.openActivity builds. */
	public static <T extends Activity> T start(Class<T> cls, int type, String title, String rightText, String data) {
		// Any JSON or setup exception becomes an AssertionError, so callers need no throws clause.
		try {
			JSONObject json = new JSONObject();
			json.put("start", cls.getName());
			CommonUtils.makeHeaderStyle(type, title, null, "back", "返回", null, rightText, json);
			if (data != null) {
				json.put("data", data);
			}
			Intent intent = new Intent().putExtra("json", json.toString());
			T activity = Robolectric.buildActivity(cls, intent).setup().get();
			// Runs what the screen posted to the main looper while starting, such as its first
			// requests' callbacks.
			idle();
			return activity;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** A tap, a second after the last one (the screens ignore taps closer than half a second). */
	public static void tap(View view) {
		// Moving the clock a second past the last tap gets it past the screens' half-second guard.
		// It also runs whatever fell due in that second.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// performClick returns false when no click listener ran, so tapping a dead view fails the
		// test.
		assertTrue(view.performClick());
		idle();
	}

	public static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits for the server's answer to show as this toast. */
	public static void awaitToast(String text) {
		AppTestSupport.await(() -> text.equals(toast()));
	}

	/** Opens the screen the parent asked a result from, lets act run on it, and hands its result back. */
	public static <T extends Activity> T forResult(Activity parent, Consumer<T> act) {
		// The request is only peeked, so follow can still find the child's intent in the queue.
		Intent request = started(parent);
		T child = AppTestSupport.follow(parent);
		act.accept(child);
		// The result is read only once the child is finishing, after it has set it.
		AppTestSupport.await(child::isFinishing);
		// Hands the child's code and intent to the parent as onActivityResult for the original
		// request.
		shadowOf(parent).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		idle();
		return child;
	}

	/** The screen the activity started (or null), without taking it from the queue. */
	public static Intent started(Activity activity) {
		return shadowOf(activity).peekNextStartedActivity();
	}
}
