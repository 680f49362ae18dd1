package com.baidu.mapapi.search;

import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * Stand-in for the Baidu map SDK, which no registry serves: one public-transport plan. The
 * stand-in has no transit lines: a plan runs straight from start to end, and its length is the
 * great-circle distance, which the map's TransitOverlay shows.
 */
public class MKTransitRoutePlan {

	private final int mDistance;

	MKTransitRoutePlan(GeoPoint start, GeoPoint end) {
		mDistance = (int) Math.round(DistanceUtil.getDistance(start, end));
	}

	/** Length of the plan in metres. */
	public int getDistance() {
		return mDistance;
	}
}
