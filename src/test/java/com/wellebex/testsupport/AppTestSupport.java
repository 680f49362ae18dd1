package com.wellebex.testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;

import com.wellebex.medclientengine.app.AppConfig;
import com.wellebex.medclientengine.manager.UserManager;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * What every test shares: the stand-in server (started once per JVM), a fresh process state for
 * the app's static fields (Robolectric keeps one class loader across tests), and a bounded wait
 * that idles the main looper while loopj's threads answer.
 */
public final class AppTestSupport {

	private AppTestSupport() {
	}

	/** Starts the stand-in server if needed and resets the app's process-wide statics. */
	public static StubServer freshApp() {
		// The server starts only once per JVM, so data and sessions could carry over between
		// tests.
		StubServer server = StubServer.ensureStarted();
		// Drops every session an earlier test opened.
		server.expireSessions();
		// The class loader is kept across tests, so these statics would otherwise keep the last
		// test's values.
		setStatic("com.wellebex.medclientengine.app.AppConfig", "mIsInitialized", false);
		setStatic("com.wellebex.medclientengine.manager.UserManager", "mIsSignIn", false);
		// Drops the HTTP client an earlier test left in CloudUtils.
		setStatic("com.wellebex.medclientengine.utils.CloudUtils", "client", null);
		return server;
	}

	/** Idles the main looper until the condition holds; fails after 15 seconds. */
	public static void await(BooleanSupplier condition) {
		// The deadline is 15000 ms from now.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the app");
			}
			// Runs what loopj's threads posted to the main looper, which is where the handlers are
			// called.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				// Waits 20 ms so the worker threads can make progress between checks.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// Restores the interrupt flag before failing.
				Thread.currentThread().interrupt();
				throw new AssertionError(e);
			}
		}
		// One more idle, so that anything posted while the condition turned true has also run.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Stores the account that UserManager.autoSignin signs in with, as a past sign-in would. */
	public static void storeAccount(Context context, String account, String password) {
		// commit rather than apply, so the write is done before the sign-in reads it.
		context.getSharedPreferences("userData", Context.MODE_PRIVATE).edit()
				.putString("userAccount", account).putString("userPassword", password).commit();
	}

	/** Signs the seeded patient in, as the home screen's automatic sign-in does with a stored account. */
	public static void signIn(Context context) {
		AppConfig.init(context);
		UserManager.setUserType(context, 1);
		storeAccount(context, "13800000000", "123456");
		RecordingHandler handler = new RecordingHandler();
		UserManager.autoSignin(context, handler);
		await(handler::answered);
		// Fails with the server's answer, so a failed sign-in does not surface later as an
		// unrelated assertion.
		if (!UserManager.isSignin(context)) {
			throw new AssertionError("sign-in failed: " + handler.json);
		}
	}

	/**
	 * Starts, as Android would, the activity that {@code from} last asked for (explicit, or by
	 * action through the manifest), with that intent; fails when it asked for none.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T follow(Activity from) {
		// Robolectric hands each started intent out once, so a second call sees the next one.
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			throw new AssertionError(from.getClass().getSimpleName() + " started no activity");
		}
		ComponentName component = intent.getComponent();
		// An implicit intent is resolved through the package manager, as Android would resolve it.
		if (component == null) {
			ResolveInfo info = from.getPackageManager().resolveActivity(intent, 0);
			if (info == null) {
				throw new AssertionError("no activity answers " + intent);
			}
			component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
		}
		try {
			Class<T> cls = (Class<T>) Class.forName(component.getClassName());
			T next = Robolectric.buildActivity(cls, intent).setup().get();
			// Runs what the new activity posted during its setup before it is returned.
			shadowOf(Looper.getMainLooper()).idle();
			return next;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The texts of the shown TextViews (buttons and edits included) under the activity's window. */
	public static String texts(Activity activity) {
		StringBuilder out = new StringBuilder();
		collectTexts(activity.getWindow().getDecorView(), out);
		return out.toString();
	}

	private static void collectTexts(View view, StringBuilder out) {
		// Views that are INVISIBLE or GONE are skipped together with their whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			// Empty texts are left out. Every kept text ends in '\n', which lets tests match on
			// "title\n".
			if (text != null && text.length() > 0) {
				out.append(text).append('\n');
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectTexts(group.getChildAt(i), out);
			}
		}
	}

	private static void setStatic(String className, String fieldName, Object value) {
		try {
			Field f = Class.forName(className).getDeclaredField(fieldName);
			// The fields are private, so access has to be forced.
			f.setAccessible(true);
			// The receiver is null because every field reset here is static.
			f.set(null, value);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
