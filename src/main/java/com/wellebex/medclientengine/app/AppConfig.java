/*
 * Wraps one private SharedPreferences file, used both for app settings and for saved form data,
 * and loads server and API endpoints from a bundled XML resource. init loads the XML through
 * loadConfig, which builds URLs from element attributes and passes them to setConfig for a single
 * commit; the getters then read those keys with fallbacks. An in-memory flag turns repeat init
 * calls into no-ops after a successful load. Other helpers read manifest meta-data flags and the
 * package version, derive a device token from the MAC and device id, and copy HTTP client cookies
 * into the WebView cookie store.
 */
package com.wellebex.medclientengine.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Xml;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.wellebex.medclientengine.R;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medutilities.JsonUtils;
import com.wellebex.medutilities.Md5Utils;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

@SuppressLint("NewApi")
public class AppConfig {

	/**
	 * Held only in memory, so each new process starts at false and init loads the config again; a
	 * failed load leaves it false, so the next init retries.
	 */
	private static boolean mIsInitialized = false;

	/**
	 * Every preference method below goes through this one file in private mode; their commit calls
	 * write synchronously, and the boolean they return is ignored.
	 */
	public static SharedPreferences getPreference(Context context) {
		return context.getSharedPreferences("app_config",
				Context.MODE_PRIVATE);
	}

	/**
	 * 设置就医提醒开关
	 */
	public static void setRmdAlert(Context context, String ID,
			boolean vibrate, boolean ring) {
		// Stores one JSON string per ID under RMD_ALERT_ plus the ID. For example, ID 7 with
		// vibrate on and ring off gives the key RMD_ALERT_7 holding {"vibrate":true,"ring":false}.
		SharedPreferences s = getPreference(context);
		JSONObject j = new JSONObject();
		JsonUtils.put(j, "vibrate", vibrate);
		JsonUtils.put(j, "ring", ring);
		s.edit().putString("RMD_ALERT_" + ID,
				j.toString()).commit();
	}

	/**
	 * Returns the raw JSON text written by setRmdAlert, or an empty string if none was saved;
	 * callers parse it themselves.
	 */
	public static String getRmdAlert(Context context, String ID) {
		SharedPreferences s = getPreference(context);
		return s.getString("RMD_ALERT_" + ID, "");
	}

	/**
	 * 保存最后一次就诊信息
	 */
	public static void setLastFeePatient(Context context, String name,
			String card) {
		SharedPreferences s = getPreference(context);
		JSONObject j = new JSONObject();
		JsonUtils.put(j, "name", name);
		JsonUtils.put(j, "card", card);
		// Each call replaces the previous record whole; there is one slot, not a history.
		s.edit().putString("LAST_FEE_PATIENT", j.toString()).commit();
	}

	public static String getLastFeePatient(Context context) {
		SharedPreferences s = getPreference(context);
		// An empty string means nothing has been saved yet; the same holds for the other
		// last-record getters.
		return s.getString("LAST_FEE_PATIENT", "");
	}

	/**
	 * 保存最后一次预约挂号用户信息
	 */
	public static void setLastPatient(Context context, String name, String ID,
			String phone) {
		SharedPreferences s = getPreference(context);
		JSONObject j = new JSONObject();
		JsonUtils.put(j, "name", name);
		JsonUtils.put(j, "ID", ID);
		JsonUtils.put(j, "phone", phone);
		s.edit().putString("LAST_PATIENT", j.toString()).commit();
	}

	public static String getLastPatient(Context context) {
		SharedPreferences s = getPreference(context);
		return s.getString("LAST_PATIENT", "");
	}

