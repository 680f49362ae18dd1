/*
 * Screen whose data and view hooks are both empty, adding no layout or data of its own.
 */
package com.wellebex.lib.activity.tj;

import com.wellebex.lib.activity.BaseActivity2;

import org.json.JSONObject;

public class TjDetailActivity extends BaseActivity2 {

	@Override
	protected void fillData(JSONObject param) {

	}

	@Override
	protected void initView() {
	}
}
