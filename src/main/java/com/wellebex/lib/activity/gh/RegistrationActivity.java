/*
 * Books a doctor's appointment: it reads a schedule and hospital from the JSON passed to fillData,
 * shows the date, time slot and queue number in a one-row table, and loads the user's patients
 * into a spinner through a second request. Clicking the time-slot cell opens a grid popup of
 * slots; picking one stores mCurIndex and redraws the table. The confirm button sends the chosen
 * slot and patient and, on success, opens the result screen. fillData uses mTable and mSpinner, so
 * initView must have run before it.
 */
package com.wellebex.lib.activity.gh;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.wellebex.lib.R;
import com.wellebex.lib.activity.patient.AddPatientActivity;
import com.wellebex.lib.adapter.TableAdapter;
import com.wellebex.lib.fragment.TableFragment;
import com.wellebex.lib.util.TypedAdapter;
import com.wellebex.medclientengine.constants.RequestConstants;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.object.PatientData;
import com.wellebex.medclientengine.object.ScheduleData;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medutilities.BaseUtil;
import com.wellebex.medutilities.JsonUtils;
import com.wellebex.medutilities.LogUtils;
import com.wellebex.medutilities.PixValue;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RegistrationActivity extends RegDoctorBaseActivity {

	/**
	 * Hospital id read in fillData, sent with the booking and added to the success response.
	 */
	private String hospId;
	private PopupWindow mPop;
	private Spinner mSpinner;
	private PatientData mPatient;
	/**
	 * Chosen time slot; null until the user picks one in the popup, and onClick refuses to book
	 * while it is null.
	 */
	private ScheduleData.Index mCurIndex;
	private ArrayAdapter<PatientData> patientAdapter;
	private ScheduleData shData;

	/**
	 * Fills the table from the schedule right away, but the spinner is only filled once the
	 * patient-list request succeeds; on failure the server's "msg" is shown and the spinner keeps
	 * no adapter.
	 */
	@Override
	protected void fillData(JSONObject json) {
		hospId = JsonUtils.getStr(json, "hid");
		JSONObject data = JsonUtils.getJson(json, "doc");
		if (data != null)
			setDoctorTitle(data);
		shData = ScheduleData.parseScheduleData2(json);
		mTable.setTableAdapter(getTableAdapter(shData));

		try {
			JSONObject jsonReq = new JSONObject();
			jsonReq.put("request_type", RequestConstants.REQUEST_MY_PATIENT_LIST);
			CloudUtils.sendRequests(this, true, jsonReq, new JsonResultHandler() {
				
				@Override
				protected void onFailure(int statusCode, JSONObject json) {
					MessageUtils.showMessage(mThis, JsonUtils.getStr(json, "msg"));
				}
				
				@Override
				protected void onSuccess(int statusCode, JSONObject json) {
					JSONArray jsonArray = JsonUtils.getJsonArray(json, "items");
					initSpinner(jsonArray);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Also creates mPop and its slot grid and sets the cell listener on mTable, so calling it
	 * again replaces the popup and the listener.
	 */
	TableAdapter getTableAdapter(final ScheduleData sd) {
		int border = Math.round(PixValue.dip.valueOf(1));
		final GridView popContent = new GridView(mThis);
		mPop = new PopupWindow(popContent, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popContent.setNumColumns(3);
		popContent.setPadding(border, border, border, border);
		popContent.setHorizontalSpacing(border);
		popContent.setVerticalSpacing(border);
		popContent.setCacheColorHint(Color.TRANSPARENT);
		popContent.setSelector(new ColorDrawable());
		popContent.setBackgroundColor(0x33000000);
		// Only enabled cells can be clicked here, so taken slots and padding cells never reach
		// this cast.
		popContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mCurIndex = (ScheduleData.Index) parent.getItemAtPosition(position);
				mTable.invalidate(4);
				mTable.invalidate(5);
				mPop.dismiss();
			}
		});
		mPop.setBackgroundDrawable(new ColorDrawable(Color.WHITE));

		mTable.setOnCellClickListener(new TableFragment.OnCellClickListener() {

			@Override
			public void onCellClick(View v, int row, int column) {
				// Every enabled cell opens the popup, but isCellEnable below enables only column
				// 1, the time slot.
				mPop.showAsDropDown(mTable.getView(), 0, -1);
			}
		});

		popContent.setAdapter(new TypedAdapter<ScheduleData.Index>(sd.getIndies()) {

			@Override
			protected int getType(int position) {
				return 0;
			}

			@Override
			protected int getTypeCount() {
				return 1;
			}

			@Override
			protected View getTypedView(int position, int type, ViewGroup parent) {
				TextView tv = (TextView) getLayoutInflater().inflate(R.layout.grid_item, parent, false);
				tv.setTextSize(16);
				tv.setGravity(Gravity.CENTER);
				tv.setPadding(10, 10, 10, 10);
				return tv;
			}

			@Override
			protected void getTypedViewValue(ViewGroup parent, View typedView, int position, int type) {
				TextView tv = (TextView) typedView;
				ScheduleData.Index item = getItem(position);
				if (item != null) {
					tv.setText(item.time);
					// A slot someone has already taken is shown disabled rather than hidden.
					tv.setEnabled(!item.hasTaken);
				} else {
					// Padding cells past the real slots return a null item and are drawn as blank
					// white cells.
					tv.setBackgroundColor(Color.WHITE);
					tv.setText(null);
				}
			}

			@Override
			public int getCount() {
				// Rounds up to a whole number of rows, e.g. 7 slots in 3 columns give (7/3+1)*3 =
				// 9 cells, the last two being blank.
				int count = super.getCount();
				int column = popContent.getNumColumns();
				// pad with empty cells up to a full last row
				if (count % column != 0)
					count = (count / column + 1) * column;
				return count;
			}

			@Override
			public boolean isEnabled(int position) {
				ScheduleData.Index i = getItem(position);
				return i != null && !i.hasTaken;
			}
		});
		return new TableAdapter() {
			String[] title = new String[] { "日期", "时段", "排号" };

			@Override
			public int getColumnHighlight(int column) {
				return 0;
			}

			@Override
			public int getColumns() {
				return title.length;
			}

			@Override
			public int getRowHighlight(int row) {
				// Row -1 gets the breakline colour; every other row gets 0.
				return row == -1 ? getResources().getColor(R.color.mui_module_breakline) : 0;
			}

			@Override
			public int getRows() {
				return 1;
			}

			@Override
			public CharSequence getTitle(int column) {
				return column >= 0 && column < getColumns() ? title[column] : null;
			}

			@Override
			public CharSequence getValue(int row, int column) {
				CharSequence source = null;
				switch (column) {
				case 0:
					// Drops the first five characters of the date and appends the day after a
					// space; the bold span below covers only the text before that space.
					source = sd.getDate().substring(5) + ' ' + sd.getDay();
					SpannableString s = new SpannableString(source);
					s.setSpan(new StyleSpan(Typeface.BOLD), 0, source.toString().indexOf(' '), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					source = s;
					break;
				case 1:
					// Before a slot is chosen, the slot cell shows a prompt and the number cell is
					// left null.
					source = mCurIndex == null ? "选择时段" : mCurIndex.time;
					break;
				default:
					if (mCurIndex != null) {
						source = "第" + mCurIndex.getIndex() + "号";
					}
					break;
				}
				// Every non-null value is drawn at 80% of the normal text size.
				if (source != null) {
					SpannableString span = new SpannableString(source);
					span.setSpan(new RelativeSizeSpan(0.8f), 0, source.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					source = span;
				}

				return source;
			}

			@Override
			public boolean isCellEnable(int row, int column) {
				return column == 1;
			}
		};
	}

	/**
	 * Reads the spinner's "mPopup" field by reflection and calls its dismiss method.
	 */
	void hidePop() {
		// dismiss the spinner's internal popup via reflection
		Object obj = BaseUtil.getFieldValue(mSpinner, "mPopup");
		BaseUtil.involkeMethod(obj, "dismiss", null);
	}

	private void initSpinner(JSONArray jsonArray) {
		List<PatientData> data = new ArrayList<PatientData>();
		// An empty or missing list still sets up the spinner, leaving only the prompt row and the
		// add button.
		if (jsonArray != null && jsonArray.length() != 0)
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
				PatientData ptData = new PatientData(jsonObject);
				data.add(ptData);
			}
		else
			MessageUtils.showMessage(mThis, "没有患者记录！");

		mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			// Picking the prompt row or the add button yields null from getItem, which clears
			// mPatient.
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				mPatient = (PatientData) parent.getItemAtPosition(position);
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// Positions are shifted by one: with 3 patients, getCount is 5, rows 1 to 3 map to list
		// items 0 to 2, and row 4 is the add button.
		mSpinner.setAdapter(patientAdapter = new ArrayAdapter<PatientData>(this, 0, data) {
			// first row is a placeholder prompt, last row is the add button
			public int getCount() {
				return super.getCount() + 2;
			}

			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				TextView text;
				// The add button is the last row, so it stays last as patients are added to the
				// list.
				if (position == getCount() - 1) {
					text = (TextView) getLayoutInflater().inflate(R.layout.spinner_btn_item, parent, false);
					text.setText("添加");
				} else {
					text = (TextView) convertView;
					if (convertView == text) {
						text = (TextView) getLayoutInflater().inflate(R.layout.grid_item, parent, false);
						text.setPadding((int) PixValue.dip.valueOf(8), 0, 0, 0);
					}
					if (position == 0)
						text.setText("选择患者");
					else
						text.setText(getItem(position).getName());
				}
				return text;
			};

			public PatientData getItem(int position) {
				// Returns null for the prompt row and the button row, which isEnabled below uses
				// to keep them from being selected.
				return position > 0 && position < getCount() - 1 ? super.getItem(position - 1) : null;
			};

			public View getView(int position, View convertView, ViewGroup parent) {
				// The closed spinner is drawn with the same views as its dropdown.
				return getDropDownView(position, convertView, parent);
			};

			public boolean isEnabled(int position) {
				return getItem(position) != null;
			};

		});
	}

	@Override
	protected void initView() {
		addMainView(R.layout.go_reg);
		mTable = (TableFragment) getSupportFragmentManager().findFragmentById(R.id.date_frag_detail);
		// Must run before fillData, which uses mTable and mSpinner.
		mTable.setBorderStyle(1, 0);
		mTable.setCellTextStyle(R.drawable.cell_bg, Color.WHITE);
		mSpinner = (Spinner) findViewById(R.id.spinner_choose_patient);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 matches the add-patient screen opened from onClick; the new patient goes
		// to the end of the list, just above the add button.
		if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
			PatientData patient = (PatientData) data.getSerializableExtra("data");
			patientAdapter.add(patient);
		}
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		// Checks the slot before the patient, so only the first missing choice is reported.
		if (viewId == R.id.btn_ensure_reg)
			if (mCurIndex == null)
				MessageUtils.showMessage(this, "请选择时段");
			else if (mPatient == null)
				MessageUtils.showMessage(this, "请选择患者");
			else
				try {
					JSONObject jsonReq = new JSONObject();
					JSONObject jsonEntity = new JSONObject();
					// Books the schedule id and date with the queue number of the chosen slot.
					JSONObject jsonExpect = new JSONObject();
					jsonExpect.put("id", shData.getID());
					jsonExpect.put("date", shData.getDate());
					jsonExpect.put("index", mCurIndex.getIndex());
					jsonEntity.put("hid", hospId);
					jsonEntity.put("expect", jsonExpect);
					jsonEntity.put("patient", mPatient.toJson());
					jsonReq.put("request_type", RequestConstants.REQUEST_MY_REG);
					jsonReq.put("request_entity", jsonEntity);
					CloudUtils.sendRequests(mThis, true, jsonReq, new JsonResultHandler() {

						@Override
						protected void onFailure(int statusCode, JSONObject json) {
							String str = JsonUtils.getStr(json, "msg");
							LogUtils.logInfo("", str);
							MessageUtils.showMessage(mThis, str != null ? str : "预约失败！");
						}

						@Override
						protected void onSuccess(int statusCode, JSONObject json) {
							// Adds the hospital id to the server's response before passing the
							// whole response as a string to the result screen.
							JsonUtils.put(json, "hid", hospId);
							openActivity(makeStyle(RegResActivity.class, 0, "预约成功", "back", "返回", null, null), json.toString());
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					MessageUtils.showMessage(mThis, "预约失败！");
				}
		else if (viewId == R.id.btn)
			openActivityForResult(1, makeStyle(AddPatientActivity.class, 0, "添加患者", "back", "返回", null, "添加"), null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On the first pre-draw, sizes the slot popup to the width of the date area; this listener
		// removes itself, so the width is set only once, and only if mPop already exists by then.
		final View v = findViewById(R.id.date_frag);
		v.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				if (mPop != null)
					mPop.setWidth(v.getWidth());
				v.getViewTreeObserver().removeOnPreDrawListener(this);
				return false;
			}
		});
	}

}
