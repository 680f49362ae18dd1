/*
 * Lists a patient's check reports and opens one on tap. fillData parses its JSON parameter, the
 * server response, into ReportListData rows that ReportListAdapter renders. An empty result shows
 * only the no-data image. The reportType from the same parameter is copied into the JSON handed to
 * MyCheckReportItemActivity when a row is tapped. fillData uses the views that initView finds, so
 * initView must run first.
 */
package com.wellebex.lib.activity.report;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.wellebex.lib.R;
import com.wellebex.lib.activity.BaseActivity2;
import com.wellebex.medclientengine.object.ReportListData;
import com.wellebex.medclientuikit.adapter.CustomListAdapter;
import com.wellebex.medutilities.JsonUtils;

import java.util.List;

import org.json.JSONObject;

public class MyCheckReportListActivity extends BaseActivity2 implements View.OnClickListener{
	
	private ListView listView;
	/**
	 * Read once in fillData and added to the parameter of every detail screen opened from this
	 * list.
	 */
	private int reportType;
	ImageView imgError;
	ImageView imgNoData;
	
	
	@Override
	protected void fillData(JSONObject param) {
		reportType = JsonUtils.getInt(param, "reportType");
		List<ReportListData> reportdatas = ReportListData.parseReportListData(param);
		// With no rows, the list and the error image are hidden and the no-data image is shown. No
		// adapter or click listener is set in this case.
		if(reportdatas.size() == 0){
			listView.setVisibility(View.GONE);
			imgError.setVisibility(View.GONE);
			imgNoData.setVisibility(View.VISIBLE);
		}else{
			listView.setAdapter(new ReportListAdapter(this,reportdatas));
			
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The item comes from the adapter bound to the list, so it is the row shown at
					// that position.
					ReportListAdapter adapter = (ReportListAdapter) parent.getAdapter();
				
					ReportListData data = (ReportListData) adapter.getItem(position);
	
					// The row's own JSON plus reportType becomes the detail screen's parameter,
					// from which that screen reads its "url" key.
					JSONObject json = data.toJson();
					JsonUtils.put(json, "reportType", reportType);
					openActivity(makeStyle(MyCheckReportItemActivity.class, 17, "检查项详情",
							"back", "返回",null, null), json.toString());
				}
			});
		}
	}
	
	@Override
	protected void initView() {
		addMainView(R.layout.activity_comlist);
		listView = (ListView) findViewById(R.id.comlist);
		imgError = (ImageView) findViewById(R.id.img_error);
		imgNoData = (ImageView) findViewById(R.id.img_no_data);
	}
	
	public class ReportListAdapter extends CustomListAdapter<ReportListData> {
		
		/**
		 * These are shared across getView calls and hold only the views of the row bound most
		 * recently.
		 */
		private TextView checkTitleTextView;
		private TextView checkTimeTextView;
		private TextView depTextView;


		public ReportListAdapter(Context context,List<ReportListData> list) {
			super(context,list);
		}

		public void delItem(int position) {
			if(super.mData == null){
				return;
			}else{
				super.mData.remove(position);
			}
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row view is reused when one is given; a new row is inflated only when
			// convertView is null.
			if(convertView == null){
				convertView = mInflater.inflate(R.layout.item_mycheckreport, null);
			}
			
			checkTitleTextView = (TextView) convertView.findViewById(R.id.item_check_list_title);
			checkTimeTextView = (TextView) convertView.findViewById(R.id.item_check_time_text);
			depTextView = (TextView) convertView.findViewById(R.id.item_dep_text);
			
			ReportListData rlData = (ReportListData) getItem(position);
			
			checkTitleTextView.setText(rlData.getCheckTitle());
			checkTimeTextView.setText(rlData.getCheckTime());
			depTextView.setText(rlData.getDep());
			
			// Rows alternate colours: even positions get list_item_bg2 and odd ones list_item_bg1,
			// so row 0 is bg2, row 1 is bg1 and row 2 is bg2.
			int color1 = convertView.getResources().getColor(R.color.list_item_bg1);
			if (position % 2 == 0) {
				color1 = convertView.getResources().getColor(R.color.list_item_bg2);
			}
			convertView.setBackgroundColor(color1);
			return convertView;
		}
	}
	
}
