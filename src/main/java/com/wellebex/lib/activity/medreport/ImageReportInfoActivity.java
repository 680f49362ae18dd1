/*
 * Shows an image report as a three-page pager with basic info, image description and tips. Each
 * page is a tab title paired with the class name of the fragment that renders it, and the report
 * JSON given to renderContentView is passed on unchanged to the pager base class.
 */
package com.wellebex.lib.activity.medreport;

import android.os.Bundle;

import com.wellebex.lib.fragment.ImageReportBasicInfoFragment;
import com.wellebex.lib.fragment.ImageReportDescriptionFragment;
import com.wellebex.lib.fragment.ImageReportTipFragment;
import com.wellebex.medclientuikit.activity.ViewPagerIndicatorActivity;

import org.json.JSONObject;

/**
 * 影像检查单详细信息
 * 
 * 
 */

public class ImageReportInfoActivity extends ViewPagerIndicatorActivity {

	private static final String[][] FRAGMENT_PAGER_ARRAY = new String[][] {
			{ "基本信息", ImageReportBasicInfoFragment.class.getName() },
			{ "影像描述", ImageReportDescriptionFragment.class.getName() },
			{ "提示信息", ImageReportTipFragment.class.getName() } };

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.wellebex.medclientuikit.activity.BaseActivity#renderContentView(android
	 * .os.Bundle, org.json.JSONObject)
	 */
	@Override
	public void renderContentView(Bundle savedInstanceState, JSONObject json) {
		// The page map is registered before delegating, so it exists when the base
		// renderContentView runs with the report JSON.
		initViewPagerMap(FRAGMENT_PAGER_ARRAY);
		super.renderContentView(savedInstanceState, json);
	}

}
