/*
 * Shows the activity_freelist layout. fillData and onClick are empty, so this screen loads no data
 * and reacts to no clicks.
 */
package com.wellebex.lib.activity.free;

import android.view.View;

import com.wellebex.lib.R;
import com.wellebex.lib.activity.BaseActivity2;

import org.json.JSONObject;

public class FreeListActivity extends BaseActivity2 implements
		View.OnClickListener {

	@Override
	protected void fillData(JSONObject json) {

	}

	@Override
	protected void initView() {
		addMainView(R.layout.activity_freelist);
	}

	@Override
	public void onClick(View v) {

	}
}
