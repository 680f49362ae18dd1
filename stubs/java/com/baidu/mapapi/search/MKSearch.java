package com.baidu.mapapi.search;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Baidu map SDK, which no registry serves: the search service. Nearby POI
 * searches answer from the small data file pois.json beside this class (points around the
 * hospital at 30.2592N 120.1887E, Baidu bd09ll), keeping those whose name or category holds the
 * keyword and that lie within the radius, nearest first. Route searches answer with one plan
 * straight from the given start to the given end. Every answer reaches the listener on the main
 * looper, as the SDK's callbacks do.
 */
public class MKSearch {

	private static final String POI_FILE = "pois.json";

	private MKSearchListener mListener;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public MKSearch() {
	}

	/**
	 * The manager may be null (maps disabled): the stand-in's searches need no engine.
	 */
	public boolean init(BMapManager manager, MKSearchListener listener) {
		mListener = listener;
		return true;
	}

	public int poiSearchNearBy(String key, final GeoPoint pt, int radius) {
		final ArrayList<MKPoiInfo> pois = new ArrayList<MKPoiInfo>();
		JSONArray all = loadPois();
		for (int i = 0; i < all.length(); i++) {
			JSONObject item = all.optJSONObject(i);
			String name = item.optString("name");
			String tag = item.optString("tag");
			if (key != null && !name.contains(key) && !tag.contains(key)) {
				continue;
			}
			MKPoiInfo poi = new MKPoiInfo();
			poi.uid = item.optString("uid");
			poi.name = name;
			poi.address = item.optString("address");
			poi.city = item.optString("city");
			poi.phoneNum = item.optString("phoneNum");
			poi.ePoiType = 0;
			poi.hasCaterDetails = false;
			poi.pt = new GeoPoint((int) Math.round(item.optDouble("latitude") * 1E6),
					(int) Math.round(item.optDouble("longitude") * 1E6));
			if (DistanceUtil.getDistance(pt, poi.pt) <= radius) {
				pois.add(poi);
			}
		}
		Collections.sort(pois, new Comparator<MKPoiInfo>() {
			@Override
			public int compare(MKPoiInfo lhs, MKPoiInfo rhs) {
				return Double.compare(DistanceUtil.getDistance(pt, lhs.pt), DistanceUtil.getDistance(pt, rhs.pt));
			}
		});
		deliver(new Runnable() {
			@Override
			public void run() {
				mListener.onGetPoiResult(new MKPoiResult(pois), 0, 0);
			}
		});
		return 0;
	}

	/**
	 * The stand-in has one way from start to end, so every policy gives the same plan.
	 */
	public int setDrivingPolicy(int policy) {
		return 0;
	}

	public int drivingSearch(String startCity, MKPlanNode start, String endCity, MKPlanNode end) {
		final MKDrivingRouteResult result = new MKDrivingRouteResult(new MKRoutePlan(new MKRoute(start.pt, end.pt)));
		deliver(new Runnable() {
			@Override
			public void run() {
				mListener.onGetDrivingRouteResult(result, 0);
			}
		});
		return 0;
	}

	public int transitSearch(String city, MKPlanNode start, MKPlanNode end) {
		final MKTransitRouteResult result = new MKTransitRouteResult(new MKTransitRoutePlan(start.pt, end.pt));
		deliver(new Runnable() {
			@Override
			public void run() {
				mListener.onGetTransitRouteResult(result, 0);
			}
		});
		return 0;
	}

	public int walkingSearch(String startCity, MKPlanNode start, String endCity, MKPlanNode end) {
		final MKWalkingRouteResult result = new MKWalkingRouteResult(new MKRoutePlan(new MKRoute(start.pt, end.pt)));
		deliver(new Runnable() {
			@Override
			public void run() {
				mListener.onGetWalkingRouteResult(result, 0);
			}
		});
		return 0;
	}

	private void deliver(Runnable answer) {
		if (mListener != null) {
			mHandler.post(answer);
		}
	}

	private static JSONArray loadPois() {
		InputStream in = MKSearch.class.getResourceAsStream(POI_FILE);
		if (in == null) {
			throw new IllegalStateException(POI_FILE + " is not on the classpath");
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			return new JSONArray(out.toString("UTF-8"));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}
}
