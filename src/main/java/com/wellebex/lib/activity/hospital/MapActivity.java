/*
 * Shows one point of interest on a Baidu map. It rebuilds an MKPoiInfo from the fields of the
 * "data" JSON string and wraps it in a one-item overlay. That overlay replaces any existing
 * overlays, and the map animates to the point. If parsing fails after the map setup, the map keeps
 * its zoom and controls but shows no marker.
 */
package com.wellebex.lib.activity.hospital;

import android.os.Bundle;

import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.wellebex.lib.R;
import com.wellebex.medclientuikit.activity.BaseActivity;
import com.wellebex.medutilities.JsonUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class MapActivity extends BaseActivity {


	private MapView mMapView = null;
	
	private MapController mMapController = null;
	
	@Override
	public void renderContentView(Bundle savedInstanceState, JSONObject json) {
		addMainView(R.layout.activity_map);
		
		mMapView = (MapView)findViewById(R.id.baidu_map_view);
		
		mMapController = mMapView.getController();
		// Zoom and controls are set before the data is read, so they still apply if parsing fails.
		mMapController.setZoom(12);
		
		mMapController.enableClick(true);
		mMapView.setBuiltInZoomControls(true);
		
		try {
			String strData = JsonUtils.getStr(json, "data");
			
			JSONObject jsonData = new JSONObject(strData);
			
			MKPoiInfo poiInfo = new MKPoiInfo();
			poiInfo.uid = JsonUtils.getStr(jsonData, "uid");
			poiInfo.phoneNum = JsonUtils.getStr(jsonData, "phoneNum");
			poiInfo.address = JsonUtils.getStr(jsonData, "address");
			poiInfo.hasCaterDetails = JsonUtils.getBoolean(jsonData, "hasCaterDetails", false);
			poiInfo.name = JsonUtils.getStr(jsonData, "name");
			poiInfo.ePoiType = JsonUtils.getInt(jsonData, "ePoiType");
			
			JSONObject jsonPos = JsonUtils.getJson(jsonData, "pt");
			// The integers "a" and "b" from the "pt" object become GeoPoint's first and second
			// constructor arguments, in that order.
			poiInfo.pt = new GeoPoint(JsonUtils.getInt(jsonPos, "a"), JsonUtils.getInt(jsonPos, "b"));
			poiInfo.city = JsonUtils.getStr(jsonData, "city");
			
			MKSearch mMKSearch = new MKSearch();
			MyPoiOverlay poiOverlay = new MyPoiOverlay(this, mMapView, mMKSearch);
			ArrayList<MKPoiInfo> pois = new ArrayList<MKPoiInfo>();
			pois.add(poiInfo);
			poiOverlay.setData(pois);
			// Clearing the overlays first leaves this single marker as the only overlay; refresh
			// redraws the map after the overlay list changes.
			mMapView.getOverlays().clear();
			mMapView.getOverlays().add(poiOverlay);
			mMapView.refresh();
			
			// The map is centred on the point only after the overlay is in place.
			mMapController.animateTo(poiInfo.pt);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
