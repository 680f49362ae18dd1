/*
 * Robolectric test of MainActivity2, launched directly with a header-style JSON extra after a
 * sign-in. It checks that the content fragment shows six module labels. It then taps each module,
 * the profile and messages views, and one drawer entry, and asserts which screen each tap opens.
 * For some of them it also checks the data handed to the opened screen.
 */
package com.wellebex.hospitalcloudclient.activity;

import static com.wellebex.hospitalcloudclient.activity.HomeScreens.assertOpens;
import static com.wellebex.hospitalcloudclient.activity.HomeScreens.data;
import static com.wellebex.hospitalcloudclient.activity.HomeScreens.tap;
import static com.wellebex.hospitalcloudclient.activity.HomeScreens.tapDrawer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.wellebex.lib.activity.DynamicMessageActivity;
import com.wellebex.lib.activity.FriendsActivity;
import com.wellebex.lib.activity.KnowledgeMainActivity;
import com.wellebex.lib.activity.StartActivity;
import com.wellebex.lib.activity.gh.DepartmentListActivity2;
import com.wellebex.lib.activity.gravida.AntenatalStartActivity;
import com.wellebex.lib.activity.hospital.HospitalIntroActivity;
import com.wellebex.lib.activity.medreport.ReportActivity;
import com.wellebex.medclientuikit.R;
import com.wellebex.medutilities.CommonUtils;
import com.wellebex.testsupport.AppTestSupport;

/** The alternate home (MainActivity2, which nothing opens): its content fragment's modules and its drawer. */
@RunWith(RobolectricTestRunner.class)
public class AlternateHomeTest {

	/**
	 * Resets the app before each test, so earlier sign-ins or stored state cannot leak in.
	 */
	@Before
	public void setUp() {
		AppTestSupport.freshApp();
	}

	@Test
	public void itsModulesOpenTheirScreens() throws Exception {
		// The sign-in is done before the home screen is built. It receives a bare Activity set up
		// only for this call.
		AppTestSupport.signIn(Robolectric.buildActivity(Activity.class).setup().get());
		JSONObject json = new JSONObject().put("start", MainActivity2.class.getName());
		// This gives type 0, the title and a left button with icon "navdrawer" and its text. The
		// null title icon and right button are left out of the header. "navdrawer" is one of the
		// names ThemeUtils maps to a drawable.
		CommonUtils.makeHeaderStyle(0, "掌上医院", null, "navdrawer", "左边", null, null, json);
		// The style reaches the screen as the JSON text in the "json" extra.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity2.class).putExtra("json", json.toString());
		MainActivity2 home = Robolectric.buildActivity(MainActivity2.class, intent).setup().get();
		// The module views live in the fragment placed in mui_content_frame, so they are looked up
		// in its view rather than in the activity.
		View content = home.getSupportFragmentManager().findFragmentById(R.id.mui_content_frame).getView();
		String texts = AppTestSupport.texts(home);
		for (String label : new String[] {"预约挂号", "科室医生", "健康百科", "健康孕妈", "化验单", "医院介绍"}) {
			// Each label is also the assertion message, so a failure names the missing label.
			assertTrue(label, texts.contains(label));
		}

		tap(content.findViewById(R.id.mui_module_register));
		// Register and doctors open the same activity and differ only in "module", 0 for register
		// and 1 for doctors.
		assertEquals(0, new JSONObject(data(assertOpens(home, DepartmentListActivity2.class, "预约挂号"))).getInt("module"));
		tap(content.findViewById(R.id.mui_module_doctors));
		assertEquals(1, new JSONObject(data(assertOpens(home, DepartmentListActivity2.class, "科室医生"))).getInt("module"));
		tap(content.findViewById(R.id.mui_module_healthpedia));
		assertOpens(home, KnowledgeMainActivity.class, "健康百科");
		tap(content.findViewById(R.id.mui_module_gravida));
		// The data sent to the pregnancy screen must contain "280天".
		assertTrue(data(assertOpens(home, AntenatalStartActivity.class, "健康孕妈")).contains("280天"));
		tap(content.findViewById(R.id.mui_module_medreport));
		assertOpens(home, ReportActivity.class, "化验单");
		tap(content.findViewById(R.id.mui_module_hospital));
		// The quotes make the check match the JSON string value "H001" rather than just a
		// substring.
		assertTrue(data(assertOpens(home, HospitalIntroActivity.class, "医院介绍")).contains("\"H001\""));
		tap(content.findViewById(R.id.mui_profile));
		// The profile view opens StartActivity with the SelectFragment extra set to HMC_MY.
		assertEquals("HMC_MY", assertOpens(home, StartActivity.class, "个人中心").getIntent().getStringExtra("SelectFragment"));
		tap(content.findViewById(R.id.mui_messages));
		assertOpens(home, DynamicMessageActivity.class, "动态消息");
		// The drawer entry is found by its label text.
		tapDrawer(home, "好友分享");
		Activity friends = assertOpens(home, FriendsActivity.class, "好友分享");
		// The friends screen's data must contain an "appId" key.
		assertTrue(data(friends).contains("\"appId\""));
	}
}
