package com.wellebex.lib.push;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import com.wellebex.testsupport.AppTestSupport;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * What Android does for the app's manifest receivers and services and Robolectric leaves to the
 * test: it delivers the app's broadcasts to the manifest's receivers (as Android 8+ does for an app
 * targeting it: only broadcasts that name the app's package or a component) and starts and stops
 * the services the app asks for, by intent filter (and ends a service that stopped itself).
 */
public final class AndroidHost {

	/**
	 * Index of the next broadcast in Robolectric's record. The record only grows within a test, so
	 * every entry before the index has been handled.
	 */
	private static int sDelivered;
	private static final Map<String, ServiceController<? extends Service>> sServices = new HashMap<>();

	private AndroidHost() {
	}

	/** A fresh host for a fresh app (Robolectric's record of broadcasts starts empty per test). */
	public static void reset() {
		sDelivered = 0;
		sServices.clear();
	}

	/** A fresh host, and the pushes that earlier tests queued count as delivered. */
	public static void reset(StubServer server) {
		reset();
		synchronized (server.store()) {
			// Marked under the store lock so the server does not push earlier tests' messages to
			// this one.
			server.store().all("pushes").forEach(p -> p.addProperty("delivered", true));
		}
	}

	/** Signs the seeded patient in: the online broadcast starts the push service, which registers on the socket. */
	public static void signIn(StubServer server, Activity host) {
		AppTestSupport.signIn(host);
		await(() -> server.isPushRegistered("U1"));
	}

	/** Delivers, starts and stops until nothing is pending. */
	public static void run() {
		Application app = RuntimeEnvironment.getApplication();
		boolean again = true;
		// Delivering and starting can send more broadcasts or start more services, so passes
		// repeat until one does nothing. Anything that keeps posting keeps this looping.
		while (again) {
			again = false;
			List<Intent> sent = shadowOf(app).getBroadcastIntents();
			while (sDelivered < sent.size()) {
				Intent intent = sent.get(sDelivered++);
				again = true;
				// Implicit broadcasts are counted as handled but reach no manifest receiver.
				if (intent.getPackage() == null && intent.getComponent() == null) {
					continue;
				}
				for (ResolveInfo info : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
					((BroadcastReceiver) newInstance(info.activityInfo.name)).onReceive(app, intent);
				}
			}
			Intent start;
			while ((start = shadowOf(app).getNextStartedService()) != null) {
				again = true;
				// An intent that resolves to no service throws a NullPointerException here.
				String name = app.getPackageManager().resolveService(start, 0).serviceInfo.name;
				ServiceController<? extends Service> service = sServices.get(name);
				// One instance per service class: starting it again calls onStartCommand on the
				// same instance, always with start id 1.
				if (service == null) {
					service = Robolectric.buildService(serviceClass(name), start).create();
					sServices.put(name, service);
				}
				service.withIntent(start).startCommand(0, 1);
			}
			Intent stop;
			while ((stop = shadowOf(app).getNextStoppedService()) != null) {
				again = true;
				ServiceController<? extends Service> service = sServices.remove(
						app.getPackageManager().resolveService(stop, 0).serviceInfo.name);
				// Stopping a service that is not running is ignored.
				if (service != null) {
					service.destroy();
				}
			}
			// The keys are copied first because removing while iterating the key set would throw.
			for (String name : sServices.keySet().toArray(new String[0])) {
				if (shadowOf(sServices.get(name).get()).isStoppedBySelf()) {
					sServices.remove(name).destroy();
					again = true;
				}
			}
			// Runs the main looper's posted work, which may queue more broadcasts for the next
			// pass.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** AppTestSupport.await, with the host at work meanwhile. */
	public static void await(BooleanSupplier condition) {
		// The host runs before each check, so conditions that depend on broadcasts or services can
		// come true.
		AppTestSupport.await(() -> {
			run();
			return condition.getAsBoolean();
		});
	}

	/** The running service of this class, or null. */
	@SuppressWarnings("unchecked")
	public static <T extends Service> T service(Class<T> cls) {
		// Keyed by the resolved service name, which is the class name.
		ServiceController<? extends Service> service = sServices.get(cls.getName());
		return service == null ? null : (T) service.get();
	}

	/** Stops every running service, as the end of the process would. */
	public static void stopAll() {
		// Destroyed services are not stopped by themselves, so their cleanup runs here.
		for (ServiceController<? extends Service> service : sServices.values()) {
			service.destroy();
		}
		sServices.clear();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Service> serviceClass(String name) {
		return (Class<? extends Service>) load(name);
	}

	private static Object newInstance(String name) {
		try {
			return load(name).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private static Class<?> load(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}
}
