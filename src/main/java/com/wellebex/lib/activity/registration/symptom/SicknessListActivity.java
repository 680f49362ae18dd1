/*
 * Lists sicknesses from the "items" array of the JSON object under "data" and opens a detail
 * screen for the one the user taps. A tap sends a sickness-detail request built from that item's
 * toJson. SicknessDetailActivity opens only when that request succeeds, with the reply passed as
 * text and the sickness name as the title. Rows whose status is 1 show a notice icon to the right
 * of the name. A parse error leaves the list without an adapter and is only printed.
 */
package com.wellebex.lib.activity.registration.symptom;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.wellebex.lib.R;
import com.wellebex.medclientengine.app.AppConfig;
import com.wellebex.medclientengine.constants.RequestConstants;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.ReauestCommonUtils;
import com.wellebex.medclientuikit.activity.BaseActivity;
import com.wellebex.medclientuikit.adapter.CustomListAdapter;
import com.wellebex.medclientuikit.utils.ToolUtils;
import com.wellebex.medutilities.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SicknessListActivity extends BaseActivity {

	/**
	 * Loaded once in renderContentView before the adapter exists, then shared by every row that
	 * shows the notice.
	 */
	private Drawable drawableNotice;
	private ListView listView;

	@Override
	public void clickRightButton(View arg0) {
		ReauestCommonUtils.DeleteRegistrationRecordQuestion(this);
	}

	@Override
	public void renderContentView(Bundle savedInstanceState, JSONObject data) {
		addMainView(R.layout.activity_sickness_list);

		listView = (ListView) findViewById(R.id.sickness_list_list);

		drawableNotice = getResources().getDrawable(
				R.drawable.icon_sickness_notice);

		try {
			String strData = JsonUtils.getStr(data, "data");

			JSONObject jsonData = new JSONObject(strData);
			JSONArray jsonArray = JsonUtils.getJsonArray(jsonData, "items");
			ArrayList<SicknessData> listData = new ArrayList<SicknessData>();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				SicknessData skData = new SicknessData(jsonObject);
				listData.add(skData);
			}

			listView.setAdapter(new SicknessListAdapter(mThis, listData));
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// A tap is ignored, and sends no request, when ToolUtils.isFastDoubleClick
					// returns true.
					if (!ToolUtils.isFastDoubleClick()) {
						SicknessListAdapter adapter = (SicknessListAdapter) parent
								.getAdapter();
						// The item is read from the clicked list's own adapter, so the position
						// maps directly into listData.
						SicknessData skData = (SicknessData) adapter
								.getItem(position);
						getSicknessDetail(skData);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void getSicknessDetail(final SicknessData skData) {
		try {
			// request_type selects the sickness-detail call, and request_entity carries the item's
			// id, name and status.
			JSONObject jsonReq = new JSONObject();
			jsonReq.put("request_type", RequestConstants.REQUEST_DIAG_SICKNESS_DETAIL);
			jsonReq.put("request_entity", skData.toJson());

			CloudUtils.sendRequests(mThis, true, jsonReq,
					new JsonResultHandler() {
						@Override
						protected void onSuccess(int arg0, JSONObject arg1) {
							// The config flag changes only the last makeStyle argument; the
							// target, title and payload are the same in both branches.
							Boolean enable = AppConfig
									.isDeleteRegistrationRecordQuestion(SicknessListActivity.this);
							if (enable) {
								openActivity(makeStyle(
										SicknessDetailActivity.class,
										mModuleType, skData.name, "back", "返回",
										null, "重新选择"), arg1.toString());
							} else {
								openActivity(makeStyle(
										SicknessDetailActivity.class,
										mModuleType, skData.name, "back", "返回",
										null, null), arg1.toString());
							}
						}

						// On failure nothing opens and the user stays on the list.
						@Override
						protected void onFailure(int arg0, JSONObject arg1) {
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class SicknessListAdapter extends CustomListAdapter<SicknessData> {

		public SicknessListAdapter(Context context, List<SicknessData> data) {
			super(context, data);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_symptom_list,
						null);
			}
			TextView txtName = (TextView) convertView
					.findViewById(R.id.item_symptom_list_name_text);
			SicknessData skData = (SicknessData) getItem(position);
			if (skData != null) {
				txtName.setText(skData.name);
				// The icon is set or cleared on every call, because a recycled row may still carry
				// it from an item with status 1.
				if (1 == skData.status) {
					txtName.setCompoundDrawablesWithIntrinsicBounds(null, null,
							drawableNotice, null);
				} else {
					txtName.setCompoundDrawablesWithIntrinsicBounds(null, null,
							null, null);
				}
			}
			return convertView;
		}
	}
}