	/**
	 * 保存最后一次查询结果
	 */
	public static void setLastReport(Context context, String name,
			String report, String ID, String phone) {
		// Follows the same single-slot JSON pattern as the other last-record setters, with the
		// report text stored as a plain string field.
		JSONObject j = new JSONObject();
		JsonUtils.put(j, "name", name);
		JsonUtils.put(j, "ID", ID);
		JsonUtils.put(j, "phone", phone);
		JsonUtils.put(j, "report", report);
		SharedPreferences s = getPreference(context);
		s.edit().putString("LAST_REPORT", j.toString()).commit();
	}

	public static String getLastReport(Context context) {
		SharedPreferences s = getPreference(context);
		return s.getString("LAST_REPORT", "");
	}

	/**
	 * Private, and init is the only caller, always passing 1.
	 */
	private static void setTerminal(Context context, int terminal) {
		SharedPreferences s = getPreference(context);
		s.edit().putInt("TERMINAL", terminal).commit();
	}

	public static int getTerminal(Context context) {
		SharedPreferences s = getPreference(context);
		// Falls back to 1 when unset, the same value init writes.
		return s.getInt("TERMINAL", 1);
	}

	// 保存服务器版本号
	public static void setServerVeision(Context context, int serverVeision) {
		SharedPreferences preferences = getPreference(context);
		preferences.edit().putInt("serverVeision", serverVeision).commit();
	}

	public static int getServerVeision(Context context) {
		SharedPreferences preferences = getPreference(context);
		// 0 means no server version has been saved.
		return preferences.getInt("serverVeision", 0);
	}

	public static void setHospitalDynamicNewData(Context context,
			String newDataTime) {
		// 保存医院动态中时间
		SharedPreferences sharedPreferences = getPreference(context);
		sharedPreferences.edit()
				.putString("HOSPITAL_DYNAMIC_NEWERDATE", newDataTime).commit();
	}

	public static String getHospitalDynamicNewData(Context context) {
		SharedPreferences sharedPreferences = getPreference(context);
		// Unlike most string getters here, returns null rather than an empty string when unset.
		return sharedPreferences.getString("HOSPITAL_DYNAMIC_NEWERDATE", null);
	}

	// 保存医院动态服务是否有更新
	public static void setHosDynamicIsNew(Context context, int hosDynamicIsNew) {
		SharedPreferences sharedPreferences = getPreference(context);
		sharedPreferences.edit().putInt("hosDynamicIsNew", hosDynamicIsNew)
				.commit();
	}

	public static int getHosDynamicIsNew(Context context) {
		SharedPreferences sharedPreferences = getPreference(context);
		// 0 when nothing has been stored.
		return sharedPreferences.getInt("hosDynamicIsNew", 0);
	}

