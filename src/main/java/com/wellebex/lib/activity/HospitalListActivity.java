/*
 * Lists the hospitals of one city and opens a department list for the tapped hospital. onCityData
 * keeps the raw city JSON, takes the first city, labels the right button with its name and
 * requests its hospitals. Tapping that button opens CityListActivity for result with request code
 * 1, and onActivityResult repeats the request for the picked city. requestHospital installs a
 * fresh adapter on each success, and an item tap fetches that hospital's departments and forwards
 * the response, tagged with its "hid", to DepartmentListActivity2.
 */
package com.wellebex.lib.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.wellebex.lib.R;
import com.wellebex.lib.activity.gh.DepartmentListActivity2;
import com.wellebex.lib.util.TypedAdapter;
import com.wellebex.lib.util.ViewHolder;
import com.wellebex.medclientengine.constants.RequestConstants;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.object.City;
import com.wellebex.medclientengine.object.HospitalsData;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medutilities.ImageUtils;
import com.wellebex.medutilities.JsonUtils;

import java.util.List;

import org.json.JSONObject;

public class HospitalListActivity extends CityListActivity {
	/**
	 * Null until onCityData runs; until then onRightClicked does nothing.
	 */
	private JSONObject cityJson;

	/**
	 * getTypedView inflates a row and stores its views in a ViewHolder tag, and getTypedViewValue
	 * reads that tag back to fill the row. There is one view type, so getType and getTypeCount are
	 * constant.
	 */
	ListAdapter getHospitalAdapter(List<HospitalsData> hospitals) {

		return new TypedAdapter<HospitalsData>(hospitals) {

			@Override
			protected int getType(int position) {
				return 0;
			}

			@Override
			protected int getTypeCount() {
				return 1;
			}

			@Override
			protected View getTypedView(int position, int type, ViewGroup parent) {
				View v = getLayoutInflater().inflate(R.layout.hosp_item, parent,
						false);
				ViewHolder h = new ViewHolder();
				v.setTag(h);
				h.image1 = (ImageView) v.findViewById(R.id.avatar);
				h.label1 = (TextView) v.findViewById(R.id.hos_name);
				h.label2 = (TextView) v.findViewById(R.id.hos_desc);
				return v;
			}

			@Override
			protected void getTypedViewValue(ViewGroup parent, View typedView,
					int position, int type) {

				HospitalsData data = getItem(position);
				ViewHolder h = (ViewHolder) typedView.getTag();
				ImageUtils.loadImage(mThis, data.getLogoUrl(),
						5, h.image1);
				h.label1.setText(data.getName());
				h.label2.setText(data.getAddress());
			}

		};

	}

	@Override
	protected void initView() {
		super.initView();

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// Declared final so the response callback can read the hospital id after the
				// request returns.
				final HospitalsData hos = (HospitalsData) parent
						.getItemAtPosition(position);
				JSONObject jsonReq = new JSONObject();
				JsonUtils.put(jsonReq, "request_type", RequestConstants.REQUEST_DEP_LIST);
				JsonUtils.put(jsonReq, "hid", hos.getId());
				
				CloudUtils.sendRequests(mThis, true, jsonReq,
						new JsonResultHandler() {
							@Override
							protected void onSuccess(int statusCode, JSONObject response) {
								// The hospital id is added to the department response so the next
								// screen receives it along with the list.
								JsonUtils.put(response, "hid", hos.getId()); 
								openActivity(
										makeStyle(DepartmentListActivity2.class,
												mModuleType, mTitle,
												"back", "返回", null, null),
										response.toString());

							}

							@Override
							protected void onFailure(int statusCode, JSONObject errorResponse) {
								MessageUtils.showMessage(mThis, JsonUtils.getStr(errorResponse, "msg"));
							}

						});

			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 matches the call in onRightClicked. The picked city arrives as a JSON
		// string under "city"; a parse failure is caught, leaving the label and the list
		// unchanged.
		if (resultCode == RESULT_OK && requestCode == 1) {
			// select city and request

			try {
				City city = new City(new JSONObject(data.getStringExtra(
						"city")));
				setRightButton(null, city.getName());
				requestHospital(city);
				// The old list is removed as soon as the request is sent; the new adapter is
				// installed by requestHospital's success callback.
				mListView.setAdapter(null);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	protected void onCityData(JSONObject data) {
		cityJson = data;

		List<City> cities = City.parseCityListData(data);
		// An empty city list sets no label and sends no request, although cityJson is kept, so the
		// picker can still open.
		if (cities.size() > 0) {
			City which = cities.get(0);
			setRightButton(null, which.getName());
			requestHospital(which);
		}

	}

	@Override
	protected void onRightClicked() {
		// The stored city JSON is passed to the picker as-is, so the picker receives the same data
		// this screen was given.
		if (cityJson != null) {
			openActivityForResult(
					1,
					makeStyle(CityListActivity.class, 0, "选择城市", "back", "返回",
							null, null), cityJson.toString());
		}
	}

	void requestHospital(City which) {

		JSONObject jsonReq = new JSONObject();
		JsonUtils.put(jsonReq, "request_type", RequestConstants.REQUEST_CITY_HOSPITAL);
		JsonUtils.put(jsonReq, "city", which.getName());
		CloudUtils.sendRequests(mThis, true, jsonReq, new JsonResultHandler() {

			@Override
			protected void onSuccess(int statusCode, JSONObject response) {
				// On failure no adapter is set, so the list keeps whatever it held, which is
				// nothing after a city change.
				List<HospitalsData> hospitals = HospitalsData
							.parseHospitalsListData(response);
					mListView.setAdapter(getHospitalAdapter(hospitals));
			}

			@Override
			protected void onFailure(int statusCode, JSONObject errorResponse) {
				MessageUtils.showMessage(mThis, JsonUtils.getStr(errorResponse, "msg"));
			}

		});

	}

}
