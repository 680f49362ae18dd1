/*
 * Receives this app's toolbar update broadcast, reads its kind and JSON extras, and hands the JSON
 * to the registering screen when that screen implements the matching listener interface. The
 * action is the package name plus a fixed suffix. Computing it through getAction also installs
 * lifecycle callbacks once per Application, and they keep a weak reference to the Activity that is
 * currently resumed. That static reference is the fallback target when the receiving context is
 * not an Activity. Broadcasts with another action, without JSON, or of an unknown kind are
 * dropped.
 */
package com.wellebex.medclientuikit.receiver;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.wellebex.medclientuikit.listener.IConsultationListener;
import com.wellebex.medclientuikit.listener.IMessageListener;

import java.lang.ref.WeakReference;

/**
 * 界面内的消息/咨询更新广播接收器。
 * 由界面在onResume中注册、onPause中注销；收到广播后交给注册它的界面
 * (实现IMessageListener或IConsultationListener)处理。广播由ToolUtils发出。
 */
public class ToolbarReceiver extends BroadcastReceiver {
	/** 广播类别 */
	public static final String EXTRA_KIND = "kind";
	/** 广播内容(JSON字符串) */
	public static final String EXTRA_JSON = "json";

	public static final String KIND_MESSAGE = "message";
	public static final String KIND_CONSULTATION = "consultation";

	private static final String ACTION_SUFFIX = ".action.TOOLBAR";

	// 当前处于前台(resumed)的界面
	private static WeakReference<Activity> sResumedActivity = null;
	// 已登记界面生命周期回调的Application
	private static WeakReference<Application> sTrackedApplication = null;

	public ToolbarReceiver() {
	}

	/**
	 * 本应用的更新广播Action
	 */
	public static String getAction(Context context) {
		// Every call goes through the tracker, which returns at once after the first call for the
		// same Application.
		trackResumedActivity(context);
		return context.getPackageName() + ACTION_SUFFIX;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Comparing with getAction here also makes sure the lifecycle tracking is installed.
		if (intent == null || !getAction(context).equals(intent.getAction())) {
			return;
		}
		String kind = intent.getStringExtra(EXTRA_KIND);
		String json = intent.getStringExtra(EXTRA_JSON);
		// A missing kind gets past this check but then matches neither branch below.
		if (json == null) {
			return;
		}
		// May be null when no screen is resumed or its weak reference has been cleared; instanceof
		// then fails and nothing is called.
		Object target = getRegisteringActivity(context);
		if (KIND_MESSAGE.equals(kind)) {
			if (target instanceof IMessageListener) {
				((IMessageListener) target).updateMessageInfo(json);
			}
		} else if (KIND_CONSULTATION.equals(kind)) {
			if (target instanceof IConsultationListener) {
				((IConsultationListener) target).updateConsultationInfo(json);
			}
		}
	}

	/**
	 * Android hands a receiver registered by an Activity that Activity as its context. Robolectric
	 * hands it the application's ContextImpl instead; the registering Activity is then the resumed
	 * one, since the screens register this receiver in onResume and unregister it in onPause.
	 */
	private static Object getRegisteringActivity(Context context) {
		// An Activity context is used directly and the static reference is not consulted.
		if (context instanceof Activity) {
			return context;
		}
		return (sResumedActivity != null) ? sResumedActivity.get() : null;
	}

	/**
	 * 记录当前前台界面。getAction在界面的onResume中(super.onResume之前)调用，
	 * 所以该界面自己的resume也会被记录。
	 */
	private static void trackResumedActivity(Context context) {
		// Without an Application no callbacks can be registered, so only Activity contexts can
		// receive updates.
		if (!(context.getApplicationContext() instanceof Application)) {
			return;
		}
		Application application = (Application) context.getApplicationContext();
		// The same Application is already tracked; registering again would add duplicate
		// callbacks.
		if (sTrackedApplication != null && sTrackedApplication.get() == application) {
			return;
		}
		sTrackedApplication = new WeakReference<Application>(application);
		// A different Application starts fresh, dropping any Activity recorded under the previous
		// one.
		sResumedActivity = null;
		application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			@Override
			public void onActivityResumed(Activity activity) {
				// The newest resume always replaces the recorded screen.
				sResumedActivity = new WeakReference<Activity>(activity);
			}

			@Override
			public void onActivityPaused(Activity activity) {
				// Clears only when the paused screen is the recorded one, so a late pause of an
				// older screen cannot erase a newer resume.
				if (sResumedActivity != null && sResumedActivity.get() == activity) {
					sResumedActivity = null;
				}
			}

			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			}

			@Override
			public void onActivityStarted(Activity activity) {
			}

			@Override
			public void onActivityStopped(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
			}
		});
	}
}
