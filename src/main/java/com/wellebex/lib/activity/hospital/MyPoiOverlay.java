package com.wellebex.lib.activity.hospital;

import android.app.Activity;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.PoiOverlay;
import com.baidu.mapapi.search.MKSearch;

/**
 * Marks the points of interest given to setData on the map (the hospital, or a place picked from
 * the nearby list). The search object is taken for the screens' calls; no further lookup is made
 * from the marks.
 */
public class MyPoiOverlay extends PoiOverlay {

	/**
	 * The search argument is accepted but not kept; only the activity and map view reach the
	 * overlay.
	 */
	public MyPoiOverlay(Activity activity, MapView mapView, MKSearch search) {
		super(activity, mapView);
	}
}
