/*
 * Confirms a registration booking. fillData reads the hospital id, department and schedule from
 * the incoming JSON and installs a one-row table showing the date, the chosen time slot and the
 * queue number. It then requests the user's patient list to fill the spinner. Tapping the table
 * drops down a three-column grid popup of schedule indices, and picking one stores it in
 * mCurIndex. onClick needs both mCurIndex and mPatient set before it sends the registration
 * request and, on success, opens the result screen. The add-patient screen is opened with request
 * code 1, and onActivityResult appends the patient it returns to patientAdapter.
 */
package com.wellebex.lib.activity.gh;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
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
import com.wellebex.medclientengine.object.DepartmentData;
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
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 确认预约
 * 
 */
public class RegistrationActivity2 extends RegDoctorBaseActivity {

	/**
	 * Popup holding the time-slot grid; created in getTableAdapter, and its width is set once by
	 * the pre-draw listener in onCreate if it already exists.
	 */
	private PopupWindow mPop;

	/**
	 * Slot picked in the popup; stays null until a pick, which keeps table columns 1 and 2 on
	 * their placeholder text and blocks onClick.
	 */
	private ScheduleData.Index mCurIndex;

	private ArrayAdapter<PatientData> patientAdapter;

	private ScheduleData shData;

	private String hospId;
	
	private DepartmentData departmentData;
	
	private Spinner mSpinner;

	/**
	 * Patient chosen in the spinner; the placeholder rows map to a null item, so choosing them
	 * leaves this null.
	 */
	private PatientData mPatient;

