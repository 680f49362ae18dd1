/*
 * Shows one diagnostic question at a time and walks the user through the series. renderContentView
 * parses the JSON string under "data" and passes it to showQuestion, which sets the progress
 * title, stores the symptom id and question token, and fills the list with checkable answer items.
 * The next button runs getNextQuestion, which sends the ids of the checked items together with
 * that stored id and token. Depending on the reply's "kind", the same screen is redrawn with the
 * next question or SymptomSelectedActivity is opened with the reply, so showQuestion must have run
 * before any answer is sent.
 */
package com.wellebex.lib.activity.registration.symptom;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.wellebex.lib.R;
import com.wellebex.medclientengine.constants.RequestConstants;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.object.SymptomData;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.ReauestCommonUtils;
import com.wellebex.medclientuikit.activity.BaseActivity;
import com.wellebex.medclientuikit.adapter.CustomListAdapter;
import com.wellebex.medclientuikit.listener.OnClickEffectiveListener;
import com.wellebex.medutilities.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SymptomQuestionActivity extends BaseActivity {

	private TextView txtTitle;
	private ListView listView;
	private Button btnNext;

	/**
	 * Set by showQuestion and echoed back unchanged in getNextQuestion's request entity; both are
	 * null until a question has been shown.
	 */
	private String symptomId;
	private String questionToken;

	@Override
	public void renderContentView(Bundle savedInstanceState, JSONObject data) {
		addMainView(R.layout.activity_symptom_question);

		txtTitle = (TextView) findViewById(R.id.symptom_question_title_text);
		listView = (ListView) findViewById(R.id.symptom_question_list);
		btnNext = (Button) findViewById(R.id.symptom_question_next_button);
		btnNext.setOnClickListener(new OnClickEffectiveListener() {
			@Override
			public void onClickEffective(View view) {
				getNextQuestion();
			}
		});

		// The question payload arrives as a JSON string under "data", not as a nested object; if
		// parsing fails the error is only logged and the list stays empty.
		try {
			String strData = JsonUtils.getStr(data, "data");
			JSONObject dataObject = new JSONObject(strData);
			showQuestion(dataObject);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void clickRightButton(View view) {
		ReauestCommonUtils.DeleteRegistrationRecordQuestion(this);
	}

	private void showQuestion(JSONObject data) {
		try {

			int curr = JsonUtils.getInt(data, "curr");
			int total = JsonUtils.getInt(data, "total");

			// For example curr 3 and total 5 give the title "问题3/5".
			setTitle("问题" + curr + "/" + total);

			// When curr equals total the button label changes to "继续"; nothing in this class sets
			// it back.
			if (curr == total) {
				btnNext.setText("继续");
			}

			JSONObject symptomObject = JsonUtils.getJson(data, "symptom");
			symptomId = JsonUtils.getStr(symptomObject, "id");

			questionToken = JsonUtils.getStr(data, "questionToken");

			txtTitle.setText(JsonUtils.getStr(data, "title"));

			JSONArray array = JsonUtils.getJsonArray(data, "items");

			// A new adapter is built for each question, so check states from the previous question
			// are not carried over.
			ArrayList<SymptomData> listData = new ArrayList<SymptomData>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				SymptomData syData = new SymptomData(object);
				listData.add(syData);
			}
			listView.setAdapter(new SymptomQuestionAdapter(mThis, listData));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each row shows a name and a checkbox; the check state lives in SymptomData.bSelect, so it
	 * survives row recycling and is what getNextQuestion reads.
	 */
	private class SymptomQuestionAdapter extends CustomListAdapter<SymptomData> {
		public SymptomQuestionAdapter(Context context, List<SymptomData> data) {
			super(context, data);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_symptom_question, null);
			}

			TextView txtName = (TextView) convertView.findViewById(R.id.item_symptom_question_name_text);
			CheckBox chkSelect = (CheckBox) convertView.findViewById(R.id.item_symptom_question_select_check);
			// The listener is replaced before setChecked below, so the write-back that setChecked
			// triggers on a recycled row lands on this row's own item, not on the item the row
			// showed before.
			chkSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton view, boolean bSelect) {
					// The item is looked up at click time through the captured position.
					SymptomData syData = (SymptomData) getItem(position);
					syData.bSelect = bSelect;
				}
			});

			SymptomData syData = (SymptomData) getItem(position);
			if (syData != null) {
				txtName.setText(syData.name);
				chkSelect.setChecked(syData.bSelect);
			}

			return convertView;
		}
	}

	/**
	 * Builds the answer from the current adapter: with items A (checked), B and C (checked),
	 * "items" becomes [A.ID, C.ID]; with nothing checked it is an empty array.
	 */
	private void getNextQuestion() {
		try {

			SymptomQuestionAdapter adapter = (SymptomQuestionAdapter) listView.getAdapter();

			JSONObject jsonReq = new JSONObject();
			JSONObject jsonEntity = new JSONObject();
			JSONArray jArray = new JSONArray();

			for (int i = 0; i < adapter.getCount(); i++) {
				SymptomData syData = (SymptomData) adapter.getItem(i);
				if (syData.bSelect) {
					jArray.put(syData.ID);
				}
			}

			jsonEntity.put("symptomId", symptomId);
			jsonEntity.put("questionToken", questionToken);
			jsonEntity.put("items", jArray);

			// Any exception while building the request is only logged, and in that case nothing is
			// sent.
			jsonReq.put("request_type", RequestConstants.REQUEST_DIAG_SYMPTOM_ANSWER);
			jsonReq.put("request_entity", jsonEntity);

			CloudUtils.sendRequests(mThis, true, jsonReq, new JsonResultHandler() {
				@Override
				protected void onSuccess(int state, JSONObject data) {
					// A reply with a missing or empty "kind" is ignored and the current question
					// stays on screen.
					String kind = JsonUtils.getStr(data, "kind");
					if (kind == null || kind.length() == 0) {
						return;
					}

					if (kind.equals("diag#question")) {
						// The reply has the same shape as the initial payload, so the same screen
						// is reused for the next question.
						showQuestion(data);
					} else if (kind.equals("diag#selectedSymptomList")) {
						// The whole reply is passed on as a string to the selected-symptoms
						// screen, with a back button and a right button label.
						openActivity(makeStyle(SymptomSelectedActivity.class, mModuleType, "已选择的症状", "back", "返回", null, "添加"), data.toString());
					}
				}

				// Failures are ignored, so the user stays on the current question and can press
				// next again.
				@Override
				protected void onFailure(int state, JSONObject data) {
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
