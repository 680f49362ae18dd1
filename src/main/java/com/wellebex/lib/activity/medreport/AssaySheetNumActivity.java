/*
 * Shows a description screen for assay sheet numbers by inflating a layout into the main view and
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
 * 化验单编号Activity，编号描述在Fragment中
 * 
 * 
 */
public class AssaySheetNumActivity extends BaseActivity {
	/**
	 * Adds nothing beyond the base call, because the screen content is built in renderContentView.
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
		// The layout must be added first so that the container id exists when the transaction
		// below replaces into it.
		addMainView(R.layout.assaysheet_num_description);
		FragmentManager manager = getSupportFragmentManager();
		Fragment assayDescFragment = new UnderConstructionFragment();
		// replace removes any fragment already in the container, so rendering again leaves one
		// fragment instead of stacking copies.
		manager.beginTransaction()
				.replace(R.id.assaysheet_num_description, assayDescFragment)
				.commit();
	}
}
