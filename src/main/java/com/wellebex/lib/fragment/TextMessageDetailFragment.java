/*
 * Shows one push message: it parses the "data" argument string as JSON, wraps its "push_data"
 * object in PushData, and fills the title, formatted time and content views from it.
 */
package com.wellebex.lib.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellebex.lib.R;
import com.wellebex.medclientengine.object.PushData;
import com.wellebex.medutilities.CommonUtils;
import com.wellebex.medutilities.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class TextMessageDetailFragment extends Fragment {

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_textmessage_detail, container, false);
		TextView txtTitle = (TextView)view.findViewById(R.id.push_detail_title_text);
		TextView txtTime = (TextView)view.findViewById(R.id.push_detail_time_text);
		TextView txtContent = (TextView)view.findViewById(R.id.push_detail_content_text);
		
		Bundle bundle = getArguments();
		
		// If parsing fails json stays null; any exception in the next block is printed, and the
		// three views keep the text they were inflated with.
		JSONObject json = null;
		try {
			json = new JSONObject(bundle.getString("data"));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		try {
			JSONObject jsonPush = JsonUtils.getJson(json, "push_data");
			PushData psData = new PushData(jsonPush);
			
			txtTitle.setText(psData.getTitle());
			txtTime.setText(CommonUtils.getStringFromTime(psData.getTime()));
			txtContent.setText(psData.getContent());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return view;
	}

}
