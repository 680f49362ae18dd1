package com.baidu.mapapi.search;

/**
 * Stand-in for the Baidu map SDK, which no registry serves: the answer of a walking route search,
 * one plan.
 */
public class MKWalkingRouteResult {

	private final MKRoutePlan mPlan;

	MKWalkingRouteResult(MKRoutePlan plan) {
		mPlan = plan;
	}

	public MKRoutePlan getPlan(int index) {
		return index == 0 ? mPlan : null;
	}
}
