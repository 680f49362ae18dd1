/*
 * Parses the JSON string in the fragment's "data" argument and shows it as two label/value lists.
 * Entries of the "info" array go in the main list and entries of the "foot" array in the footer
 * list. onCreateView parses the string, calls createListData to fill both fields, then gives each
 * list its own BasicInfoListAdapter. If parsing fails, the error is printed and the inflated
 * layout is returned with no adapters set.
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

public class AssaySheetBasicInfoFragment extends Fragment {

	private List<AssaySheetBasicInfoData> mBasicInfoListData;
	private List<AssaySheetBasicInfoData> mBasicInfoFootListData;

	/**
	 * Replaces both lists on every call. A missing array yields an empty list rather than null, so
	 * each adapter always receives a list. Each element is cast to JSONObject, so an element that
	 * is not an object throws.
	 */
	private void createListData(JSONObject json) {
		mBasicInfoListData = new ArrayList<AssaySheetBasicInfoData>();
		JSONArray jsonArray = JsonUtils.getJsonArray(json, "info");
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
				AssaySheetBasicInfoData data = new AssaySheetBasicInfoData(
						jsonObject);
				mBasicInfoListData.add(data);
			}
		}

		mBasicInfoFootListData = new ArrayList<AssaySheetBasicInfoData>();
		JSONArray jsonArrayFoot = JsonUtils.getJsonArray(json, "foot");
		if (jsonArrayFoot != null) {
			for (int i = 0; i < jsonArrayFoot.length(); i++) {
				JSONObject jsonObject = (JSONObject) jsonArrayFoot.opt(i);
				AssaySheetBasicInfoData data = new AssaySheetBasicInfoData(
						jsonObject);
				mBasicInfoFootListData.add(data);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_assaysheet_basicinfo,
				container, false);

		Bundle bundle = getArguments();
		JSONObject json = null;
		try {
			// The fragment needs an arguments bundle; only a parse failure is caught, and it
			// leaves json null so neither list gets an adapter.
			json = new JSONObject(bundle.getString("data"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (json != null) {
			createListData(json);
			ListView basicInfoList = (ListView) view
					.findViewById(R.id.assaysheet_basicinfo_listview);
			basicInfoList.setAdapter(new BasicInfoListAdapter(getActivity(),
					mBasicInfoListData));

			ListView footInfoList = (ListView) view
					.findViewById(R.id.assaysheet_basicinfo_footer_listview);
			footInfoList.setAdapter(new BasicInfoListAdapter(getActivity(),
					mBasicInfoFootListData));
		}
		return view;

	}

	private class BasicInfoListAdapter extends
			CustomListAdapter<AssaySheetBasicInfoData> {

		public BasicInfoListAdapter(Context context,
				List<AssaySheetBasicInfoData> data) {
			super(context, data);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused as it is, and its two text views are looked up again on
			// every bind rather than cached.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.item_assaysheet_basicinfo, null);
			}

			AssaySheetBasicInfoData infoData = (AssaySheetBasicInfoData) getItem(position);
			// When the item is null the row's views are left untouched.
			if (infoData != null) {
				TextView label = (TextView) convertView
						.findViewById(R.id.assaysheet_basicinfo_label);
				TextView value = (TextView) convertView
						.findViewById(R.id.assaysheet_basicinfo_value);
				label.setText(infoData.getLabel());
				value.setText(infoData.getValue());
			}
			return convertView;
		}

	}
}
