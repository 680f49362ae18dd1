package com.wellebex.testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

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
		StubServer server = StubServer.ensureStarted();
		server.expireSessions();
		setStatic("com.wellebex.medclientengine.app.AppConfig", "mIsInitialized", false);
		setStatic("com.wellebex.medclientengine.manager.UserManager", "mIsSignIn", false);
		setStatic("com.wellebex.medclientengine.utils.CloudUtils", "client", null);
		return server;
	}

	/** Idles the main looper until the condition holds; fails after 15 seconds. */
	public static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the app");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				throw new AssertionError(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Stores the account that UserManager.autoSignin signs in with, as a past sign-in would. */
	public static void storeAccount(Context context, String account, String password) {
		context.getSharedPreferences("userData", Context.MODE_PRIVATE).edit()
				.putString("userAccount", account).putString("userPassword", password).commit();
	}

	private static void setStatic(String className, String fieldName, Object value) {
		try {
			Field f = Class.forName(className).getDeclaredField(fieldName);
			f.setAccessible(true);
			f.set(null, value);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