	private static boolean setConfig(Context context, String hospitalID,
			String hospitalServer, String pushServer, String pushHost,
			String upgradeServer, String host, String port, String shareServer,
			HashMap<String, ApiConfig> apiConfigsMap) {
		// All values go through one editor, so they land in a single commit at the end. The commit
		// runs even after a JSON error, so entries added before the failure are kept while the
		// method reports false.
		boolean bRet = true;

		SharedPreferences preferences = getPreference(context);
		SharedPreferences.Editor editor = preferences.edit();

		// 将医院ID保存到本地
		editor.putString("HOSPITAL_ID", hospitalID);

		// 保存服务器地址到本地
		editor.putString("HOS_SERVER_URL", hospitalServer);
		editor.putString("PUSH_SERVER_URL", pushServer);
		editor.putString("PUSH_HOST", pushHost);
		editor.putString("UPGRADE_SERVER_URL", upgradeServer);
		editor.putString("HOST", host);
		editor.putString("PORT", port);
		editor.putString("SHARE_SERVER_URL", shareServer);

		// 保存API配置信息到本地
		Set<String> set = apiConfigsMap.keySet();
		try {
			Iterator<String> iterator = set.iterator();
			while (iterator.hasNext()) {
				String key = iterator.next();

				ApiConfig apiConfig = apiConfigsMap.get(key);
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("name", apiConfig.name);
				jsonObject.put("version", apiConfig.version);

				editor.putString(key, jsonObject.toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
			bRet = false;
		}

		editor.commit();

		return bRet;
	}

	public static String getHost(Context context) {
		SharedPreferences preferences = getPreference(context);
		// Falls back to the text 0 until init has stored a value; getPort and getHospitalID do the
		// same.
		return preferences.getString("HOST", "0");
	}

	public static String getPort(Context context) {
		SharedPreferences preferences = getPreference(context);
		return preferences.getString("PORT", "0");
	}

	public static String getHospitalID(Context context) {
		SharedPreferences preferences = getPreference(context);
		return preferences.getString("HOSPITAL_ID", "0");
	}

	private static boolean isInitialized(Context context) {
		return mIsInitialized;
	}

	private static void setInitialized(Context context, boolean bInitialized) {
		mIsInitialized = bInitialized;
	}

	public static boolean init(Context context) {
		boolean ret = true;

		// If already initialized, returns true without touching preferences.
		if (!isInitialized(context)) {
			// The terminal is written before loading, so it is set even when loadConfig fails.
			setTerminal(context, 1);
			if (!loadConfig(context)) {
				ret = false;
			} else {
				setInitialized(context, true);
			}
		}

		return ret;
	}

	/**
	 * Saved override that loadConfig reads only when the marker package is installed; both fields
	 * must be non-empty there, otherwise the XML values win.
	 */
	public static void setHostAndPort(Context context, String host, String port) {
		SharedPreferences preferences = getPreference(context);

		JSONObject j = new JSONObject();
		JsonUtils.put(j, "setHost", host);
		JsonUtils.put(j, "setPort", port);

		preferences.edit().putString("SET_HOST_PORT", j.toString()).commit();
	}

	public static String getHostAndPort(Context context) {
		SharedPreferences preferences = getPreference(context);
		return preferences.getString("SET_HOST_PORT", "");

	}

	// 检测此包名是否存在手机中
	public static boolean isPackageInstalled(Context activity, String packageName) {
		// Null or empty names count as not installed, without asking the package manager.
		if (packageName == null || "".equals(packageName))
			return false;
		try {
			// Absence is signalled only by NameNotFoundException; the returned info is discarded.
			activity.getPackageManager().getApplicationInfo(packageName,
					PackageManager.GET_UNINSTALLED_PACKAGES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Reads one of two raw XML resources, chosen by whether the marker package is installed, and
	 * walks it with a pull parser, acting only on start tags. A repeated element overwrites the
	 * earlier values, so the last one wins. Any exception, such as a missing resource or malformed
	 * XML, returns false, and nothing is saved.
	 */
	private static boolean loadConfig(Context activity) {
		try {

			String HOSPITAL_ID = null;
			String HOS_SERVER_URL = null;
			String PUSH_SERVER_URL = null;
			String PUSH_HOST = null;
			String UPGRADE_SERVER_URL = null;
			String HOST = null;
			String PORT = null;
			String SHARE_SERVER_URL = null;
			HashMap<String, ApiConfig> API_CONFIG = new HashMap<String, ApiConfig>();

			InputStream inStream;
			if (AppConfig.isPackageInstalled(activity, "com.wellebex.hundsundebug")) {

				inStream = activity.getResources().openRawResource(
						R.raw.config_aliyun_debug); // 测试
			} else {
				inStream = activity.getResources().openRawResource(
						R.raw.config_aliyun_release); // 生产
			}
			XmlPullParser xmlParser = Xml.newPullParser();
			xmlParser.setInput(inStream, "UTF-8");

			int eventType = xmlParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG: {
					String strName = xmlParser.getName();
					// Tag names are matched ignoring case.
					if (strName.equalsIgnoreCase("server")) {

						String strHost = null, strPort = null;
						// Override path: the JSON from setHostAndPort supplies host and port when
						// both are non-empty. If either is empty, or the JSON does not parse, the
						// element's own attributes are used.
						if (AppConfig.isPackageInstalled(activity,
								"com.wellebex.hundsundebug")) {
							String hostAndPort = AppConfig
									.getHostAndPort(activity);
							try {
								if (!hostAndPort.isEmpty()) {
									JSONObject jHostAndPort = new JSONObject(
											hostAndPort);
									strHost = JsonUtils.getStr(jHostAndPort,
											"setHost");
									strPort = JsonUtils.getStr(jHostAndPort,
											"setPort");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (strHost == null || "".equals(strHost)
									|| strPort == null || "".equals(strPort)) {
								strHost = xmlParser.getAttributeValue(null,
										"host");
								strPort = xmlParser.getAttributeValue(null,
										"port");
							}
						} else {
							strHost = xmlParser.getAttributeValue(null, "host");
							strPort = xmlParser.getAttributeValue(null, "port");
						}
						String strProtocal = xmlParser.getAttributeValue(null,
								"protocal");
						String strPath = xmlParser.getAttributeValue(null,
								"path");
						HOS_SERVER_URL = strProtocal + "://" + strHost + ":"
								+ strPort + strPath;

						// HOST and PORT keep the same values that went into the URL, including an
						// override.
						HOST = strHost;
						PORT = strPort;

					} else if (strName.equalsIgnoreCase("api")) {

						// Entries are keyed by the key attribute; a repeated key replaces the
						// earlier entry.
						String apiKey = xmlParser.getAttributeValue(null, "key");

						ApiConfig api = new ApiConfig();
						api.name = xmlParser.getAttributeValue(null, "name");
						api.version = xmlParser
								.getAttributeValue(null, "version");

						API_CONFIG.put(apiKey, api);

					} else if (strName.equalsIgnoreCase("hospital")) {

						HOSPITAL_ID = xmlParser.getAttributeValue(null, "id");

					} else if (strName.equalsIgnoreCase("pushService")) {

						String strProtocal = xmlParser.getAttributeValue(null,
								"protocal");
						// PUSH_HOST is saved on its own as well as inside the push URL.
						PUSH_HOST = xmlParser.getAttributeValue(null, "host");
						String strPort = xmlParser
								.getAttributeValue(null, "port");
						String strPath = xmlParser
								.getAttributeValue(null, "path");
						PUSH_SERVER_URL = strProtocal + "://" + PUSH_HOST + ":"
								+ strPort + strPath;

					} else if (strName.equalsIgnoreCase("upgradeServer")) {

						String strProtocal = xmlParser.getAttributeValue(null,
								"protocal");
						String strHost = xmlParser.getAttributeValue(null,
								"host");
						String strPort = xmlParser.getAttributeValue(null,
								"port");
						String strPath = xmlParser.getAttributeValue(null,
								"path");
						UPGRADE_SERVER_URL = strProtocal + "://" + strHost
								+ ":" + strPort + strPath;

					} else if (strName.equalsIgnoreCase("shareServer")) {

						String strProtocal = xmlParser.getAttributeValue(null,
								"protocal");
						String strHost = xmlParser.getAttributeValue(null,
								"host");
						String strPort = xmlParser.getAttributeValue(null,
								"port");
						String strPath = xmlParser.getAttributeValue(null,
								"path");
						SHARE_SERVER_URL = strProtocal + "://" + strHost + ":"
								+ strPort + strPath;
					}
				}
					break;
				default:
					break;
				}

				// Moves to the next parser event; the loop ends at END_DOCUMENT.
				eventType = xmlParser.next();
			}

			// Every required value must be present before anything is written. A URL built by
			// concatenation is non-null once its element has been seen, so this check detects a
			// missing element, not a missing attribute. An empty api map is accepted.
			return (HOSPITAL_ID == null || HOS_SERVER_URL == null
					|| PUSH_SERVER_URL == null || PUSH_HOST == null
					|| SHARE_SERVER_URL == null || UPGRADE_SERVER_URL == null
					|| API_CONFIG == null || HOST == null || PORT == null) ? false
					: setConfig(activity, HOSPITAL_ID, HOS_SERVER_URL,
							PUSH_SERVER_URL, PUSH_HOST, UPGRADE_SERVER_URL,
							HOST, PORT, SHARE_SERVER_URL, API_CONFIG);

		} catch (Exception e) {
			e.printStackTrace();

			return false;
		}
	}

	// 获取当前客户端的版本号
	public static int getUpgradeVersion(Context context) {
		// Returns 0 if the package lookup fails.
		int upGradeVersion = 0;
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(),
					0);
			upGradeVersion = info.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return upGradeVersion;
	}

	// 获取当前客户端版本号
	public static String getAppVersion(Context context) {
		// Returns null if the package lookup fails.
		String version = null;
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(),
					0);
			version = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}

	public static String getUserToken(Context context) {

		// 获取手机的MAC地址
		String strMac = null;
		String strImei = null;

		// Either service lookup may come back null, and then that part of the token input stays
		// null.
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		if (wifiManager != null) {
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			strMac = wifiInfo.getMacAddress();
		}

		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager != null) {
			strImei = telephonyManager.getDeviceId();
		}

		// String concatenation turns a null MAC or device id into the text null, so the input
		// passed to Md5Utils.getStringKey is never null; the result depends on both values.
		return Md5Utils.getStringKey(strMac + strImei);
	}

	/**
	 * Reads the flag from this package's manifest meta-data; a missing key, missing meta-data or
	 * any exception gives false.
	 */
	public static boolean isMapEnabled(Context context) {
		boolean isEnableMap = false;
		try {
			ApplicationInfo applicationInfo = null;
			String pkgName = context.getPackageName();
			applicationInfo = context.getPackageManager().getApplicationInfo(
					pkgName, PackageManager.GET_META_DATA);
			Bundle b = applicationInfo.metaData;
			if (b != null) {

				if (b != null) {
					isEnableMap = b.getBoolean("enable_map");
				}
			}
		} catch (Exception ex) {
		}
		return isEnableMap;
	}

	/**
	 * Same meta-data lookup as isMapEnabled, with the same false result when the key is absent or
	 * the lookup fails.
	 */
	public static boolean isBodyGuideEnabled(Context context) {
		boolean isEnableBodyGuide = false;
		try {
			ApplicationInfo applicationInfo = null;
			String pkgName = context.getPackageName();
			applicationInfo = context.getPackageManager().getApplicationInfo(
					pkgName, PackageManager.GET_META_DATA);
			Bundle b = applicationInfo.metaData;
			if (b != null) {

				if (b != null) {
					isEnableBodyGuide = b.getBoolean("enable_bodyguide");
				}
			}
		} catch (Exception ex) {
		}
		return isEnableBodyGuide;
	}

	/**
	 * Same meta-data lookup as isMapEnabled; false when the key is absent or the lookup fails.
	 */
	public static boolean isConsultationEnabled(Context context) {
		boolean isEnableConsultation = false;
		try {
			ApplicationInfo applicationInfo = null;
			String pkgName = context.getPackageName();
			applicationInfo = context.getPackageManager().getApplicationInfo(
					pkgName, PackageManager.GET_META_DATA);
			Bundle b = applicationInfo.metaData;
			if (b != null) {

				if (b != null) {
					isEnableConsultation = b.getBoolean("enable_consultation");
				}
			}
		} catch (Exception ex) {
		}
		return isEnableConsultation;
	}

	/**
	 * Same meta-data lookup as isMapEnabled; false when the key is absent or the lookup fails.
	 */
	public static boolean isRegistrationRecordEnabled(Context context) {
		boolean isRegistrationRecordEnabled = false;
		try {
			ApplicationInfo applicationInfo = null;
			String pkgName = context.getPackageName();
			applicationInfo = context.getPackageManager().getApplicationInfo(pkgName,
					PackageManager.GET_META_DATA);
			Bundle b = applicationInfo.metaData;
			if (b != null) {

				if (b != null) {
					isRegistrationRecordEnabled = b.getBoolean("enable_registration_record");
				}
			}
		} catch (Exception ex) {
		}
		return isRegistrationRecordEnabled;
	}
	
	/**
	 * Same meta-data lookup as isMapEnabled; false when the key is absent or the lookup fails.
	 */
	public static boolean isDeleteRegistrationRecordQuestion(Context context) {
		boolean isDeletetRegistrationRecordQuestion = false;
		try {
			ApplicationInfo applicationInfo = null;
			String pkgName = context.getPackageName();
			applicationInfo = context.getPackageManager().getApplicationInfo(pkgName,
					PackageManager.GET_META_DATA);
			Bundle b = applicationInfo.metaData;
			if (b != null) {

				if (b != null) {
					isDeletetRegistrationRecordQuestion = b.getBoolean("enable_delete_registration_record_question");
				}
			}
		} catch (Exception ex) {
		}
		return isDeletetRegistrationRecordQuestion;
	}
	
	/**
	 * General form of the flag readers above: reads the given meta-data key as a boolean, giving
	 * false when it is absent, not a boolean, or the lookup fails.
	 */
	public static boolean isVersionParam(Context context, String isVaryVersionParam) {

		boolean isVaryVersion = false;
		try {
			ApplicationInfo applicationInfo = null;
			String pkgName = context.getPackageName();
			applicationInfo = context.getPackageManager().getApplicationInfo(
					pkgName, PackageManager.GET_META_DATA);
			Bundle b = applicationInfo.metaData;
			if (b != null) {

				if (b != null) {
					isVaryVersion = b.getBoolean(isVaryVersionParam);
				}
			}
		} catch (Exception ex) {
		}
		return isVaryVersion;
	}

    /**
     * Reads the given meta-data key as an int, giving 0 when it is absent, not an int, or the
     * lookup fails.
     */
    public static int versionParamInteger(Context context, String integerParam) {
        
        int integerValue = 0;
        try {
            ApplicationInfo applicationInfo = null;
            String pkgName = context.getPackageName();
            applicationInfo = context.getPackageManager().getApplicationInfo(
                    pkgName, PackageManager.GET_META_DATA);
            Bundle b = applicationInfo.metaData;
            if (b != null) {

                if (b != null) {
                    integerValue = b.getInt(integerParam);
                }
            }
        } catch (Exception ex) {
        }
        return integerValue;
    }
    
    /**
     * Copies every cookie held by the client that CloudUtils returns into the WebView cookie
     * manager, under the given url.
     */
    public static void synCookies(Context context, String url) {
        DefaultHttpClient httpclient = ((DefaultHttpClient) CloudUtils
                .getHttpClient().getHttpClient());
        List<Cookie> lstCookies = httpclient.getCookieStore().getCookies();
        // With no cookies, nothing is touched, not even the cookie managers.
        if (lstCookies.isEmpty()) {

        } else {
            // createInstance must run before CookieSyncManager.getInstance, which the loop calls.
            CookieSyncManager.createInstance(context);
            CookieManager cookieManager = CookieManager.getInstance();
            for (Cookie tmpCookie : lstCookies)
            {
                // Only name, value and domain are copied; path, expiry and secure flags are
                // dropped. For example, name sid, value 42 and domain d give sid=42; domain=d.
                String str = tmpCookie.getName() + "=" + tmpCookie.getValue()
                        + "; domain=" + tmpCookie.getDomain();

                cookieManager.setCookie(url, str);
                // Sync runs after each cookie rather than once at the end.
                CookieSyncManager.getInstance().sync();
            }

        }
    }

}
