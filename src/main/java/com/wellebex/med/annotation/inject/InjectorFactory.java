package com.wellebex.med.annotation.inject;

import android.app.Activity;

/**
 * Lifecycle hooks called by AnnotationActivity and BaseActivity. The only annotation handled is
 * AddMainView, which is applied once the content view is set; the other steps have nothing to
 * inject.
 */
public class InjectorFactory {

	public static void injectBeforeSetContentView(Activity activity) {
	}

	public static void injectAfterSetContentView(Activity activity) {
		// Runs only after setContentView, because the main view is added into the content view
		// already set.
		AddMainViewInjector.inject(activity);
	}

	public static void injectOnStart(Activity activity) {
	}

	public static void injectOnNewIntent(Activity activity) {
	}

	public static void Destory(Activity activity) {
	}
}
