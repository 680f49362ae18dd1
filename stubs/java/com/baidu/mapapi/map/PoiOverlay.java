package com.baidu.mapapi.map;

import android.app.Activity;

import com.baidu.mapapi.search.MKPoiInfo;

import java.util.ArrayList;

/**
 * Stand-in for the Baidu map SDK, which no registry serves: marks the POIs it is given; the
 * placeholder map lists their names.
 */
public class PoiOverlay extends Overlay {

	private final ArrayList<MKPoiInfo> mPois = new ArrayList<MKPoiInfo>();

	public PoiOverlay(Activity activity, MapView mapView) {
	}

	public void setData(ArrayList<MKPoiInfo> pois) {
		mPois.clear();
		mPois.addAll(pois);
	}

	@Override
	String describe() {
		StringBuilder text = new StringBuilder("标注：");
		for (int i = 0; i < mPois.size(); i++) {
			if (i > 0) {
				text.append("、");
			}
			text.append(mPois.get(i).name);
		}
		return text.toString();
	}
}
