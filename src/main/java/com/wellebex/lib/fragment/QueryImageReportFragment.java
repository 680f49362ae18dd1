/*
 * Shows the image report query page and makes its how_imagereport_num view open
 * ImageReportNumActivity when tapped; the base onCreateView runs first and its returned view is
 * not used.
 */
package com.wellebex.lib.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.wellebex.lib.R;
import com.wellebex.lib.activity.medreport.ImageReportNumActivity;

public class QueryImageReportFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		View v = inflater.inflate(R.layout.fragment_query_imagereport, container, false);
		v.findViewById(R.id.how_imagereport_num).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The hosting activity's module type is passed on rather than a fixed
						// value.
						mParent.openActivity(mParent.makeStyle(ImageReportNumActivity.class, mParent.getModuleType(), "医嘱号", "back", "返回", null, null),
								null);
					}
			
		});

		return v;
	}

}
