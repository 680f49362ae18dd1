/*
 * Shows an assay report as a two-page pager. One page holds basic info and the other holds
 * details, and each page is given as a tab title paired with the class name of the fragment that
 * renders it. The report JSON passed to renderContentView is handed on unchanged to the pager base
 * class.
 */
package com.wellebex.lib.activity.medreport;

import android.os.Bundle;

import com.wellebex.lib.fragment.AssaySheetBasicInfoFragment;
import com.wellebex.lib.fragment.AssaySheetDetailInfoFragment;
import com.wellebex.medclientuikit.activity.ViewPagerIndicatorActivity;

import org.json.JSONObject;

/**
 * 化验单基本信息Fragment对应的Activity
 * 
 * 
 */
public class AssaySheetInfoActivity extends ViewPagerIndicatorActivity {

	private static final String[][] FRAGMENT_PAGER_ARRAY = new String[][] {
			{ "基本信息", AssaySheetBasicInfoFragment.class.getName() },
			{ "化验单详情", AssaySheetDetailInfoFragment.class.getName() } };

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.wellebex.medclientuikit.activity.BaseActivity#renderContentView
	 * (android.os.Bundle, org.json.JSONObject)
	 */
	@Override
	public void renderContentView(Bundle savedInstanceState, JSONObject message) {
		// The page map is registered before delegating, so it is already in place when the base
		// renderContentView runs with the message.
		initViewPagerMap(FRAGMENT_PAGER_ARRAY);
		super.renderContentView(savedInstanceState, message);
	}

}
