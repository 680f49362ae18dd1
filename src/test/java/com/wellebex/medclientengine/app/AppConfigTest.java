/*
 * Checks that AppConfig.init reads the app's raw config and that UrlConfig builds the server,
 * push, upgrade and request URLs from it; freshApp clears AppConfig's initialized flag first, so
 * init really reads the config again.
 */
package com.wellebex.medclientengine.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.wellebex.testsupport.AppTestSupport;

@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {

	private Context context;

	@Before
	public void setUp() {
		AppTestSupport.freshApp();
		context = RuntimeEnvironment.getApplication();
	}

	@Test
	public void initReadsTheRawConfigAndUrlConfigBuildsRequestUrlsFromIt() throws Exception {
		assertTrue(AppConfig.init(context));

		assertEquals("http://127.0.0.1:18080/", UrlConfig.getHospitalServerUrl(context));
		assertEquals("H001", AppConfig.getHospitalID(context));
		assertEquals("127.0.0.1", UrlConfig.getPushHost(context));
		assertEquals("http://127.0.0.1:18080/upgrade/check", UrlConfig.getUpgradeServerUrl(context));
		assertEquals("user/v1", UrlConfig.getApiUrl(context, "user"));
		// An API name that is not in the config gives an empty string rather than an error.
		assertEquals("", UrlConfig.getApiUrl(context, "no_such_api"));

		// Request 257 with no entity maps to the server base plus "signin".
		assertEquals("http://127.0.0.1:18080/signin", UrlConfig.getRequestUrl(context, 257, null));
		assertEquals("http://127.0.0.1:18080/user/v1/hospitals/H001/verify/phone",
				UrlConfig.getRequestUrl(context, 512, null));
		// An entity's "hid" replaces the configured hospital and its "id" fills the path.
		JSONObject entity = new JSONObject().put("hid", "H002").put("id", "P9");
		// With hid H002 and id P9, the path uses H002 in place of the configured H001 and ends in
		// patients/P9.
		assertEquals("http://127.0.0.1:18080/hos/v1/hospitals/H002/my/patients/P9",
				UrlConfig.getRequestUrl(context, 1042, entity));
	}
}
