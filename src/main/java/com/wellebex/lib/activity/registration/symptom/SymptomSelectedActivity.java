/*
 * Lists the symptoms chosen so far, read from the "items" array of the JSON string received under
 * "data". Each row's delete icon sends a delete request for that symptom, and the row is removed
 * from the adapter and the list refreshed only after the request succeeds. The sickness button
 * requests the sickness list and opens SicknessListActivity with the reply; that screen gets a
 * right button label only when AppConfig reports the delete-record flag. The right button returns
 * to the activity reached through the symptom_home intent action.
 */
package com.wellebex.lib.activity.registration.symptom;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.wellebex.lib.R;
import com.wellebex.medclientengine.app.AppConfig;
import com.wellebex.medclientengine.constants.RequestConstants;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.object.SymptomData;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientuikit.activity.BaseActivity;
import com.wellebex.medclientuikit.adapter.CustomListAdapter;
import com.wellebex.medclientuikit.listener.OnClickEffectiveListener;
import com.wellebex.medutilities.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SymptomSelectedActivity extends BaseActivity {

	private ListView listView;
	private Button btnSickness;

	@Override
	protected void clickRightButton(View view) {
		// The target is addressed by an action string from resources; with
		// FLAG_ACTIVITY_CLEAR_TOP, if that activity is already in the task, the activities above
		// it are finished instead of a new copy being stacked.
		Intent intentHome = new Intent(getResources().getString(R.string.symptom_home));
		intentHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intentHome);
	}

	@Override
	public void renderContentView(Bundle savedInstanceState, JSONObject data) {
		addMainView(R.layout.activity_symptom_selected);

		listView = (ListView) findViewById(R.id.symptom_selected_list);
		btnSickness = (Button) findViewById(R.id.symptom_selected_sickness_button);
		btnSickness.setOnClickListener(new OnClickEffectiveListener() {
			@Override
			public void onClickEffective(View view) {
				showSicknessList();
			}
		});

		// If parsing fails the error is only logged and no adapter is set.
		try {
			String strData = JsonUtils.getStr(data, "data");
			JSONObject dataObject = new JSONObject(strData);

			JSONArray array = JsonUtils.getJsonArray(dataObject, "items");

			ArrayList<SymptomData> listData = new ArrayList<SymptomData>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				SymptomData syData = new SymptomData(object);
				listData.add(syData);
			}

			listView.setAdapter(new SymptomSelectedAdapter(mThis, listData));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each row shows a symptom name and a delete icon.
	 */
	private class SymptomSelectedAdapter extends CustomListAdapter<SymptomData> {

		public SymptomSelectedAdapter(Context context, List<SymptomData> data) {
			super(context, data);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_symptom_selected, null);
			}

			TextView txtName = (TextView) convertView.findViewById(R.id.item_symptom_selected_name_text);
			ImageView imgDelete = (ImageView) convertView.findViewById(R.id.item_symptom_selected_delete_image);
			// The listener is rebound on every getView, so a recycled row deletes the item at its
			// current position.
			imgDelete.setOnClickListener(new OnClickEffectiveListener() {
				@Override
				public void onClickEffective(View v) {
					SymptomData syData = (SymptomData) getItem(position);
					deleteSymptom(syData);
				}
			});

			SymptomData syData = (SymptomData) getItem(position);
			if (syData != null) {
				txtName.setText(syData.name);
			}

			return convertView;
		}

		/**
		 * Removes the item from mData only; the caller must then call notifyDataSetChanged for the
		 * ListView to redraw, as deleteSymptom does.
		 */
		public void removeItem(SymptomData syData) {
			mData.remove(syData);
		}
	}

	/**
	 * The request entity is the symptom's own JSON from toJson; the local list changes only on
	 * success, so a failed delete leaves the row visible.
	 */
	private void deleteSymptom(final SymptomData syData) {
		try {
			JSONObject jsonReq = new JSONObject();
			jsonReq.put("request_type", RequestConstants.REQUEST_DIAG_SYMPTOM_DELETE);
			jsonReq.put("request_entity", syData.toJson());

			CloudUtils.sendRequests(mThis, true, jsonReq, new JsonResultHandler() {
				@Override
				protected void onSuccess(int state, JSONObject data) {

					// The adapter is fetched at reply time, not captured, so the item is removed
					// from whatever adapter the list holds when the reply arrives.
					SymptomSelectedAdapter adapter = (SymptomSelectedAdapter) listView.getAdapter();
					adapter.removeItem(syData);
					adapter.notifyDataSetChanged();
				}

				@Override
				protected void onFailure(int state, JSONObject data) {
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * This request carries only the request type and no entity.
	 */
	private void showSicknessList() {
		try {
			JSONObject jsonReq = new JSONObject();
			jsonReq.put("request_type", RequestConstants.REQUEST_DIAG_SICKNESS_LIST);

			CloudUtils.sendRequests(mThis, true, jsonReq, new JsonResultHandler() {
				@Override
				protected void onSuccess(int state, JSONObject data) {

					// The flag only decides whether the sickness screen gets the "重新选择" right
					// button; both branches pass the same title and reply.
					Boolean isDeleteQuestionRecord = AppConfig.isDeleteRegistrationRecordQuestion(SymptomSelectedActivity.this);
					if (isDeleteQuestionRecord) {
						openActivity(makeStyle(SicknessListActivity.class, mModuleType, "疾病", "back", "返回", null, "重新选择"), data.toString());
					} else {
						openActivity(makeStyle(SicknessListActivity.class, mModuleType, "疾病", "back", "返回", null, null), data.toString());
					}

				}

				// Failures are ignored and the user stays on this screen.
				@Override
				protected void onFailure(int state, JSONObject data) {
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
