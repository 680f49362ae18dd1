/*
 * Screen that lists cities and lets the user pick one to reload the hospital list.
 * renderContentView inflates the layout, binds mList and calls getCityList. getCityList sends a
 * city-list request and fills the list through CityHospitalsListAdapter when the reply parses. A
 * tap closes the current HospitalsListActivity, reopens it with the chosen city's name as JSON,
 * and then closes this screen.
 */
package com.wellebex.lib.activity.hospital;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.wellebex.lib.R;
import com.wellebex.medclientengine.constants.RequestConstants;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.object.City;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medclientuikit.activity.BaseActivity;
import com.wellebex.medclientuikit.adapter.CustomListAdapter;
import com.wellebex.medutilities.JsonUtils;

import java.util.List;

import org.json.JSONObject;

public class CityHospitalsListActivity extends BaseActivity
{

	private ListView mList;
	/**
	 * Reassigned by every getView call, so it only points at the most recently bound row.
	 */
	private TextView cityName;
	
	public void getCityList()
	{
		try
		{
			// Request envelope: a request_type code plus an empty request_entity object.
			JSONObject mRoodJSON = new JSONObject();
			JSONObject innerJSON = new JSONObject();
			mRoodJSON.put("request_type", RequestConstants.REQUEST_CITY_LIST);
			mRoodJSON.put("request_entity", innerJSON);

			CloudUtils.sendRequests(mThis, false, mRoodJSON, new JsonResultHandler()
			{

				@Override
				protected void onFailure(int statusCode, JSONObject data)
				{
					MessageUtils.showMessage(mThis, "网络连接失败，请确认网络连接！");
				}

				@Override
				protected void onSuccess(int statusCode, JSONObject data)
				{
					Log.i("success", data.toString());
					List<City> cities = City.parseCityListData(data);
					// A null parse result leaves the list without an adapter, so there are no rows
					// to tap.
					if (cities != null)
					{
						mList.setAdapter(new CityHospitalsListAdapter(mThis, cities));
					}
				}
			});
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		// Registered right after the request is sent, whatever its outcome, because clicks can
		// only arrive once the success callback has set an adapter.
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				CityHospitalsListAdapter listAdapter = (CityHospitalsListAdapter) parent.getAdapter();
				City cityData = (City) listAdapter.getItem(position);
				JSONObject city = new JSONObject();
				JsonUtils.put(city, "city", cityData.getName());
				// The old hospital list is finished before a new one is opened, so only one copy
				// stays on the back stack, with the city JSON as its data.
				HospitalsListActivity.instance.finish();
				openActivity(makeStyle(HospitalsListActivity.class, 0, "名院巡礼", "back", "返回", null, "城市"),
						city.toString());
				finish();
			}

		});
		
	}

	@Override
	public void renderContentView(Bundle savedInstanceState, final JSONObject data) {
		addMainView(R.layout.city_hos_list);

		mList = (ListView) findViewById(R.id.city_list_view);
		
		getCityList();
	}

	class CityHospitalsListAdapter extends CustomListAdapter<City>
	{

		public CityHospitalsListAdapter(Context context, List<City> data)
		{
			super(context, data);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if (convertView == null)
			{
				convertView = mInflater.inflate(R.layout.text_item, null);
			}
			
			cityName = (TextView) convertView;
			// The cast relies on the adapter holding City items, as built in onSuccess.
			City city = (City) getItem(position);
			if (city != null)
			{
				cityName.setText(city.getName());
			}
			return convertView;
		}

	}

}
