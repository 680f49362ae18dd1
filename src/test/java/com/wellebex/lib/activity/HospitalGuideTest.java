/*
 * Tests the hospital guide screens with a record the server returns. setUp sends request 769 once,
 * and the first two tests open their screens with that record. The guide test walks from
 * HospitalNavigationActivity to the route map, the floor list and plan, and the nearby-place kinds
 * and list, reading map state through Screens.mapTexts. The introduction test checks the full
 * text, the phone, mail and web links, and the data each button starts a screen with. The last
 * test uses a hospital without location or plan and checks that the guides refuse with toasts.
 */
package com.wellebex.lib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.wellebex.lib.R;
import com.wellebex.lib.activity.hospital.HospitalAroundActivity;
import com.wellebex.lib.activity.hospital.HospitalAroundListActivity;
import com.wellebex.lib.activity.hospital.HospitalFloorsActivity;
import com.wellebex.lib.activity.hospital.HospitalGuideActivity;
import com.wellebex.lib.activity.hospital.HospitalIntroActivity;
import com.wellebex.lib.activity.hospital.HospitalNavigationActivity;
import com.wellebex.lib.activity.hospital.HosptialFloorActivity;
import com.wellebex.lib.activity.hospital.MapActivity;
import com.wellebex.medclientengine.app.AppConfig;
import com.wellebex.testsupport.AppTestSupport;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The hospital guide (医院导航) and introduction (医院介绍) against the stand-in server and map. */
@RunWith(RobolectricTestRunner.class)
public class HospitalGuideTest {

	/**
	 * On the floor list, the header's right button opens the floor plan.
	 */
	private static final int HEADER_RIGHT = com.wellebex.medclientuikit.R.id.header_right_button;

