/*
 * Shows a hospital on a Baidu map and draws a driving, transit or walking route to it from the
 * device's current location. renderContentView parses the hospital coordinates from the incoming
 * JSON, places one marker and sets up the location client and the route search engine, but starts
 * neither. Tapping a mode button stores guideType, starts location and requests a fix.
 * MyLocationListener then reads guideType and endPoint to launch the matching search, and the
 * MKSearchListener callbacks draw the route. The lifecycle methods stop location on pause, restart
 * it on resume once a mode has been chosen, and pass state to the map view.
 */
package com.wellebex.lib.activity.hospital;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.RouteOverlay;
import com.baidu.mapapi.map.TransitOverlay;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPlanNode;
import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.wellebex.lib.R;
import com.wellebex.medclientengine.app.MedicalApplication;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medclientuikit.activity.BaseActivity;
import com.wellebex.medutilities.CommonUtils;
import com.wellebex.medutilities.JsonUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class HospitalGuideActivity extends BaseActivity implements View.OnClickListener {

	private LocationClient mLocationClient = null;//定位服务
	private LocationData mLocationData = null;
	private MapController mMapController = null;//地图控制器
	private MyLocationOverlay mLocationOverlay = null; 
	private TransitOverlay transitOverlay = null;//公交路线覆盖物 
	private RouteOverlay routeOverlay = null;//驾车/步行路线覆盖物 
	private MKSearch mMKSearch = null;
	private MapView mMapView = null;//地图View
	private Button btnCar = null;// 查看驾车路线的按钮
	private Button btnBus = null;// 查看公交路线的按钮
	private Button btnWalk = null;// 查看步行路线的按钮
	private String strCityName= null;//医院所在城市
	private String strHosName = null;//医院名称
	private GeoPoint endPoint = null;//终点位置

	/**
	 * Holds 3 until a button is tapped. onResume relies on that value so it does not start
	 * location before a route mode is picked, and onReceiveLocation searches nothing while it is
	 * 3.
	 */
	private int guideType = 3;//导航类型(0:驾车 1:公交 2:步行)
	private String strLongitude = null;//经度
	private String strLatitude = null;//纬度

	@Override
	public void renderContentView(Bundle bundle, JSONObject jsonData) {

		addMainView(R.layout.activity_hospital_guide); 

		mMapView = (MapView) findViewById(R.id.hospital_guide_map_view);
		btnCar = (Button) findViewById(R.id.hospital_guide_car_button);
		btnBus = (Button) findViewById(R.id.hospital_guide_bus_button);
		btnWalk = (Button) findViewById(R.id.hospital_guide_walk_button);
		mMapController = mMapView.getController();
		mMapController.setZoom(15);//设置地图缩放级别
		mMapController.enableClick(true);//设置地图是否响应点击事件
		mMapView.setBuiltInZoomControls(true);//设置启用内置的缩放控件

		try {
			// The data field holds JSON as a string, so it is parsed a second time. A missing or
			// malformed value throws and is caught below, which leaves endPoint null, so no route
			// search ever runs.
			String strData = JsonUtils.getStr(jsonData, "data");//获取json中的data字段
			JSONObject data = new JSONObject(strData);//解析data对象

			strHosName = JsonUtils.getStr(data, "hosName");//医院名称
			strCityName = JsonUtils.getStr(data, "name");//城市名称
			strLongitude = JsonUtils.getStr(data, "longitude");//经度
			strLatitude = JsonUtils.getStr(data, "latitude");//纬度

			//添加医院覆盖物
			if(!CommonUtils.isEmptyString(strLongitude) && !CommonUtils.isEmptyString(strLatitude)){
				MKPoiInfo item = new MKPoiInfo();
				item.name = strHosName;
				item.city = strCityName;
				// Both coordinates must be non-empty strings. A non-numeric value throws
				// NumberFormatException, which is caught below before endPoint is set.
				double dlat =  Double.valueOf(strLatitude);
				double dlon =  Double.valueOf(strLongitude);
				// GeoPoint takes microdegrees: a latitude of 39.915 becomes 39915000. The int cast
				// truncates rather than rounds.
				endPoint = new GeoPoint((int)(dlat * 1E6), (int)(dlon * 1E6));
				item.pt = endPoint;
				MKSearch mMKSearch = new MKSearch();			
				MyPoiOverlay itemOverlay = new MyPoiOverlay(this, mMapView, mMKSearch);//医院覆盖物
				ArrayList<MKPoiInfo> arrayList = new ArrayList<MKPoiInfo>();
				arrayList.add(item);
				itemOverlay.setData(arrayList);
				// Clearing first makes the hospital marker the only overlay before any location or
				// route overlay is added.
				mMapView.getOverlays().clear();				
				mMapView.getOverlays().add(itemOverlay);//在地图上增加覆盖物
				mMapView.refresh();//刷新地图
				mMapController.animateTo(item.pt);//把所给的地理位置放到地图中心
			}else{
				// With a missing coordinate only a message is shown, and endPoint stays null.
				MessageUtils.showMessage(HospitalGuideActivity.this, "\u627e\u4e0d\u5230\u8be5\u533b\u9662\uff01");
			}			
		} catch (Exception e) {
			e.printStackTrace();
		}

		mLocationData = new LocationData();//定位数据
		mLocationClient = new LocationClient(this);
		// The listener is registered here, but the client is started in onClick and restarted on resume.
		mLocationClient.registerLocationListener(new MyLocationListener());//注册监听函数

		// Search results come back through the listener registered here. Only the driving, transit
		// and walking callbacks do anything; the others are left empty.
		mMKSearch = new MKSearch();//地图搜索引擎
		mMKSearch.init(((MedicalApplication)getApplication()).getBaiduMapManager(), new MKSearchListener() {
			//步行查询结果回调函数
			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult result,
					int error) {
				// A null result only shows a message. Otherwise just the first route of the first
				// plan is drawn.
				if (result == null) {
					MessageUtils.showMessage(mThis, "\u6ca1\u6709\u627e\u5230\u8def\u7ebf\uff01");
				} else {// 将查询结果，加入到路线图层
					// Removing the previous route overlay keeps a single driving or walking route
					// on the map, while the hospital marker and the location overlay stay.
					mMapView.getOverlays().remove(routeOverlay);
					routeOverlay = new RouteOverlay(mThis, mMapView);//路线覆盖物
					routeOverlay.setData(result.getPlan(0).getRoute(0));
					mMapView.getOverlays().add(routeOverlay);
					mMapView.refresh();//刷新地图
				}
			}
			//公交查询结果回调函数
			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult result,
					int error) {
				if (result == null) {
					MessageUtils.showMessage(mThis, "\u6ca1\u6709\u627e\u5230\u8def\u7ebf\uff01");
				} else {// 将查询结果，加入到路线图层
					// Unlike driving and walking, a transit result clears every overlay. The
					// hospital marker and the location overlay are dropped, and only the first
					// transit plan remains.
					transitOverlay = new TransitOverlay(mThis, mMapView);//初始化公交覆盖物
					transitOverlay.setData(result.getPlan(0));
					mMapView.getOverlays().clear();//清除地图上已有的覆盖物
					mMapView.getOverlays().add(transitOverlay);
					mMapView.refresh();//刷新地图
				}
			}
			//建议地址列表查询结果回调函数
			@Override
			public void onGetSuggestionResult(MKSuggestionResult result,
					int error) {
			}
			//分享地址查询的回调函数
			@Override
			public void onGetShareUrlResult(MKShareUrlResult result,
					int type, int error) {
			}
			//POI搜索查询结果的回调函数
			@Override
			public void onGetPoiResult(MKPoiResult result, int type, int error) {
			}
			//POI搜索详情查询结果的回调函数
			@Override
			public void onGetPoiDetailSearchResult(int type, int error) {	
			}
			//驾车查询结果回调函数
			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult result,
					int error) {
				if (result == null) {
					MessageUtils.showMessage(mThis, "\u6ca1\u6709\u627e\u5230\u8def\u7ebf\uff01");
				} else {// 将查询结果，加入到路线图层
					mMapView.getOverlays().remove(routeOverlay);
					routeOverlay = new RouteOverlay(mThis, mMapView);//路线覆盖物
					routeOverlay.setData(result.getPlan(0).getRoute(0));
					// Driving and walking routes replace the previous route on top of the existing
					// overlays.
					mMapView.getOverlays().add(routeOverlay);
					mMapView.refresh();//刷新地图
				}
			}
			//公车站点搜索查询结果回调函数
			@Override
			public void onGetBusDetailResult(MKBusLineResult result, int iError) {
			}
			//地址解析结果回调函数
			@Override
			public void onGetAddrResult(MKAddrInfo result, int iError) {
			}
		});	

		// All three buttons share onClick, which tells them apart by view id.
		btnCar.setOnClickListener(this);
		btnBus.setOnClickListener(this);
		btnWalk.setOnClickListener(this);  
	}

	//监听定位结果
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Without endPoint there is no destination, so the fix is ignored entirely and the map
			// does not move.
			if (location != null && endPoint != null){
				mLocationData.latitude = location.getLatitude();//纬度
				mLocationData.longitude = location.getLongitude();//经度
				mLocationData.accuracy = location.getRadius();//定位精确度
				mLocationData.direction = location.getDerect();//方向
				// Centres the map on the fix, converting degrees to microdegrees the same way as
				// the hospital point.
				mMapController.animateTo(new GeoPoint((int)(mLocationData.latitude * 1e6), (int)(mLocationData.longitude * 1e6)));

				MKPlanNode start = new MKPlanNode();//起点
				MKPlanNode end = new MKPlanNode();//终点
				start.pt = new GeoPoint((int)(mLocationData.latitude * 1e6), (int)(mLocationData.longitude * 1e6));
				// Copying endPoint's microdegree values gives the end node its own GeoPoint.
				end.pt = new GeoPoint(endPoint.getLatitudeE6(),endPoint.getLongitudeE6());

				//路径方案搜索
				if(guideType == 0){
					mMKSearch.setDrivingPolicy(0);
					mMKSearch.drivingSearch(null, start, null, end);// 查询驾车路线    			  	
				}else if(1 == guideType){
					// Transit is the only search given a city, taken from the name field of the
					// incoming data. If that field was absent, strCityName is null.
					mMKSearch.transitSearch(strCityName, start, end);// 查询公交换乘路线
				}else if(2 == guideType){
					mMKSearch.walkingSearch(null, start, null, end);// 查询步行路线
				} 
			}
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	};

	/**
	 * 生命周期控制
	 */
	protected void onPause() {
		// Only a started client is stopped; onResume starts it again when a mode is set.
		if (mLocationClient != null && mLocationClient.isStarted()){
			mLocationClient.stop();
		}
		mMapView.onPause();
		super.onPause();
	}
	protected void onResume() {
		// Location resumes only after a route mode is chosen, because before that onClick has not
		// yet given the client its options.
		if (mLocationClient != null && guideType != 3){
			mLocationClient.start();
		}
		mMapView.onResume();
		super.onResume();
	}
	protected void onDestroy() {
		if (mLocationClient != null){
			mLocationClient.stop();//停止定位服务
		}
		mMapView.destroy();//释放地图引擎
		super.onDestroy();
	}
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mMapView.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onClick(View v) {

		// Each click rebuilds the options, starts the client and adds a new MyLocationOverlay. The
		// overlay is given the same mLocationData object that the listener writes its fixes into.
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);//打开gps
		option.setAddrType("all");//设置地址信息，默认无地址信息 
		option.setCoorType("bd09ll");//设置坐标类型 
		option.setScanSpan(500);//定位间隔
		option.disableCache(true);//禁止启用缓存定位
		option.setPoiNumber(5);//最多返回POI个数   
		option.setPoiDistance(1000);//poi查询距离        
		option.setPoiExtraInfo(true); //是否需要POI的电话和地址等详细信息
		mLocationClient.setLocOption(option);
		mLocationClient.start();
		mLocationOverlay = new MyLocationOverlay(mMapView);
		mLocationOverlay.setData(mLocationData);
		mMapView.getOverlays().add(mLocationOverlay);
		mLocationOverlay.enableCompass();								

		// guideType is set before requestLocation, so the listener sees the new mode when the fix
		// arrives. Only the tapped button is marked selected.
		if(v.getId() == R.id.hospital_guide_car_button){//底部按钮控制
			guideType = 0;
			btnCar.setSelected(true);
			btnBus.setSelected(false);
			btnWalk.setSelected(false);
			mLocationClient.requestLocation();//发起定位请求
		}else if(v.getId() == R.id.hospital_guide_bus_button){
			guideType = 1;
			btnCar.setSelected(false);
			btnBus.setSelected(true);
			btnWalk.setSelected(false);	
			mLocationClient.requestLocation();//发起定位请求
		}else if(v.getId() == R.id.hospital_guide_walk_button){
			guideType = 2;
			btnCar.setSelected(false);
			btnBus.setSelected(false);
			btnWalk.setSelected(true);	
			mLocationClient.requestLocation();//发起定位请求
		}
	} 
}
