package com.baidu.mapapi.search;

import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * Stand-in for the Baidu map SDK, which no registry serves: one driving or walking route. The
 * stand-in has no road network: a route runs straight from start to end, and its length is the
 * great-circle distance, which the map's RouteOverlay shows.
 */
public class MKRoute {

	private final int mDistance;

	MKRoute(GeoPoint start, GeoPoint end) {
		mDistance = (int) Math.round(DistanceUtil.getDistance(start, end));
	}

	/** Length of the route in metres. */
	public int getDistance() {
		return mDistance;
	}
}
