package com.baidu.mapapi.map;

import android.app.Activity;

import com.baidu.mapapi.search.MKRoute;

/**
 * Stand-in for the Baidu map SDK, which no registry serves: shows a driving or walking route;
 * the placeholder map gives its length.
 */
public class RouteOverlay extends Overlay {

	private MKRoute mRoute;

	public RouteOverlay(Activity activity, MapView mapView) {
	}

	public void setData(MKRoute route) {
		mRoute = route;
	}

	@Override
	String describe() {
		return mRoute == null ? "路线" : "路线：" + mRoute.getDistance() + "米";
	}
}
