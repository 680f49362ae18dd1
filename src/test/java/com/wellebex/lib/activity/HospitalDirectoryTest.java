/*
 * Tests the two city-based hospital lists against the server's data: 名院巡礼 with
 * CityHospitalsListActivity, and the booking directory with CityListActivity. Each list is read
 * through Screens.shown, line by line, once its ListView has an adapter. The two flows hand back
 * the chosen city differently. The famous-hospital city list finishes the old list and starts a
 * new one. The booking city list returns a result, which the test delivers to the waiting list by
 * hand.
 */
package com.wellebex.lib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.wellebex.lib.R;
import com.wellebex.lib.activity.gh.DepartmentListActivity2;
import com.wellebex.lib.activity.hospital.CityHospitalsListActivity;
import com.wellebex.lib.activity.hospital.HospitalIntroActivity;
import com.wellebex.lib.activity.hospital.HospitalsListActivity;
import com.wellebex.medclientengine.app.AppConfig;
import com.wellebex.testsupport.AppTestSupport;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Choosing a hospital by city: 名院巡礼 with its city list, and the booking directory's lists. */
@RunWith(RobolectricTestRunner.class)
public class HospitalDirectoryTest {

	private static final int HEADER_RIGHT = com.wellebex.medclientuikit.R.id.header_right_button;

	@Before
	public void setUp() {
		AppTestSupport.freshApp();
		AppConfig.init(Robolectric.buildActivity(Activity.class).setup().get());
	}

	/**
	 * Returns the list's adapter, which stays null until the server's reply fills the list; tests
	 * poll on it.
	 */
	private static Object list(Activity activity, int id) {
		return ((ListView) activity.findViewById(id)).getAdapter();
	}

	private static JSONObject data(Intent intent) throws Exception {
		// A screen's json extra holds its data as a nested JSON string, so the string is parsed
		// twice.
		return new JSONObject(new JSONObject(intent.getStringExtra("json")).getString("data"));
	}

	@Test
	public void famousHospitalsOfACityAndAnotherCity() throws Exception {
		HospitalsListActivity yunchuan = Screens.open(HospitalsListActivity.class, 0, "名院巡礼", "城市", new JSONObject().put("city", "云川"));
		Screens.until(() -> list(yunchuan, R.id.list_hospitals_id) != null);
		// Each row shows name, id and a download label. A row with a download link also shows the
		// link, which is why only the first hospital is followed by the server address.
		assertEquals("名院巡礼\n云川\n云川市人民医院\nH001\n客户端下载\nhttp://127.0.0.1:18080/\n云川市妇幼保健院\nH003\n客户端下载\n", Screens.shown(yunchuan));
		Screens.tap(yunchuan, HEADER_RIGHT);
		CityHospitalsListActivity cities = Screens.next(yunchuan);
		Screens.until(() -> list(cities, R.id.city_list_view) != null);
		assertEquals("选择城市\n云川\n石桥\n清河\n", Screens.shown(cities));
		Screens.tapRow(cities, R.id.city_list_view, 1);
		// Choosing a city finishes the old list and starts a fresh one for that city.
		assertTrue(yunchuan.isFinishing());
		HospitalsListActivity shiqiao = Screens.next(cities);
		Screens.until(() -> list(shiqiao, R.id.list_hospitals_id) != null);
		assertEquals("名院巡礼\n石桥\n石桥市中医院\nH002\n客户端下载\nhttp://127.0.0.1:18080/\n", Screens.shown(shiqiao));
		Screens.tapRow(shiqiao, R.id.list_hospitals_id, 0);
		Intent intro = Screens.started(shiqiao);
		assertEquals(HospitalIntroActivity.class.getName(), intro.getComponent().getClassName());
		assertEquals("石桥市中医院", data(intro).getString("name"));
	}

	@Test
	public void bookingDirectoryOfTheFirstCityAndAChosenOne() throws Exception {
		HospitalListActivity hospitals = Screens.open(HospitalListActivity.class, 0, "预约挂号", "城市", new JSONObject().put("module", 2));
		Screens.until(() -> list(hospitals, R.id.city_list) != null);
		assertEquals("预约挂号\n云川\n云川市人民医院\n云川市青山路1号\n云川市妇幼保健院\n云川市长安路15号\n", Screens.shown(hospitals));
		Screens.tap(hospitals, HEADER_RIGHT);
		CityListActivity cities = Screens.next(hospitals);
		assertEquals("选择城市\n云川\n石桥\n清河\n", Screens.shown(cities));
		Screens.tapRow(cities, R.id.city_list, 2);
		assertTrue(cities.isFinishing());
		// Robolectric does not deliver results by itself. The city list's result code and intent
		// are passed back against the list's pending request, and the list then reloads for the
		// chosen city.
		shadowOf(hospitals).receiveResult(shadowOf(hospitals).getNextStartedActivityForResult().intent, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
		Screens.until(() -> list(hospitals, R.id.city_list) != null);
		// Row 2, the third city, has a single hospital.
		assertEquals("预约挂号\n清河\n清河县人民医院\n清河县府前街3号\n", Screens.shown(hospitals));
		Screens.tapRow(hospitals, R.id.city_list, 0);
		Intent departments = Screens.started(hospitals);
		assertEquals(DepartmentListActivity2.class.getName(), departments.getComponent().getClassName());
		// The department list is started with the chosen hospital's id in its data.
		assertEquals("H004", data(departments).getString("hid"));
	}

	@Test
	public void theDownloadLinkOpensTheAppPageAndAHospitalWithoutOneHasNone() throws Exception {
		HospitalsListActivity yunchuan = Screens.open(HospitalsListActivity.class, 0, "名院巡礼", "城市", new JSONObject().put("city", "云川"));
		Screens.until(() -> list(yunchuan, R.id.list_hospitals_id) != null);
		// getChildAt returns only rows that have been laid out, so the list is shown first.
		Screens.shown(yunchuan);
		ListView rows = (ListView) yunchuan.findViewById(R.id.list_hospitals_id);
		// The first hospital has a download link, so its button starts an ACTION_VIEW of the
		// server's address.
		rows.getChildAt(0).findViewById(R.id.app_download).performClick();
		Intent app = shadowOf(yunchuan).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, app.getAction());
		assertEquals("http://127.0.0.1:18080/", app.getDataString());
		rows.getChildAt(1).findViewById(R.id.app_download).performClick();
		// The second hospital has no link, so its button starts nothing.
		assertNull(shadowOf(yunchuan).getNextStartedActivity());
	}
}
