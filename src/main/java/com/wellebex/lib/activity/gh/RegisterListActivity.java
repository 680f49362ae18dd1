/*
 * Lists the user's registration records. Each onResume sends a list request, and on success
 * request() parses the "items" array into RegisterData, installs a RegisterAdapter and attaches
 * the row listeners. A tap opens RegisterDetailActivity2 with the record JSON plus "hid", and
 * gives it a cancel caption only for status 1. A long press asks for confirmation, sends a delete
 * request and removes the row when it succeeds. Because the list is fetched on every resume,
 * changes made on the detail screen show up on return. renderContentView must set listView before
 * the first response arrives.
 */
package com.wellebex.lib.activity.gh;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.wellebex.lib.R;
import com.wellebex.medclientengine.constants.RequestConstants;
import com.wellebex.medclientengine.constants.ScheduleConstants;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.object.RegisterData;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medclientuikit.activity.BaseActivity;
import com.wellebex.medclientuikit.adapter.CustomListAdapter;
import com.wellebex.medutilities.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RegisterListActivity extends BaseActivity {
	private ListView listView;

	@Override
	public void renderContentView(Bundle savedInstanceState, JSONObject data) {
		addMainView(R.layout.activity_reg_list);
		listView = (ListView) findViewById(R.id.reg_list_listview);
	}

	/**
	 * Any exception while parsing or binding is caught below and printed, leaving the list as it
	 * was.
	 */
	public void request(JSONObject data) {
		try {
			List<RegisterData> listData = new ArrayList<>();
			// 获取资源元素列表
			JSONArray jsonArray = JsonUtils.getJsonArray(data, "items");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
				RegisterData reg = new RegisterData(jsonObject);
				listData.add(reg);
			}

			// The adapter is set before the empty check, so an empty response still clears rows
			// shown earlier; in that case only a message is shown and no listeners are attached.
			listView.setAdapter(new RegisterAdapter(this, listData));
			if (listData != null && listData.size() == 0) {
				MessageUtils.showMessage(this, "没有预约记录！");
				return;
			}


			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					RegisterAdapter regAdapter = (RegisterAdapter) parent.getAdapter();
					RegisterData regData = (RegisterData) regAdapter.getItem(position);
					// Null leaves the detail screen's right action caption unset; only status 1,
					// shown there as reserved, gets the cancel caption.
					String reigitTitle = null;
					if (regData.getStatus() == 1) {
						reigitTitle = "取消预约";
					}
					JSONObject json = regData.toJson();
					// The hospital id is added so the detail screen can include it in its own
					// cancellation request.
					JsonUtils.put(json, "hid", regData.getHospId());
					openActivity(makeStyle(RegisterDetailActivity2.class, mModuleType, "预约记录", "back", "返回", null, reigitTitle), json.toString());
				}
			});
			listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
					final RegisterAdapter regAdapter = (RegisterAdapter) parent.getAdapter();
					final RegisterData regData = (RegisterData) regAdapter.getItem(position);

					AlertDialog.Builder builder = new AlertDialog.Builder(RegisterListActivity.this);
					builder.setMessage("是否要取消预约？");
					builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								JSONObject jsonReq = new JSONObject();
								jsonReq.put("request_type", RequestConstants.REQUEST_MY_REG_DEL);
								// Here the entity is only the record JSON, without the "hid" that
								// the tap path adds.
								jsonReq.put("request_entity", regData.toJson());

								CloudUtils.sendRequests(RegisterListActivity.this, true, jsonReq, new JsonResultHandler() {
									@Override
									protected void onSuccess(int statusCode, JSONObject json) {
										// Removes the row by the position captured at the long
										// press, then refreshes the list view.
										regAdapter.delItem(position);
										regAdapter.notifyDataSetChanged();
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
					builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});
					builder.show();

					// Returning true consumes the long press, so the item click listener does not
					// also fire.
					return true;
				}
			});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		try {
			JSONObject jsonReq = new JSONObject();
			jsonReq.put("request_type", RequestConstants.REQUEST_MY_REG_LIST);
			CloudUtils.sendRequests(this, true, jsonReq, new JsonResultHandler() {
				@Override
				protected void onSuccess(int statusCode, JSONObject data) {
					request(data);
				}

				@Override
				protected void onFailure(int statusCode, JSONObject json) {
					MessageUtils.showMessage(RegisterListActivity.this, JsonUtils.getStr(json, "msg"));
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}


	}

	/**
	 * Row adapter over the parsed records; delItem lets the delete callback drop a row locally
	 * without fetching the list again.
	 */
	public class RegisterAdapter extends CustomListAdapter<RegisterData> {

		public RegisterAdapter(Context context, List<RegisterData> itemList) {
			super(context, itemList);
		}

		public void delItem(int position) {
			if (mData != null) {
				mData.remove(position);
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// An existing row view is reused, and both text views are rewritten every time so no
			// old values remain.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_reg_list, null);
			}
			TextView textCredence = (TextView) convertView.findViewById(R.id.item_reg_list_credence);
			TextView textTime = (TextView) convertView.findViewById(R.id.item_reg_list_time);
			RegisterData regData = (RegisterData) getItem(position);
			textCredence.setText("预约凭证：" + (regData.getPassword() == null ? "" : regData.getPassword()));

			// Unlike the detail screens, the row always builds its time text from date, day and
			// shift and never uses the record's explicit time.
			String strTime = "就诊时间：" + regData.getDate() + " " + regData.getDay() + " ";
			switch (regData.getShift()) {
				case ScheduleConstants.SCHEDULE_SHIFT_UP:
					strTime += "上午";
					break;
				case ScheduleConstants.SCHEDULE_SHIFT_DOWN:
					strTime += "下午";
					break;
			}
			textTime.setText(strTime);

			return convertView;
		}
	}
}