	@Override
	protected void fillData(JSONObject json) {
		hospId = JsonUtils.getStr(json, "hid");
		JSONObject data = JsonUtils.getJson(json, "dep");
		if (data != null) {
			departmentData = new DepartmentData(data);
			setDepTitle(departmentData);
		}
		// The schedule table is built before the patient request is sent, so the table shows even
		// if that request fails.
		shData = ScheduleData.parseScheduleData2(json);

		mTable.setTableAdapter(getTableAdapter(shData));
		try {
			JSONObject jsonReq = new JSONObject();
			jsonReq.put("request_type", RequestConstants.REQUEST_MY_PATIENT_LIST);
			// The request runs asynchronously; the spinner gets its adapter and listener only in
			// onSuccess, and a failure just shows the server's msg.
			CloudUtils.sendRequests(this, true, jsonReq, new JsonResultHandler() {
				@Override
				protected void onFailure(int statusCode, JSONObject json) {
					MessageUtils.showMessage(mThis, JsonUtils.getStr(json, "msg"));
				}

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
	 * Builds the slot popup and the table adapter; both read sd and the shared mCurIndex, so a
	 * pick in the popup changes what the table's getValue returns.
	 */
	TableAdapter getTableAdapter(final ScheduleData sd) {
		// A one-dip border is used as padding and spacing, so the translucent grid background
		// shows through the gaps as lines between white cells.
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
		popContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Padding cells and taken slots report isEnabled false, so the grid does not
				// deliver clicks for them and the cast here sees only real indices.
				mCurIndex = (ScheduleData.Index) parent.getItemAtPosition(position);
				mTable.invalidate(4);
				mTable.invalidate(5);
				mPop.dismiss();
			}
		});

		mPop.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		mTable.setOnCellClickListener(new TableFragment.OnCellClickListener() {

			public void onCellClick(View v, int row, int column) {
				// The popup is anchored under the whole table view rather than under the clicked
				// cell.
				mPop.showAsDropDown(mTable.getView(), 0, -1);
			}
		});

		popContent.setAdapter(new TypedAdapter<ScheduleData.Index>(sd.getIndies()) {

			@Override
			public int getCount() {
				// Rounds the count up to whole rows so the last row is filled; e.g. 7 indices in 3
				// columns gives (7/3+1)*3 = 9, adding 2 padding cells.
				int count = super.getCount();
				int column = popContent.getNumColumns();
				if (count % column != 0) {
					count = (count / column + 1) * column;
				}
				return count;
			}

			protected int getType(int position) {
				return 0;
			}

			protected int getTypeCount() {
				return 1;
			}

			protected View getTypedView(int position, int type, ViewGroup parent) {
				TextView tv = (TextView) getLayoutInflater().inflate(R.layout.grid_item, parent, false);
				tv.setTextSize(16);
				tv.setGravity(Gravity.CENTER);
				tv.setPadding(10, 10, 10, 10);
				return tv;
			}

			protected void getTypedViewValue(ViewGroup parent, View typedView, int position, int type) {
				TextView tv = (TextView) typedView;
				ScheduleData.Index item = getItem(position);
				if (item != null) {
					tv.setText(item.time);
					// Slots already taken are shown disabled and, through isEnabled, cannot be
					// picked.
					tv.setEnabled(!item.hasTaken);
				} else {
					// Padding cells with no item are shown blank and white.
					tv.setBackgroundColor(Color.WHITE);
					tv.setText(null);
				}
			}

			@Override
			public boolean isEnabled(int position) {
				ScheduleData.Index i = getItem(position);
				return i != null && !i.hasTaken;
			}
		});

		return new TableAdapter() {

			// Three columns: date, time slot and queue number, matching the cases in getValue.
			String title[] = new String[] { "日期", "时段", "排号" };

			// Row -1 gets the breakline color; every other row has no highlight.
			public int getRowHighlight(int row) {
				return row == -1 ? getResources().getColor(R.color.mui_module_breakline) : 0;
			}

			public int getRows() {
				return 1;
			}

			public int getColumns() {
				return title.length;
			}

			public CharSequence getTitle(int column) {
				return column >= 0 && column < getColumns() ? title[column] : null;
			}

			public CharSequence getValue(int row, int column) {
				CharSequence source = null;
				switch (column) {
				case 0:
					// Keeps the date from index 5 on, so the date needs at least five characters,
					// then appends the day after a space; the bold span runs up to that first
					// space.
					source = new StringBuilder(sd.getDate().substring(5)).append(' ').append(sd.getDay()).toString();
					SpannableString s = new SpannableString(source);
					s.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, source.toString().indexOf(' '), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					source = s;
					break;
				case 1:
					// Until a slot is picked, the slot column shows a prompt in place of a time.
					if (mCurIndex == null)
						source = "选择时段";
					else
						source = mCurIndex.time;
					break;
				default:
					// The number column stays null, with no span, until a slot is picked.
					if (mCurIndex != null)
						source = "第" + mCurIndex.getIndex() + "号";
					break;
				}

				if (source != null) {
					SpannableString e = new SpannableString(source);
					// Every non-null cell, including the bolded date, is drawn at 0.8 of the
					// normal size.
					e.setSpan(new RelativeSizeSpan(0.8f), 0, source.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					source = e;
				}
				return source;
			}

			public boolean isCellEnable(int row, int column) {
				// Only the slot column is clickable, which is the cell that opens the popup.
				return column == 1;
			}

			public int getColumnHighlight(int column) {
				return 0;
			}
		};
	}

	void hidePop() {
		Object pop = BaseUtil.getFieldValue(mSpinner, "mPopup");
		BaseUtil.involkeMethod(pop, "dismiss", null);
	}

	/**
	 * Builds the patient spinner from the server list; an empty or null list shows a message but
	 * still installs an adapter holding only the two extra rows.
	 */
	private void initSpinner(JSONArray jsonArray) {
		List<PatientData> data = new ArrayList<PatientData>();
		if (jsonArray == null || jsonArray.length() == 0) {
			MessageUtils.showMessage(mThis, "没有患者记录！");
		} else {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
				PatientData ptData = new PatientData(jsonObject);
				data.add(ptData);
			}
		}
		mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				mPatient = (PatientData) parent.getItemAtPosition(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		mSpinner.setAdapter(patientAdapter = new ArrayAdapter<PatientData>(RegistrationActivity2.this, 0, data) {

			@Override
			public int getCount() {
				// Two extra rows: position 0 is the "choose patient" prompt and the last position
				// is the add button. With 3 patients the count is 5, and positions 1 to 3 map to
				// patients 0 to 2.
				return super.getCount() + 2;
			}

			@Override
			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				TextView text;

				if (position == getCount() - 1) {
					// The last row is always inflated fresh from the button layout, so it never
					// reuses a recycled patient row.
					text = (TextView) getLayoutInflater().inflate(R.layout.spinner_btn_item, parent, false);
					text.setText("添加");

				} else {
					text = (TextView) convertView;
					if (convertView == text) {
						text = (TextView) getLayoutInflater().inflate(R.layout.grid_item, parent, false);
						text.setPadding((int) PixValue.dip.valueOf(8), 0, 0, 0);
					}
					if (position == 0) {
						text.setText("选择患者");
					} else
						text.setText(getItem(position).getName());
				}
				return text;
			}

			@Override
			public PatientData getItem(int position) {
				// Shifts the position by one past the prompt row; the prompt and the add row
				// return null.
				return position > 0 && position < getCount() - 1 ? super.getItem(position - 1) : null;
			}

			@Override
			public boolean isEnabled(int position) {
				// Disables the two rows that have no patient, the prompt and the add button.
				return getItem(position) != null;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// The closed spinner uses the same view as its drop-down row.
				return getDropDownView(position, convertView, parent);
			}

		});
	}

	@Override
	protected void initView() {
		addMainView(R.layout.go_dep_reg);
		mTable = (TableFragment) getSupportFragmentManager().findFragmentById(R.id.date_frag_detail);
		mTable.setBorderStyle(1, 0);
		mTable.setCellTextStyle(R.drawable.cell_bg, Color.WHITE);
		mSpinner = (Spinner) findViewById(R.id.spinner_choose_patient);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 matches the add-patient launch in onClick; the returned "data" extra must
		// be a serialized PatientData.
		if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
			PatientData p = (PatientData) data.getSerializableExtra("data");
			patientAdapter.add(p);
		}
	}

	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.btn_ensure_reg) {

			if (mCurIndex == null)
				MessageUtils.showMessage(this, "请选择时段");
			else if (mPatient == null)
				MessageUtils.showMessage(this, "请选择患者");
			else {
				try {
					JSONObject jsonReq = new JSONObject();
					JSONObject jsonEntity = new JSONObject();

					JSONObject jsonExpect = new JSONObject();

					// The body nests the schedule id, the date and the chosen index under
					// "expect", next to the hospital id and the patient JSON.
					jsonExpect.put("id", shData.getID());
					jsonExpect.put("date", shData.getDate());
					jsonExpect.put("index", mCurIndex.getIndex());

					jsonEntity.put("hid", hospId);
					jsonEntity.put("expect", jsonExpect);
					jsonEntity.put("patient", mPatient.toJson());

					jsonReq.put("request_type", RequestConstants.REQUEST_MY_REG);
					jsonReq.put("request_entity", jsonEntity);

					CloudUtils.sendRequests(mThis, true, jsonReq, new JsonResultHandler() {

						protected void onFailure(int statusCode, JSONObject json) {
							String str = JsonUtils.getStr(json, "msg");
							LogUtils.logInfo("", str);
							MessageUtils.showMessage(mThis, str != null ? str : "预约失败！");
						}

						protected void onSuccess(int statusCode, JSONObject json) {
							// The response is passed on with hid and a title added; the title is
							// the department name, or empty when there is no department or no
							// name.
							JsonUtils.put(json, "hid", hospId);
							openActivity(makeStyle(RegResActivity.class, 0, "预约成功", "back", "返回",null, null), JsonUtils.put(json, "title",
									departmentData==null||departmentData.getName()==null?"":departmentData.getName()).toString());
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					// Exceptions while building the request are reported with the same failure
					// message as a server failure.
					MessageUtils.showMessage(mThis, "预约失败！");
				}
			}

		} else if (viewId == R.id.btn) {
			openActivityForResult(1, makeStyle(AddPatientActivity.class, 0, "添加患者", "back", "返回", "add", "添加"), null);

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// One-shot pre-draw listener: at first draw the date area has its laid-out width, which is
		// copied to the popup so the popup matches it. Returning false skips that draw pass, and
		// the listener removes itself so this runs only once.
		final View v = findViewById(R.id.date_frag);
		v.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			public boolean onPreDraw() {
				if (mPop != null) {
					mPop.setWidth(v.getWidth());
				}
				v.getViewTreeObserver().removeOnPreDrawListener(this);
				return false;
			}
		});
	}
	
	/**
	 * Sets the department name, or empty text when the name is empty, then rewrites the layout's
	 * existing cost text. The first run of digits is replaced by "￥" plus the cost and shown red
	 * at 1.2x. For example, "Fee 0" with cost 15 becomes "Fee ￥15", and the span covers indexes 4
	 * to 7.
	 */
	public void setDepTitle(DepartmentData dep) {

		TextView vLabel = (TextView) findViewById(R.id.dep_cate_name);
		if (vLabel != null) {
			String name = dep.getName();
			if (TextUtils.isEmpty(name))
				name = "";
			vLabel.setText(name);
		}

		TextView vCost = (TextView) findViewById(R.id.cate_doc_money);
		if (vCost != null) {
			Pattern p = Pattern.compile("\\d+");
			String money = "￥" + dep.getCost();
			String src = p.matcher(vCost.getText().toString()).replaceFirst(money);
			SpannableString stroke = new SpannableString(src);
			// Finding the span start relies on the replacement above having matched a digit run in
			// the layout text.
			int start = src.indexOf(money);
			int end = money.length();
			stroke.setSpan(new ForegroundColorSpan(Color.RED), start, start + end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			stroke.setSpan(new RelativeSizeSpan(1.2f), start, start + end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

			vCost.setText(stroke);
		}
	}

}
