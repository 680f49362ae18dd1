/*
 * Patient form for the fee queries. fillData reads the freeType, sets the card hint and pre-fills
 * the fields from the last saved patient. loadData saves the entries and opens FreeDetailActivity
 * with the query.
 */
package com.wellebex.lib.activity.free;

import com.wellebex.lib.activity.common.ValiCardActivity;
import com.wellebex.medclientengine.app.AppConfig;
import com.wellebex.medutilities.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class FreeValiCardActivity extends ValiCardActivity {

	private int freeType;

	@Override
	protected void fillData(JSONObject json) {
		freeType = JsonUtils.getInt(json, "freeType");
		// Types 1 and 3 ask for an outpatient card number, and types 2 and 4 ask for an inpatient
		// number.
		if (freeType == 1 || freeType == 3) {
			userCard.setHint("就诊卡号");
		}
		if (freeType == 2 || freeType == 4) {
			userCard.setHint("住院号");
		}
		String info = AppConfig.getLastPatient(this);
		try {
			if (!info.isEmpty()) {
				JSONObject p_json = new JSONObject(info);
				userName.setText(JsonUtils.getStr(p_json, "name"));
				String fee = AppConfig.getLastFeePatient(this);
				// The card is stored apart from the other patient data; if nothing is stored, the
				// field is cleared.
				userCard.setText(fee.isEmpty() ? "" : JsonUtils.getStr(new JSONObject(fee), "card"));
				idCard.setText(JsonUtils.getStr(p_json, "ID"));
				phone.setText(JsonUtils.getStr(p_json, "phone"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void coustomView() {

	}

	@Override
	protected void loadData() {
		System.out.println(freeType);
		// Name, ID and phone must be non-empty, and the card may be empty. If any required field
		// is missing, nothing happens.
		if (!userName.getText().toString().isEmpty()
				&& !idCard.getText().toString().isEmpty()
				&& !phone.getText().toString().isEmpty()) {

			AppConfig.setLastPatient(this, userName.getText().toString(), idCard
					.getText().toString(), phone.getText().toString());
			AppConfig.setLastFeePatient(this, userName.getText().toString(), userCard.getText().toString());
			JSONObject json = new JSONObject();
			// FreeDetailActivity builds its URL from n, ic, m and freeType; c is sent as well.
			JsonUtils.put(json, "n", userName.getText().toString());
			JsonUtils.put(json, "c", userCard.getText().toString());
			JsonUtils.put(json, "ic", idCard.getText().toString());
			JsonUtils.put(json, "m", phone.getText().toString());
			JsonUtils.put(json, "freeType", freeType);
			openActivity(makeStyle(FreeDetailActivity.class, 17, "查询结果", "back",
					"返回", null, null), json.toString());

		}
	}

}
