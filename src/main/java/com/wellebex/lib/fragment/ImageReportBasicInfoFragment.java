/*
 * Parses the JSON string passed in the fragment arguments under "data" and shows it as two lists
 * of label/value rows. The "info" array fills the main ListView and the "foot" array fills the
 * footer ListView. onCreateView calls createDataList before building the adapters because both
 * adapters read the list fields it fills. If the string fails to parse, the inflated layout is
 * returned with no adapter set on either list.
 */
package com.wellebex.lib.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.wellebex.lib.R;
import com.wellebex.medclientengine.object.AssaySheetBasicInfoData;
import com.wellebex.medclientuikit.adapter.CustomListAdapter;
import com.wellebex.medutilities.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageReportBasicInfoFragment extends Fragment {
	
	private List<AssaySheetBasicInfoData> mBasicInfoListData;
	private List<AssaySheetBasicInfoData> mBasicInfoFootListData;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_imagereport_basicinfo, container, false);
		
		//get created bundle.
		Bundle bundle = getArguments();
		// Stays null when parsing fails, which makes the block below skip both lists.
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(bundle.getString("data"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		if (jsonObject != null) {
			createDataList(jsonObject);
			ListView basicInfoList = (ListView) view.findViewById(R.id.imagereport_basicinfo_listview);
			basicInfoList.setAdapter(new BasicInfoListAdapter(getActivity(), mBasicInfoListData));
			
			ListView footInfoList = (ListView) view.findViewById(R.id.imagereport_basicinfo_footer_listview);
			footInfoList.setAdapter(new BasicInfoListAdapter(getActivity(), mBasicInfoFootListData));
		}
		
		return view;
	}
	
	/**
	 * Each list is allocated before its array is checked, so when getJsonArray returns null the
	 * list is empty, never null. Each array element is cast to JSONObject and wrapped in one
	 * AssaySheetBasicInfoData, in array order.
	 */
	private void createDataList(JSONObject jsonObject) {
		mBasicInfoListData = new ArrayList<AssaySheetBasicInfoData>();
		JSONArray basicInfoList = JsonUtils.getJsonArray(jsonObject, "info");
		if (basicInfoList != null) {
			for (int i = 0; i < basicInfoList.length(); i++) {
				JSONObject basicInfo = (JSONObject) basicInfoList.opt(i);
				AssaySheetBasicInfoData data = new AssaySheetBasicInfoData(basicInfo);
				mBasicInfoListData.add(data);
			}
		}
		
		
		mBasicInfoFootListData = new ArrayList<AssaySheetBasicInfoData>();
		JSONArray basicInfoFootList = JsonUtils.getJsonArray(jsonObject, "foot");
		if (basicInfoFootList != null) {
			for (int i = 0; i < basicInfoFootList.length(); i++) {
				JSONObject basicInfo = (JSONObject) basicInfoFootList.opt(i);
				AssaySheetBasicInfoData data = new AssaySheetBasicInfoData(basicInfo);
				mBasicInfoFootListData.add(data);
			}
		} else {
			return;
		}
		
	}
	
	/**
	 * Row adapter shared by both lists. mInflater comes from CustomListAdapter.
	 */
	private class BasicInfoListAdapter extends CustomListAdapter<AssaySheetBasicInfoData> {

		public BasicInfoListAdapter(Context context, List<AssaySheetBasicInfoData> data) {
			super(context, data);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// Recycled rows are reused, so the row layout is inflated only when the list has none
			// to offer. A null item leaves the recycled row's earlier text in place.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_imagereport_basicinfo, null);
			}
			AssaySheetBasicInfoData data = (AssaySheetBasicInfoData) getItem(position);
			if (data != null) {
				TextView labelTextView = (TextView) convertView.findViewById(R.id.imagereport_basicinfo_label);
				TextView valueTextView = (TextView) convertView.findViewById(R.id.imagereport_basicinfo_value);
				labelTextView.setText(data.getLabel());
				valueTextView.setText(data.getValue());
			}
			
			return convertView;
		}
		
	}

}
