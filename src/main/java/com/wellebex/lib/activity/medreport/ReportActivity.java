/*
 * Query form for fetching a report by patient name and order number. Two toggle buttons choose
 * between an assay sheet and an image report, and each toggle swaps its own help fragment into one
 * shared container and updates the selection state. The submit handler reads that selection to
 * choose the request type and the screen to open. The order number can be typed or filled from a
 * barcode scan returned through onActivityResult.
 */
package com.wellebex.lib.activity.medreport;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.wellebex.lib.R;
import com.wellebex.lib.fragment.QueryAssaySheetFragment;
import com.wellebex.lib.fragment.QueryImageReportFragment;
import com.wellebex.med.barcode.activity.CaptureActivity;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medclientuikit.activity.BaseActivity;
import com.wellebex.medutilities.CommonUtils;
import com.wellebex.medutilities.JsonUtils;

import org.json.JSONObject;

/**
 * 获取报告单Activity
 * 
 * 
 */
public class ReportActivity extends BaseActivity {
	private static final String LOG_TAG = ReportActivity.class.getSimpleName();

	/**
	 * Request code that matches the scanner's result in onActivityResult to this screen's launch.
	 */
	private static final int SCANNING_BARCODE_REQUEST_CODE = 0x00000100;

	private EditText mReportNameEditText;
	private EditText mReportNumEditText;
	private Button mCameraBtn;
	private View mSubmitBtn;

	/** 查询化验单按钮 */
	private Button mQueryAssaySheetBtn;
	/** 查询影像检查单按钮 */
	private Button mQueryImageReportBtn;

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.wellebex.medclientuikit.activity.BaseActivity#renderContentView
	 * (android.os.Bundle, org.json.JSONObject)
	 */
	@Override
	public void renderContentView(Bundle savedInstanceState, JSONObject json) {
		addMainView(R.layout.activity_report);

		// A custom title view is centered inside the header layout, and setTitle(null) then clears
		// the default title.
		RelativeLayout l = (RelativeLayout) findViewById(R.id.header_layout);
		LayoutInflater inflater = LayoutInflater.from(this);
		View title = inflater.inflate(R.layout.query_report_title, null);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		l.addView(title, params);
		setTitle(null);

		// The edit texts are read only when a click happens. By then renderContentView has
		// assigned them, although this listener is registered before they are looked up.
		mSubmitBtn = findViewById(R.id.query_submit);
		if (mSubmitBtn != null) {
			mSubmitBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String reportName = mReportNameEditText.getText()
							.toString().trim();
					String reportNum = mReportNumEditText.getText().toString()
							.trim();
					// Both values are trimmed first, so input made only of spaces reaches
					// isEmptyString as an empty string.
					if (!CommonUtils.isEmptyString(reportName)
							&& !CommonUtils.isEmptyString(reportNum)) {
						try {
							JSONObject jsonEntity = new JSONObject();
							jsonEntity.put("report_name",
									reportName);
							jsonEntity.put("report_num",
									reportNum);
							JSONObject jsonData = new JSONObject();
							// The request type is 1792 when the assay button is selected and 1793
							// otherwise.
							jsonData.put("request_type",
									mQueryAssaySheetBtn.isSelected() ? 1792
											: 1793);
							jsonData.put("request_entity", jsonEntity);
							CloudUtils.sendRequests(ReportActivity.this, true,
									jsonData, new JsonResultHandler() {
										@Override
										protected void onSuccess(int statusCode,
												JSONObject json) {
											// The selection is read again when the reply arrives.
											// If the user toggles in between, the screen opened
											// and its title follow the new selection, not the one
											// used for the request.
											openActivity(
													makeStyle(
															mQueryAssaySheetBtn
																	.isSelected() ? AssaySheetInfoActivity.class
																	: ImageReportInfoActivity.class,
															mModuleType,
															mQueryAssaySheetBtn
																	.isSelected() ? "化验单"
																	: "影像检查单",
															"back", "返回",
															null, null), json
															.toString());
										}

										@Override
										protected void onFailure(
												int statusCode, JSONObject json) {
											MessageUtils
													.showMessage(mThis,
															JsonUtils.getStr(
																	json, "msg"));
										}
									});
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (CommonUtils.isEmptyString(reportName)) {
						MessageUtils
								.showMessage(getApplication(), "姓名不能为空！");
						mReportNameEditText.requestFocus();
					} else {
						MessageUtils
								.showMessage(getApplication(), "医嘱号不能为空！");
						mReportNumEditText.requestFocus();
					}
				}
			});
		}
		mReportNameEditText = (EditText) findViewById(R.id.sheet_user);
		mReportNumEditText = (EditText) findViewById(R.id.sheet_num);
		mCameraBtn = (Button) findViewById(R.id.camera);
		if (mCameraBtn != null) {
			mCameraBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(ReportActivity.this, CaptureActivity.class);
					// CLEAR_TOP reuses a scanner activity that is already in the task, finishing
					// any activities above it, instead of launching a second scanner.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivityForResult(intent,
							SCANNING_BARCODE_REQUEST_CODE);
				}
			});
		}

		mQueryAssaySheetBtn = (Button) findViewById(R.id.query_assaysheet);
		mQueryAssaySheetBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				FragmentManager fragmentManager = getSupportFragmentManager();
				Fragment fragment = new QueryAssaySheetFragment();
				fragmentManager.beginTransaction()
						.replace(R.id.how_to_get_description, fragment)
						.commit();

				// mQueryImageReportBtn is assigned later in this method, but clicks arrive only
				// after rendering finishes, so it is set by then.
				mQueryImageReportBtn.setSelected(false);
				mQueryAssaySheetBtn.setSelected(true);
			}
		});
		// Assay sheet is the default choice: it is marked selected and its help fragment is shown
		// on first render.
		mQueryAssaySheetBtn.setSelected(true);
		FragmentManager fragmentManager = getSupportFragmentManager();
		Fragment queryAssaySheetFragment = new QueryAssaySheetFragment();
		fragmentManager.beginTransaction()
				.replace(R.id.how_to_get_description, queryAssaySheetFragment)
				.commit();

		mQueryImageReportBtn = (Button) findViewById(R.id.query_imagereport);
		mQueryImageReportBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentManager fm = getSupportFragmentManager();
				Fragment queryImageReportFragment = new QueryImageReportFragment();
				fm.beginTransaction()
						.replace(R.id.how_to_get_description,
								queryImageReportFragment).commit();

				// The two buttons act as a pair, and exactly one is marked selected after either
				// click.
				mQueryImageReportBtn.setSelected(true);
				mQueryAssaySheetBtn.setSelected(false);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SCANNING_BARCODE_REQUEST_CODE:
			if (resultCode == RESULT_OK) {
				// Only a RESULT_OK scan replaces the order number with the scanner's "result"
				// extra, so a cancelled scan leaves the field unchanged.
				String contentString = data.getExtras().getString("result");
				if (contentString != null) {
					mReportNumEditText.setText(contentString);
				} else {
					Log.e(LOG_TAG, "Can't get scanning result!");
				}
			}
			break;
		default:
			break;
		}
	}

}
