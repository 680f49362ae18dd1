package com.baidu.mapapi.search;

/**
 * Stand-in for the Baidu map SDK, which no registry serves: receives the answers of MKSearch, on
 * the main looper. An error of 0 means success.
 */
public interface MKSearchListener {

	void onGetPoiResult(MKPoiResult result, int type, int iError);

	void onGetTransitRouteResult(MKTransitRouteResult result, int iError);

	void onGetDrivingRouteResult(MKDrivingRouteResult result, int iError);

	void onGetWalkingRouteResult(MKWalkingRouteResult result, int iError);

	void onGetAddrResult(MKAddrInfo result, int iError);

	void onGetBusDetailResult(MKBusLineResult result, int iError);

	void onGetSuggestionResult(MKSuggestionResult result, int iError);

	void onGetPoiDetailSearchResult(int type, int iError);

	void onGetShareUrlResult(MKShareUrlResult result, int type, int iError);
}
