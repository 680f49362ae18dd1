/*
 * Parses the JSON string in the fragment's "data" argument and lists the "items" array as result
 * rows. Each row shows name, value, range, unit and an up or down status arrow. onCreateView
 * parses the string, calls createListData to build the list field, then sets a
 * DetailInfoListAdapter on the list view. If parsing fails, the error is printed and the layout is
 * returned with no adapter.
 */
package com.wellebex.lib.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.wellebex.lib.R;
import com.wellebex.medclientengine.object.AssaySheetDetailInfoData;
import com.wellebex.medclientuikit.adapter.CustomListAdapter;
import com.wellebex.medutilities.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssaySheetDetailInfoFragment extends Fragment {

	private List<AssaySheetDetailInfoData> mDetailInfoListData;

	/**
	 * Rebuilds the list on each call. A missing "items" array gives an empty list rather than
	 * null. Each element is cast to JSONObject, so an element that is not an object throws.
	 */
	private void createListData(JSONObject json) {
		mDetailInfoListData = new ArrayList<AssaySheetDetailInfoData>();
		JSONArray jsonArray = JsonUtils.getJsonArray(json, "items");

		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
				AssaySheetDetailInfoData data = new AssaySheetDetailInfoData(
						jsonObject);
				mDetailInfoListData.add(data);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_assaysheet_detailinfo,
				container, false);

		Bundle bundle = getArguments();
		JSONObject json = null;
		try {
			// The fragment needs an arguments bundle; only a parse failure is caught, and it
			// leaves json null so the list gets no adapter.
			json = new JSONObject(bundle.getString("data"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (json != null) {
			createListData(json);
			ListView basicInfoList = (ListView) view
					.findViewById(R.id.assaysheet_detailinfo_listview);
			basicInfoList.setAdapter(new DetailInfoListAdapter(getActivity(),
					mDetailInfoListData));

		}
		return view;

	}

	private class DetailInfoListAdapter extends
			CustomListAdapter<AssaySheetDetailInfoData> {

		public DetailInfoListAdapter(Context context,
				List<AssaySheetDetailInfoData> data) {
			super(context, data);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, and each of the five child views is looked up again on
			// every bind.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.item_assaysheet_detailinfo, null);
			}

			AssaySheetDetailInfoData infoData = (AssaySheetDetailInfoData) getItem(position);
			if (infoData != null) {
				TextView name = (TextView) convertView
						.findViewById(R.id.assaysheet_item_name);
				name.setText(infoData.getItemName());

				TextView value = (TextView) convertView
						.findViewById(R.id.assaysheet_item_value);
				value.setText(infoData.getItemValue());

				ImageView statusImage = (ImageView) convertView
						.findViewById(R.id.assaysheet_item_status);
				String status = infoData.getItemStatus();
				// Clear any arrow left over from a recycled row
				statusImage.setImageDrawable(null);
				if (status != null) {
					// Example: status "1" shows the up arrow and "-1" the down arrow; null or any
					// other value leaves the image cleared.
					if (status.equals("1")) {
						statusImage.setImageDrawable(AssaySheetDetailInfoFragment.this.getResources()
								.getDrawable(R.drawable.up_arrow));
					} else if (status.equals("-1")) {
						statusImage.setImageDrawable(AssaySheetDetailInfoFragment.this.getResources()
								.getDrawable(R.drawable.down_arrow));
					}
				}

				TextView range = (TextView) convertView
						.findViewById(R.id.assaysheet_item_range);
				range.setText(infoData.getItemRange());

				TextView unit = (TextView) convertView
						.findViewById(R.id.assaysheet_item_unit);
				unit.setText(infoData.getItemUnit());
			}
			return convertView;
		}

	}
}
