package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * Stand-in for the Baidu map SDK, which no registry serves: moves and zooms its MapView.
 */
public class MapController {

	private final MapView mMapView;

	MapController(MapView mapView) {
		mMapView = mapView;
	}

	/**
	 * Answers the level actually set, kept within the map's range.
	 */
	public float setZoom(float level) {
		return mMapView.setZoom(level);
	}

	/**
	 * Whether the map takes taps.
	 */
	public void enableClick(boolean enabled) {
		mMapView.setClickable(enabled);
	}

	/**
	 * Centres the map on the point (at once: the placeholder has nothing to animate).
	 */
	public void animateTo(GeoPoint point) {
		mMapView.setCenter(point);
	}
}
