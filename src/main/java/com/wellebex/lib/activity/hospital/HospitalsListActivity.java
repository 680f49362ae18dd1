/*
 * Lists the hospitals of one city and handles taps on them. renderContentView parses the city
 * object from the "data" string, shows the city name on the right title button and sends a
 * hospital-list request. The reply is parsed into HospitalsData items and shown through the inner
 * adapter. Tapping a row sends a detail request for that hospital and opens the intro screen with
 * the reply. The right button opens city selection, and each row's download area passes the app
 * URL to an ACTION_VIEW intent.
 */
package com.wellebex.lib.activity.hospital;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.wellebex.lib.R;
import com.wellebex.lib.constants.ModuleConstants;
import com.wellebex.medclientengine.constants.RequestConstants;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.object.HospitalsData;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medclientuikit.activity.BaseActivity;
import com.wellebex.medclientuikit.adapter.CustomListAdapter;
import com.wellebex.medutilities.JsonUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HospitalsListActivity extends BaseActivity{
	
	/**
	 * Assigned at the end of renderContentView, so it points to the most recently rendered list
	 * screen; nothing in this class clears it.
	 */
	public static HospitalsListActivity instance = null;
	
	@Override
	public void renderContentView(Bundle savedInstanceState, JSONObject json) {
		addMainView(R.layout.activity_hospitals);
		mList = (ListView) findViewById(R.id.list_hospitals_id);
		String strCity = JsonUtils.getStr(json, "data");
		
		JSONObject cityJson = null;
		// A malformed city string is ignored and leaves cityJson null, and that null is still
		// passed to setRightButton and getHospitalsList.
		try {
			cityJson = new JSONObject(strCity);
		} catch (JSONException e) {
			
		}
		
		setRightButton(null, JsonUtils.getStr(cityJson, "city"));//设置标题栏城市名称
		
		getHospitalsList(cityJson);
		
		instance = this;
	}
	
	/**
	 * Assigned in renderContentView before getHospitalsList runs, which needs it for setAdapter
	 * and for the item listener.
	 */
	protected ListView mList;

	
	@Override
	public void clickRightButton(View v) {
		
		mThis.openActivity(mThis.makeStyle(CityHospitalsListActivity.class, ModuleConstants.MODULE_TYPE_HOS, "选择城市", "back", "返回", null, null), null);
		
	}
	
	//获取医院列表
	private void getHospitalsList(JSONObject json){
		try {
			// The entity is attached to the request before its "city" is filled; org.json stores
			// the reference, so the city added later still goes out with the request.
			JSONObject jsonEntity = new JSONObject();
			
			JSONObject jsonReq = new JSONObject();
			jsonReq.put("request_type", RequestConstants.REQUEST_HOSPITALS_LIST);
			jsonReq.put("request_entity", jsonEntity);
			
			jsonEntity.put("city", JsonUtils.getStr(json, "city"));		
			
			//发送请求
			CloudUtils.sendRequests(mThis, true, jsonReq, new JsonResultHandler() {
				
				@Override
				protected void onFailure(int statusCode, JSONObject json) {
					MessageUtils.showMessage(mThis, "网络连接失败，请确认网络连接！");
				}
				
				@Override
				protected void onSuccess(int statusCode, JSONObject json) {
					Log.i("success", json.toString());
					List<HospitalsData> getHosList = HospitalsData.parseHospitalsListData(json);
					// A null parse result leaves the list with no adapter, but the item listener
					// below is still registered.
					if (getHosList!= null) {
						mList.setAdapter(new HospitalsListAdapter(mThis, getHosList));
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Registered right after the request is sent rather than in its callback, and it reads the
		// adapter from parent at tap time, so it works whenever the adapter arrives.
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, 
					int position, long id) {
				HospitalsListAdapter listAdapter = (HospitalsListAdapter)parent.getAdapter();
				HospitalsData hosData = (HospitalsData) listAdapter.getItem(position);
				
				try {
					JSONObject jsonReq = new JSONObject();
					jsonReq.put("request_type", RequestConstants.REQUEST_HOSPITALS_DETAIL);
					// The detail request uses the whole serialized HospitalsData of the tapped row
					// as its entity.
					jsonReq.put("request_entity", hosData.toJson());
					
					CloudUtils.sendRequests(mThis, true, jsonReq, new JsonResultHandler() {
						
						@Override
						protected void onSuccess(int statusCode, JSONObject json) {
							
							mThis.openActivity(mThis.makeStyle(HospitalIntroActivity.class, ModuleConstants.MODULE_TYPE_HOS, "医院介绍", "back", "返回", null, null), json.toString());
						}
						
						@Override
						protected void onFailure(int statusCode, JSONObject json) {
							MessageUtils.showMessage(mThis, JsonUtils.getStr(json, "msg"));
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});
	}

	/**
	 * Binds HospitalsData items to item_hospital_tour rows. The view fields are reassigned on
	 * every getView call, so they refer only to the row being bound during that call.
	 */
	public class HospitalsListAdapter extends CustomListAdapter<HospitalsData> {

		
		public HospitalsListAdapter(Context context, List<HospitalsData> data) {
			super(context, data);

		}
		private TextView hosId;
		private ImageView imgHospital;
		private TextView hosName;
		private TextView appUrl;
		private TextView appDownloadBtn;
		private LinearLayout appDownload;
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Recycled rows skip inflation, but findViewById runs again on every call because no
			// holder is kept.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_hospital_tour, null);

			}
			hosId = (TextView)convertView.findViewById(R.id.hospitals_list_getid);
			imgHospital = (ImageView)convertView.findViewById(R.id.hospital_imageview);
			hosName = (TextView)convertView.findViewById(R.id.hospital_name);
			
			appUrl = (TextView)convertView.findViewById(R.id.app_download_url);
			appDownloadBtn = (TextView)convertView.findViewById(R.id.app_download_btn);
			
			appDownload = (LinearLayout)convertView.findViewById(R.id.app_download);
			// A focusable child would stop the ListView's item clicks, so the download area is
			// made non-focusable and the rest of the row still opens the detail request.
			appDownload.setFocusable(false);
			
			HospitalsData hosData = (HospitalsData)getItem(position);
	
			if(hosData != null){
			
				CloudUtils.downloadHospitalImage(mThis, 
						hosData.getLogoUrl(), imgHospital,
						R.drawable.hos_list_item_image);
				hosId.setText(hosData.getId());
				hosName.setText(hosData.getName());
				hosName.setTextColor(getResources().getColor(R.color.newui_lightcolor));
				// A null app URL leaves the URL text empty and greys the button; the empty text is
				// what lvButtonListener checks before opening anything.
				if (hosData.getAppUrl() != null) {
					appUrl.setText(hosData.getAppUrl());
				}else {
					appUrl.setText("");
					appDownloadBtn.setTextColor(getResources().getColor(R.color.newui_graytext));
				}
				// A new listener is made each time the row is bound; onClick reads the URL from
				// the view hierarchy, not from this position.
				appDownload.setOnClickListener(new lvButtonListener(position));
				
		}
			return convertView;
		}
	}

	class lvButtonListener implements View.OnClickListener {
		private int position;

		lvButtonListener(int pos) {
			position = pos;
		}

		@Override
		public void onClick(View v) {
			// Looks up the URL text view inside the tapped download area and uses its text as the
			// link.
			TextView appUrl = (TextView) v.findViewById(R.id.app_download_url);
			if (appUrl.getText().toString() != null && !"".equals(appUrl.getText().toString())) {
				Uri u = Uri.parse(appUrl.getText().toString());
			    Intent it = new Intent(Intent.ACTION_VIEW, u);          
			    startActivity(it);  
			}
		}
	}
}
