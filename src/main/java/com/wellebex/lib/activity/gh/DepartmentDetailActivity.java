/*
 * Shows one department's address and schedule, its description and a round picture. The data comes
 * from the JSON passed to fillData.
 */
package com.wellebex.lib.activity.gh;

import android.text.method.ScrollingMovementMethod;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellebex.lib.R;
import com.wellebex.lib.activity.BaseActivity2;
import com.wellebex.medclientengine.object.DepartmentData;
import com.wellebex.medutilities.ImageUtils;

import org.json.JSONObject;

public class DepartmentDetailActivity extends BaseActivity2 {

	@Override
	protected void fillData(JSONObject json) {
		DepartmentData department = new DepartmentData(json);
		TextView txt = (TextView) findViewById(R.id.dep_loc_time);
		// 地址+时间
		txt.setText(getString(R.string.work_loc_time, department.getAddress(),
				department.getScheduleTime()));
		txt = (TextView) findViewById(R.id.dep_document);
		// 科室简介
		txt.setText(department.getDetail());

		String imageUrl = department.getImage();
		// With no image URL, the picture view keeps whatever the layout gives it.
		if (imageUrl != null) {
			ImageUtils.loadCircledImage(this, imageUrl,
					(ImageView) findViewById(R.id.dep_pic));
		}
	}

	@Override
	protected void initView() {
		addMainView(R.layout.dep_detail);
		TextView v = (TextView) findViewById(R.id.dep_document);
		// Lets a long description scroll inside its own text view.
		v.setMovementMethod(new ScrollingMovementMethod());
	}

}
