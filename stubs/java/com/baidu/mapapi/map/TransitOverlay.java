package com.baidu.mapapi.map;

import android.app.Activity;

import com.baidu.mapapi.search.MKTransitRoutePlan;

/**
 * Stand-in for the Baidu map SDK, which no registry serves: shows a public-transport plan; the
 * placeholder map gives its length.
 */
public class TransitOverlay extends Overlay {

	private MKTransitRoutePlan mPlan;

	public TransitOverlay(Activity activity, MapView mapView) {
	}

	public void setData(MKTransitRoutePlan plan) {
		mPlan = plan;
	}

	@Override
	String describe() {
		return mPlan == null ? "公交路线" : "公交路线：" + mPlan.getDistance() + "米";
	}
}
