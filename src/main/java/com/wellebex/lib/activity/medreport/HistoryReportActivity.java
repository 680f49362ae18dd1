/*
 * Lists the user's past reports and opens one when tapped. renderContentView takes the "data"
 * string from the incoming message, parses it into HistoryReportData objects and shows their
 * titles in a ListView with alternating row colors. Tapping an "assay" or "screenage" item sends a
 * request carrying that item's report id. On success the response JSON opens the assay or image
 * report pager, and on failure the server's "msg" text is shown.
 */
package com.wellebex.lib.activity.medreport;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.wellebex.lib.R;
import com.wellebex.medclientengine.constants.RequestConstants;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.object.HistoryReportData;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medclientuikit.activity.BaseActivity;
import com.wellebex.medclientuikit.adapter.CustomListAdapter;
import com.wellebex.medutilities.JsonUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * 历史查看报告Activity
 * 
 * 
 */
public class HistoryReportActivity extends BaseActivity {

	/**
	 * 报告列表数据
	 */
	private List<HistoryReportData> mDataList = null;

	/**
	 * Assigned in renderContentView before the adapter and click listener are attached to it.
	 */
	private ListView mListView;

	@Override
	public void renderContentView(Bundle savedInstanceState, JSONObject message) {
		addMainView(R.layout.activity_historyreport);
		mListView = (ListView) findViewById(R.id.historyreport_list_view);

		// Any parse error, such as a missing "data" field or invalid JSON, is printed and leaves
		// the list without an adapter, so the screen shows an empty list.
		try {
			// "data" carries a JSON document encoded as a string, so it is parsed a second time
			// here.
			String str = JsonUtils.getStr(message, "data");
			JSONObject jsonData = new JSONObject(str);
			mDataList = HistoryReportData.parseHistoryReportListData(jsonData);
			mListView
					.setAdapter(new HistoryReportListAdapter(this, mDataList));
			mListView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, final View view,
						int position, long id) {
					// The tapped item is read from the adapter attached to the list, which holds
					// the same list as mDataList.
					HistoryReportListAdapter reportAdapter = (HistoryReportListAdapter) parent
							.getAdapter();
					HistoryReportData reportData = (HistoryReportData) reportAdapter
							.getItem(position);
					final String reportType = reportData.getReportType();
					// A null type or any other type is ignored, so tapping such a row does
					// nothing.
					if (reportType != null
							&& (reportType.equals("assay") || reportType
									.equals("screenage"))) {
						try {
							JSONObject jsonEntity = new JSONObject();
							jsonEntity.put("reportid",
									reportData.getReportID());
							JSONObject jsonData = new JSONObject();
							jsonData.put("request_type", RequestConstants.REQUEST_HISTTORY_REPORT);
							jsonData.put("request_entity", jsonEntity);
							// reportType is final so the anonymous handler can still read it when
							// the reply arrives.
							CloudUtils.sendRequests(HistoryReportActivity.this,
									true, jsonData, new JsonResultHandler() {
										@Override
										protected void onSuccess(int statusCode,
												JSONObject json) {
											// "assay" opens the assay pager titled 化验单, and
											// "screenage" opens the image report pager titled
											// 影像检查单. The whole response JSON becomes the new
											// screen's message, which those pagers pass to their
											// base renderContentView.
											openActivity(
													makeStyle(
															reportType
																	.equals("assay") ? AssaySheetInfoActivity.class
																	: ImageReportInfoActivity.class,
															mModuleType,
															reportType
																	.equals("assay") ? "化验单"
																	: "影像检查单",
															"back", "返回",
															null, null), json
															.toString());
										}

										@Override
										protected void onFailure(
												int statusCode, JSONObject json) {
											// The failure text is taken from the "msg" field of
											// the server response.
											MessageUtils
													.showMessage(mThis,
															JsonUtils.getStr(
																	json, "msg"));
										}
									});

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adapter that renders each report as a single title row.
	 */
	public class HistoryReportListAdapter extends
			CustomListAdapter<HistoryReportData> {
		public HistoryReportListAdapter(Context context,
				List<HistoryReportData> list) {
			super(context, list);
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// Rows are recycled, and a view is inflated only when no convertView is supplied, so
			// the title and background are set again on every call.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.item_historyreport_list, null);
			}
			TextView report_title = (TextView) convertView
					.findViewById(R.id.item_historyreport_list_text);
			HistoryReportData reportData = (HistoryReportData) getItem(position);
			if (reportData != null) {
				report_title.setText(reportData.getReportTitle());
			}

			// Even positions use list_item_bg1 and odd positions use list_item_bg2, so rows 0, 2
			// and 4 share one color. The color is set on each call because a recycled row keeps
			// its old background.
			if (position % 2 == 0) {
				int color = convertView.getResources().getColor(
						R.color.list_item_bg1);
				convertView.setBackgroundColor(color);
			} else {
				int color = convertView.getResources().getColor(
						R.color.list_item_bg2);
				convertView.setBackgroundColor(color);
			}

			return convertView;
		}
	}
}
