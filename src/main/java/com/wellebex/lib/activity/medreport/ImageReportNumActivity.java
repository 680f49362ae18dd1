/*
 * Shows a description screen for image report numbers by inflating a layout into the main view and
 * putting a placeholder fragment into that layout's container.
 */
package com.wellebex.lib.activity.medreport;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.wellebex.lib.R;
import com.wellebex.lib.fragment.UnderConstructionFragment;
import com.wellebex.medclientuikit.activity.BaseActivity;

import org.json.JSONObject;

/**
 * 影像检查单编号Activity，编号描述在Fragment中
 * 
 * 
 */
public class ImageReportNumActivity extends BaseActivity {

	/**
	 * Adds nothing beyond the base call, because all screen content is built in renderContentView.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.wellebex.medclientuikit.activity.BaseActivity#renderContentView
	 * (android.os.Bundle, org.json.JSONObject)
	 */
	@Override
	public void renderContentView(Bundle savedInstanceState, JSONObject message) {
		// The layout is added first so that imagereport_num_description exists when the
		// transaction below targets it.
		addMainView(R.layout.image_report_num_description);
		FragmentManager manager = getSupportFragmentManager();
		Fragment imageReportDescFragment = new UnderConstructionFragment();
		// replace removes any fragment already in the container, so rendering again keeps exactly
		// one placeholder there.
		manager.beginTransaction()
				.replace(R.id.imagereport_num_description,
						imageReportDescFragment).commit();
	}
}
