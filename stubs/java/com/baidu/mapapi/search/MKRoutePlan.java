package com.baidu.mapapi.search;

/**
 * Stand-in for the Baidu map SDK, which no registry serves: a driving or walking plan; the
 * stand-in's plans hold one route.
 */
public class MKRoutePlan {

	private final MKRoute mRoute;

	MKRoutePlan(MKRoute route) {
		mRoute = route;
	}

	public MKRoute getRoute(int index) {
		return index == 0 ? mRoute : null;
	}
}
