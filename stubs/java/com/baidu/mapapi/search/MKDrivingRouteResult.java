package com.baidu.mapapi.search;

/**
 * Stand-in for the Baidu map SDK, which no registry serves: the answer of a driving route search,
 * one plan.
 */
public class MKDrivingRouteResult {

	private final MKRoutePlan mPlan;

	MKDrivingRouteResult(MKRoutePlan plan) {
		mPlan = plan;
	}

	public MKRoutePlan getPlan(int index) {
		return index == 0 ? mPlan : null;
	}
}
