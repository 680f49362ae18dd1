package com.wellebex.hospitalcloudclient.llyc;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
