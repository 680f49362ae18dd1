/*
 * FragmentActivity base that calls InjectorFactory hooks at fixed lifecycle points: in onCreate
 * before any content view, after each setContentView overload, in onStart, on a non-null new
 * intent, and after onDestroy. Subclasses can return false from isAfterViewOnDraw to skip the
 * post-setContentView injection.
 */
package com.wellebex.med.annotation.inject;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

public class AnnotationActivity extends FragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This runs after super.onCreate, ahead of any setContentView call a subclass makes after
		// calling super.
		InjectorFactory.injectBeforeSetContentView(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		InjectorFactory.injectOnStart(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null) {
			InjectorFactory.injectOnNewIntent(this);
		}
	}

	@Override
	public void setContentView(int layoutResID) {
		// Injection follows super so the inflated views already exist when it runs.
		super.setContentView(layoutResID);
		if (isAfterViewOnDraw()) {
			InjectorFactory.injectAfterSetContentView(this);
		}
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		if (isAfterViewOnDraw()) {
			InjectorFactory.injectAfterSetContentView(this);
		}
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		if (isAfterViewOnDraw()) {
			InjectorFactory.injectAfterSetContentView(this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		InjectorFactory.Destory(this);
	}

	/**
	 * Defaults to true, so every setContentView overload triggers injection unless overridden.
	 */
	protected boolean isAfterViewOnDraw() {
		return true;
	}
}