	private Activity host;
	/**
	 * The hospital record from request 769, shared by the first two tests.
	 */
	private JSONObject hospital;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.freshApp();
		host = Robolectric.buildActivity(Activity.class).setup().get();
		AppConfig.init(host);
		// the home page's 医院导航 tile and the department list send 769 and open these with the reply
		hospital = Screens.request(host, 769, null);
	}

	@Test
	public void guideLeadsFromTheCardToRoutesFloorsAndNearbyPlaces() throws Exception {
		HospitalNavigationActivity nav = Screens.open(HospitalNavigationActivity.class, 5, "医院导航", null, hospital);
		// The card joins the name and grade, then gives address, route and phone lines, each with
		// its prefix.
		assertTrue(Screens.shown(nav).contains("云川市人民医院（二级甲等综合医院）\n地址:云川市青山路1号\n线路:乘1路、3路公交车至人民医院站下车\n电话:0800-1000120,0800-1000121\n"));

		// routes from the location stand-in's fix (the railway station) to the hospital
		Screens.tap(nav, R.id.map_navigation_rel);
		// Screens.next starts the screen the tap asked for.
		HospitalGuideActivity guide = Screens.next(nav);
		View map = guide.findViewById(R.id.hospital_guide_map_view);
		assertTrue(Screens.mapTexts(map).contains("标注：云川市人民医院"));
		Screens.tap(guide, R.id.hospital_guide_car_button);
		// The car button draws a 1371 m route from the current location to the hospital. mapTexts
		// lists the map's centre, markers, location and routes line by line.
		assertTrue(Screens.mapTexts(map).contains("中心 30.2476,120.1935\n标注：云川市人民医院\n我的位置：30.2476,120.1935 精度30.0米 方向0.0°\n路线：1371米\n"));
		Screens.tap(guide, R.id.hospital_guide_bus_button);
		// The bus button adds a transit route of the same 1371 m.
		assertTrue(Screens.mapTexts(map).contains("\n公交路线：1371米\n"));
		Screens.tap(guide, R.id.hospital_guide_walk_button);
		// Walking keeps the bus route listed and adds a plain route after the location line.
		assertTrue(Screens.mapTexts(map).contains("\n公交路线：1371米\n我的位置：30.2476,120.1935 精度30.0米 方向0.0°\n路线：1371米\n"));

		Screens.tap(nav, R.id.floor_navigation_rel);
		HospitalFloorsActivity floors = Screens.next(nav);
		// The floor list pairs each department with its place.
		assertTrue(Screens.shown(floors).contains("科室\n位置\n内科\n门诊楼二层东区\n外科\n门诊楼二层西区\n"));
		Screens.tap(floors, HEADER_RIGHT);
		HosptialFloorActivity plan = Screens.next(floors);
		ImageView image = (ImageView) plan.findViewById(R.id.hospital_floor_guide_image);
		// The plan image arrives later than the screen, so the test waits for its drawable before
		// laying the screen out and reading the scale.
		AppTestSupport.await(() -> image.getDrawable() != null);
		Screens.shown(plan);
		// The scale is the image matrix's MSCALE_X; a double tap doubles it, e.g. from 0.5 to 1.0.
		float base = scale(image);
		doubleTap(image);
		assertEquals(2 * base, scale(image), 0.001f);

		Screens.tap(nav, R.id.around_navigation_rel);
		HospitalAroundActivity kinds = Screens.next(nav);
		assertTrue(Screens.shown(kinds).contains("停车场\n酒店\n银行\n加油站\n"));
		// Row 0, the parking kind, lists its places in increasing distance: 53, 627 and 1371 m.
		Screens.tapRow(kinds, R.id.hospital_around_list_view, 0);
		HospitalAroundListActivity places = Screens.next(kinds);
		ListView list = (ListView) places.findViewById(R.id.hospital_around_list_view);
		AppTestSupport.await(() -> list.getAdapter() != null);
		assertTrue(Screens.shown(places).contains("53米\n医院地下停车场\n庆春路79号\n627米\n庆春广场停车场\n庆春路118号\n1371米\n城站停车场\n"));
		Screens.tapRow(places, R.id.hospital_around_list_view, 1);
		// Row 1 opens that single place on a map at level 12, centred on it and marked.
		MapActivity one = Screens.next(places);
		assertTrue(Screens.shown(one).startsWith("庆春广场停车场\n"));
		assertTrue(Screens.mapTexts(one.findViewById(R.id.baidu_map_view)).contains("级别12 中心 30.2603,120.1951\n标注：庆春广场停车场\n"));
	}

	@Test
	public void introductionShowsTheWholeHospitalWithItsLinksAndButtons() throws Exception {
		// phone numbers link as the device's country reads them
		TelephonyManager phone = (TelephonyManager) host.getSystemService(Context.TELEPHONY_SERVICE);
		// With the SIM country set to cn, phone numbers are linked with their dashes dropped, as
		// the tel: check on the second number shows.
		shadowOf(phone).setSimCountryIso("cn");
		HospitalIntroActivity intro = Screens.open(HospitalIntroActivity.class, 5, "医院介绍", null, hospital);
		assertTrue(Screens.shown(intro).contains("云川市人民医院（二级甲等综合医院）\n地址：云川市青山路1号\n途经医院公交路线：\n乘1路、3路公交车至人民医院站下车\n"
				+ "联系电话：\n0800-1000120\n0800-1000121\n医院网址：\nhttp://www.h001.example.org/\n电子邮箱：\ninfo@h001.example.org\n"
				+ "医院简介\n市级医疗中心，设内科、外科、妇产科、儿科等临床科室，提供门诊、住院与体检服务。\n地图导航\n楼层导航\n周边商户\n"));
		LinearLayout tels = (LinearLayout) intro.findViewById(R.id.hospital_intro_tel_list_layout);
		assertEquals("tel:08001000121", ((TextView) tels.getChildAt(1)).getUrls()[0].getURL());
		assertEquals("mailto:info@h001.example.org", ((TextView) intro.findViewById(R.id.hospital_intro_email_text)).getUrls()[0].getURL());
		assertEquals("http://www.h001.example.org/", ((TextView) intro.findViewById(R.id.hospital_intro_url_text)).getUrls()[0].getURL());

		// The head image opens the picture in the floor plan screen, passing the image address as
		// data.
		Screens.tap(intro, R.id.hospital_intro_head_image);
		assertEquals("{\"url\":\"http:\\/\\/127.0.0.1:18080\\/img\\/gen\\/hospital\\/H001.png\"}", data(started(intro, HosptialFloorActivity.class)));
		Screens.tap(intro, R.id.hospital_intro_guide_button);
		assertEquals("云川市人民医院", new JSONObject(data(started(intro, HospitalGuideActivity.class))).getString("hosName"));
		Screens.tap(intro, R.id.hospital_intro_floor_button);
		// Unlike the other buttons, the floor button starts its screen only after a wait, so the
		// test awaits it.
		AppTestSupport.await(() -> shadowOf(intro).peekNextStartedActivity() != null);
		// Its data carries the 6 floor items from the server.
		assertEquals(6, new JSONObject(data(started(intro, HospitalFloorsActivity.class))).getJSONArray("items").length());
		Screens.tap(intro, R.id.hospital_intro_around_button);
		// The nearby button passes the hospital's latitude.
		assertEquals(30.2592, new JSONObject(data(started(intro, HospitalAroundActivity.class))).getDouble("latitude"), 1e-9);
	}

	@Test
	public void withoutLocationOrPlanTheGuidesStayShutAndSaySo() throws Exception {
		// a hospital of the directory that has neither (3329, as the city's list fetches it)
		JSONObject county = Screens.request(host, 3329, new JSONObject().put("id", "H004"));
		HospitalNavigationActivity nav = Screens.open(HospitalNavigationActivity.class, 5, "医院导航", null, county);
		// Opening the card already toasts that the hospital has no location.
		assertEquals("医院没有位置信息！", ShadowToast.getTextOfLatestToast());
		Screens.tap(nav, R.id.map_navigation_rel);
		Screens.tap(nav, R.id.around_navigation_rel);
		// Neither the map tap nor the nearby tap starts anything; the floor list still opens, but
		// its plan button only toasts.
		assertNull(shadowOf(nav).getNextStartedActivity());
		Screens.tap(nav, R.id.floor_navigation_rel);
		HospitalFloorsActivity floors = Screens.next(nav);
		Screens.tap(floors, HEADER_RIGHT);
		assertEquals("医院没有平面导航图！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(floors).getNextStartedActivity());

		// A plan address the server cannot serve makes the plan screen toast a download failure.
		Screens.open(HosptialFloorActivity.class, 5, "医院平面图", null, new JSONObject().put("url", "http://127.0.0.1:18080/img/plan/none.png"));
		Screens.until(() -> "医院平面图下载失败！".equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Takes the next started intent and checks its target class; it throws if nothing was started.
	 */
	private static Intent started(Activity from, Class<?> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static String data(Intent intent) throws Exception {
		// Returns the data as the raw string, so callers parse it themselves when it holds an
		// object.
		return new JSONObject(intent.getStringExtra("json")).getString("data");
	}

	private static float scale(ImageView image) {
		// getValues fills the 3×3 matrix row by row; only the horizontal scale is read.
		float[] values = new float[9];
		image.getImageMatrix().getValues(values);
		return values[Matrix.MSCALE_X];
	}

	private static void doubleTap(View view) {
		long t = SystemClock.uptimeMillis();
		// Four events 50 ms apart form down, up, down, up. i & 2 picks the down time: t for i = 0
		// and 1, and t + 100 for i = 2 and 3, so each tap carries its own down.
		long[] times = {t, t + 50, t + 100, t + 150};
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP};
		for (int i = 0; i < 4; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(times[i & 2], times[i], actions[i], 100, 100, 0));
		}
		// Idling the main looper runs the work the touch events posted before the scale is read.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
