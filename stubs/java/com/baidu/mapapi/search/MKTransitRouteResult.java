package com.baidu.mapapi.search;

/**
 * Stand-in for the Baidu map SDK, which no registry serves: the answer of a transit route search,
 * one plan.
 */
public class MKTransitRouteResult {

	private final MKTransitRoutePlan mPlan;

	MKTransitRouteResult(MKTransitRoutePlan plan) {
		mPlan = plan;
	}

	public MKTransitRoutePlan getPlan(int index) {
		return index == 0 ? mPlan : null;
	}
}
