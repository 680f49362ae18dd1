/*
 * Runs a Baidu nearby-POI search for a keyword around a given point and lists the hits with their
 * distance from that point. renderContentView wires the row-click handler, then initialises
 * MKSearch with a listener whose only active callback is onGetPoiResult. Only after that does it
 * parse the launch data and start the search, so results arrive asynchronously in the listener and
 * replace the list adapter. Tapping a hit serialises its MKPoiInfo with Gson and opens MapActivity
 * with that JSON.
 */
package com.wellebex.lib.activity.hospital;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.google.gson.Gson;
import com.wellebex.lib.R;
import com.wellebex.medclientengine.app.MedicalApplication;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medclientuikit.activity.BaseActivity;
import com.wellebex.medclientuikit.adapter.CustomListAdapter;
import com.wellebex.medclientuikit.utils.ToolUtils;
import com.wellebex.medutilities.CommonUtils;
import com.wellebex.medutilities.JsonUtils;

import java.util.List;

import org.json.JSONObject;

public class HospitalAroundListActivity extends BaseActivity
{
	private ListView listView = null;
	
	/**
	 * Search keyword, taken from the "name" key that HospitalAroundActivity sends.
	 */
	private String strName = null;

	/**
	 * Search centre, also the origin for each row's distance. It stays null when either coordinate
	 * is missing.
	 */
	private GeoPoint endPoint = null;
	
	private MKSearch mMKSearch = null;
	
	@Override
	public void renderContentView(Bundle savedInstanceState, JSONObject data) {
		// 渲染界面
    	addMainView(R.layout.activity_hospital_around);
    	
    	listView = (ListView)findViewById(R.id.hospital_around_list_view);
    	
    	listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
            	if (ToolUtils.isFastDoubleClick()) 
		    	{
		    		return;
		    	}
		    	
            	// Items are MKPoiInfo objects, because the adapter is built from
            	// result.getAllPoi().
            	AroundListAdapter adapter = (AroundListAdapter)parent.getAdapter();
				MKPoiInfo poiInfo = (MKPoiInfo)adapter.getItem(position);
				
				Gson gson = new Gson();
				try
				{
					// Gson turns the POI's public fields into a JSON string, which is re-parsed so
					// MapActivity receives it as a JSONObject string.
					JSONObject jsonData = new JSONObject(gson.toJson(poiInfo));
					openActivity(makeStyle(MapActivity.class, mModuleType, 
							poiInfo.name, "back", "返回", null, null), jsonData.toString());
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
            }
        	
        });
    	
		// The search object must be initialised with a listener before poiSearchNearBy runs
		// further down; otherwise nothing would receive the results.
		mMKSearch = new MKSearch();
		
		mMKSearch.init(((MedicalApplication) getApplication()).getBaiduMapManager(), new MKSearchListener()
        {

			@Override
			public void onGetAddrResult(MKAddrInfo result, int error)
			{

			}

			@Override
			public void onGetBusDetailResult(MKBusLineResult result, int error)
			{

			}


			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult result, int error)
			{

			}

			@Override
			public void onGetPoiDetailSearchResult(int type, int error)
			{
			}

			@Override
			public void onGetPoiResult(MKPoiResult result, int type, int error)
			{

				// Only a null result is treated as "not found". The error code is not checked.
				if (result == null)
				{
					MessageUtils.showMessage(mThis, "未找到结果！");
				}
				else
				{
					// Each result replaces the whole adapter rather than adding to it.
					listView.setAdapter(new AroundListAdapter(mThis, result.getAllPoi()));
				}
			}

			@Override
			public void onGetShareUrlResult(MKShareUrlResult result, int type, int error)
			{
			}

			@Override
			public void onGetSuggestionResult(MKSuggestionResult result, int error)
			{

			}

			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult result, int error)
			{

			}

			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult result, int error)
			{

			}
        });

		try
        {
            String strData = JsonUtils.getStr(data, "data");
            JSONObject jsonData = new JSONObject(strData);
            // Launch data looks like {"name": keyword, "location": {"longitude": ..., "latitude":
            // ...}}, with the coordinates stored as strings.
            strName = JsonUtils.getStr(jsonData, "name");
            JSONObject jsonLocation = JsonUtils.getJson(jsonData, "location");
            String strLongitude = JsonUtils.getStr(jsonLocation, "longitude");
            String strLatitude = JsonUtils.getStr(jsonLocation, "latitude");
            // With either coordinate empty, no search is made and the list stays empty.
            if (!CommonUtils.isEmptyString(strLongitude) && !CommonUtils.isEmptyString(strLatitude))
            {
				// GeoPoint takes integer micro-degrees, latitude first. For example, latitude
				// 39.915 becomes 39915000, and the cast drops any fraction beyond six decimal
				// places.
				endPoint = new GeoPoint((int) (Double.valueOf(strLatitude) * 1E6), (int) (Double.valueOf(strLongitude) * 1E6));
				// Searches for the keyword within a radius of 5000 around endPoint.
				mMKSearch.poiSearchNearBy(strName, endPoint, 5000);
            }
        }
        catch (Exception e)
        {
        	e.printStackTrace();
        }
	}
	
	private class AroundListAdapter extends CustomListAdapter<MKPoiInfo>
    {

		public AroundListAdapter(Context context, List<MKPoiInfo> data)
        {
            super(context, data);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            if(convertView == null)
                convertView = mInflater.inflate(R.layout.item_around_list, null);
            
            MKPoiInfo poiInfo = (MKPoiInfo)getItem(position);
            
            TextView txtName = (TextView) convertView.findViewById(R.id.item_around_list_name_text);
            txtName.setText(poiInfo.name);
            
            TextView txtAddress = (TextView) convertView.findViewById(R.id.item_around_list_address_text);
            txtAddress.setText(poiInfo.address);
            
            TextView txtDistance = (TextView) convertView.findViewById(R.id.item_around_list_distance_text);
            // The distance is rounded to whole metres and given the 米 suffix. For example, 1234.6
            // is shown as 1235米.
            txtDistance.setText("" + Math.round(DistanceUtil.getDistance(poiInfo.pt, endPoint)) + "米");
            
            return convertView;
        }
    }
}
