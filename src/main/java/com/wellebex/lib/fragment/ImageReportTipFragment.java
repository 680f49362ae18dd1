/*
 * Shows the note text of an image report, read from the JSON in the "data" argument.
 */
package com.wellebex.lib.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellebex.lib.R;
import com.wellebex.medutilities.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 影像检查单的“提示信息”页：显示报告的 "note"。参数 "data" 为整张影像检查单的 JSON。
 */
public class ImageReportTipFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_imagereport_tip, container, false);
		TextView tipTextView = (TextView) view.findViewById(R.id.imagereport_tip);
		try {
			// When "data" is not valid JSON, the error is printed and the tip keeps its layout
			// text, but the view is still returned.
			JSONObject json = new JSONObject(getArguments().getString("data"));
			tipTextView.setText(JsonUtils.getStr(json, "note"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return view;
	}
}
