/*
 * Checks the booking notice opened with flag 1. It verifies its text, that 开始预约 starts nothing
 * until the checkbox is ticked, and that the department list it then opens shows the departments
 * without the hospital intro header.
 */
package com.wellebex.lib.activity.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.wellebex.lib.R;
import com.wellebex.lib.activity.gh.DepartmentListActivity2;
import com.wellebex.lib.activity.gh.Screens;
import com.wellebex.testsupport.AppTestSupport;

@RunWith(RobolectricTestRunner.class)
public class HospitalRegisterIntroActivityTest {

	@Before
	public void setUp() {
		Screens.fresh();
	}

	/** The home page's 预约挂号 opens the notice with flag 1; accepting it lists the departments to book. */
	@Test
	public void acceptingTheNoticeOpensTheDepartmentsToBook() throws Exception {
		HospitalRegisterIntroActivity intro = Screens.open(HospitalRegisterIntroActivity.class, 0, "预约须知", null,
				new JSONObject().put("flag", 1));
		assertTrue(AppTestSupport.texts(intro).contains("预约挂号实行实名制"));

		// Without the tick the button does nothing.
		Screens.tap(intro, "开始预约");
		// The screen is checked right after the tap: with the box unticked, nothing was started.
		assertNull(Screens.started(intro));

		((CheckBox) intro.findViewById(R.id.hospitalregister_checkbox)).setChecked(true);
		Screens.tap(intro, "开始预约");
		// The accepted tap need not start the next screen at once, so the start is awaited before
		// it is followed.
		Screens.awaitStart(intro);
		DepartmentListActivity2 departments = AppTestSupport.follow(intro);

		String shown = AppTestSupport.texts(departments);
		assertTrue(shown, shown.contains("预约挂号") && shown.contains("内科") && shown.contains("中医科"));
		assertEquals(View.GONE, departments.findViewById(R.id.hospital_intro_head_layout).getVisibility());
	}
}
