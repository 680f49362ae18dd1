/*
 * Looks up a patient's queue numbers and lets each listed number's call reminder be switched on or
 * off. The name, ID number and phone fields are pre-filled from the last patient saved by
 * AppConfig. loadData checks the three fields, saves them as the last patient, and on a successful
 * reply fills the list with a fresh adapter. Each row's checkbox calls setRemind, which uses the
 * name and ID number stored by the last successful query. When that request succeeds, setRemind
 * updates the row's data and saved alert setting, then refreshes the list.
 */
package com.wellebex.lib.activity.cellsystem;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.wellebex.lib.R;
import com.wellebex.lib.activity.common.ValiCardActivity;
import com.wellebex.medclientengine.app.AppConfig;
import com.wellebex.medclientengine.constants.RequestConstants;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.object.MyCellListData;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medclientuikit.adapter.CustomListAdapter;
import com.wellebex.medutilities.JsonUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 就诊叫号：按姓名、身份证号和手机号查询患者的排队号（3585），并可为每个排队号开关叫号提醒
 * （开 3586，关 3587）；提醒方式存入 AppConfig.setRmdAlert，叫号推送到达时 AlertReceiver 按它振动和响铃。
 */
public class CellSystemEnterValiCardActivity extends ValiCardActivity {

	/**
	 * Gets a new adapter on each successful query, so the previous list is replaced, not merged.
	 */
	private ListView mCellList;
	/** 当前列表所属患者的姓名和身份证号，开关提醒时一并发送 */
	private String mName;
	/**
	 * Set only in a query's success callback, so edits to the fields after that query do not reach
	 * setRemind until the next successful query.
	 */
	private String mIdCard;

	@Override
	protected void fillData(JSONObject json) {
		// The json argument is not read; the fields come only from the stored last patient, and a
		// stored value that is not valid JSON is printed and leaves the fields as they are.
		String info = AppConfig.getLastPatient(this);
		try {
			if (!info.isEmpty()) {
				JSONObject p_json = new JSONObject(info);
				userName.setText(JsonUtils.getStr(p_json, "name"));
				idCard.setText(JsonUtils.getStr(p_json, "ID"));
				phone.setText(JsonUtils.getStr(p_json, "phone"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void coustomView() {
		// 排队查询不用卡号
		userCard.setVisibility(View.GONE);
		// Rows are bound by CellListAdapter, which is set on this list after each query.
		mCellList = (ListView) findViewById(R.id.cell_list);
	}

	@Override
	protected void loadData() {
		final String name = userName.getText().toString();
		final String ic = idCard.getText().toString();
		String m = phone.getText().toString();
		// Any empty field ends the query with no request and no message.
		if (name.isEmpty() || ic.isEmpty() || m.isEmpty()) {
			return;
		}
		// Saved before the request is sent, so a query that then fails is still offered next time.
		AppConfig.setLastPatient(this, name, ic, m);
		JSONObject entity = new JSONObject();
		JsonUtils.put(entity, "n", name);
		JsonUtils.put(entity, "ic", ic);
		JsonUtils.put(entity, "m", m);
		JSONObject jsonReq = new JSONObject();
		JsonUtils.put(jsonReq, "request_type", RequestConstants.REQUEST_QUEUE_LIST);
		JsonUtils.put(jsonReq, "request_entity", entity);
		CloudUtils.sendRequests(this, true, jsonReq, new JsonResultHandler() {
			@Override
			protected void onSuccess(int statusCode, JSONObject json) {
				mName = name;
				mIdCard = ic;
				List<MyCellListData> cells = MyCellListData.parseMyCellListData(json);
				mCellList.setAdapter(new CellListAdapter(CellSystemEnterValiCardActivity.this, cells));
				// An empty list is still set, clearing old rows, and the server's "msg" explains
				// why there are none.
				if (cells.isEmpty()) {
					MessageUtils.showMessage(mThis, JsonUtils.getStr(json, "msg"));
				}
			}

			@Override
			protected void onFailure(int statusCode, JSONObject json) {
				MessageUtils.showMessage(mThis, JsonUtils.getStr(json, "msg"));
			}
		});
	}

	/**
	 * 开（3586）或关（3587）一个排队号的叫号提醒，在自己的号被叫到时提醒；成功后保存提醒方式，
	 * 失败时列表恢复原状。
	 */
	private void setRemind(final MyCellListData cell, final boolean on, final CellListAdapter adapter) {
		JSONObject entity = new JSONObject();
		JsonUtils.put(entity, "ic", mIdCard);
		JsonUtils.put(entity, "n", mName);
		JsonUtils.put(entity, "queueId", cell.getQueueId());
		JsonUtils.put(entity, "num", cell.getNumber());
		JSONObject jsonReq = new JSONObject();
		// The request type depends only on the new checkbox state: 3586 when it was ticked, 3587
		// when it was cleared.
		JsonUtils.put(jsonReq, "request_type", on ? 3586 : 3587);
		JsonUtils.put(jsonReq, "request_entity", entity);
		CloudUtils.sendRequests(this, true, jsonReq, new JsonResultHandler() {
			@Override
			protected void onSuccess(int statusCode, JSONObject json) {
				cell.setIsClock(on ? 1 : 0);
				// The reminder number is the row's own number while the reminder is on, and 0
				// after it is turned off.
				cell.setRmindNumber(on ? cell.getNumber() : 0);
				// Keyed by the queue id as a string; both flags get the same value, so turning the
				// reminder on sets both and turning it off clears both.
				AppConfig.setRmdAlert(mThis, String.valueOf(cell.getQueueId()), on, on);
				adapter.notifyDataSetChanged();
			}

			@Override
			protected void onFailure(int statusCode, JSONObject json) {
				// The cell's data was not changed, so rebinding sets the checkbox back from
				// getIsClock.
				adapter.notifyDataSetChanged();
				MessageUtils.showMessage(mThis, JsonUtils.getStr(json, "msg"));
			}
		});
	}

	private class CellListAdapter extends CustomListAdapter<MyCellListData> {

		public CellListAdapter(Context context, List<MyCellListData> list) {
			super(context, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_cell_list, null);
			}
			final MyCellListData cell = getItem(position);
			((TextView) convertView.findViewById(R.id.cell_dep)).setText(cell.getDep());
			((TextView) convertView.findViewById(R.id.cell_name)).setText(cell.getCurName());
			((TextView) convertView.findViewById(R.id.cell_number)).setText("我的号：" + cell.getNumber());
			((TextView) convertView.findViewById(R.id.cell_current)).setText("正在叫号：" + cell.getCurNnumber());
			CheckBox remind = (CheckBox) convertView.findViewById(R.id.cell_remind);
			// 先去掉监听再按数据设置勾选，免得复用的行触发请求
			remind.setOnCheckedChangeListener(null);
			remind.setChecked(cell.getIsClock() == 1);
			remind.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// The checkbox already shows the new state here; the cell's data changes only
					// after the server accepts the request.
					setRemind(cell, isChecked, CellListAdapter.this);
				}
			});
			return convertView;
		}
	}
}
