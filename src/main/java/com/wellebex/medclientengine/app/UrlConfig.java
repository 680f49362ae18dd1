package com.wellebex.medclientengine.app;

import android.content.Context;
import android.util.Log;

import com.wellebex.medclientengine.object.ArticleData;
import com.wellebex.medutilities.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UrlConfig {

	/**
	 * Reads the API descriptor stored under the given key (JSON with "name"
	 * and "version") and returns "name/version", or "" if it cannot be parsed.
	 */
	public static String getApiUrl(Context context, final String url) {
		// Starts as "" so that every failure path below yields an empty segment rather than null.
		String ret = "";
		// A missing key gives "", which fails to parse in the next step, so an unknown service
		// also returns "".
		String version = AppConfig.getPreference(context).getString(url, "");
		try {
			// Given the stored value {"name":"user","version":"v1"}, this returns "user/v1".
			// Callers add "/hospitals/..." after it, so the result must not end with a slash.
			JSONObject jobj = new JSONObject(version);
			// The casts assume both fields are JSON strings.
			String name = (String) jobj.get("name");
			String ver = (String) jobj.get("version");
			ret = name + "/" + ver;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret;
	}

	public static String getAssaySheetUrl(Context context) {
		return UrlConfig.getHospitalServerUrl(context)
				+ UrlConfig.getApiUrl(context, "sheet") + "/hospitals/"
				+ AppConfig.getHospitalID(context) + "/sheets/assay";
	}

	public static String getDoctorImageUrl(Context context) {
		return UrlConfig.getHospitalServerUrl(context)
				+ UrlConfig.getApiUrl(context, "hospital_user") + "/hospitals/"
				+ AppConfig.getHospitalID(context) + "/my/upload/image";
	}

	/**
	 * hosId is sent empty on purpose in this query; only usId carries the value.
	 */
	public static String getDownloadUrl(Context context, String uid) {
		return UrlConfig.getHospitalServerUrl(context)
				+ "barcode/route?hosId=&usId=" + uid;
	}

	public static String getHistoryReportListUrl(Context context) {
		return UrlConfig.getHospitalServerUrl(context)
				+ UrlConfig.getApiUrl(context, "sheet") + "/hospitals/"
				+ AppConfig.getHospitalID(context) + "/my/sheets/";
	}

	public static String getHistoryReportUrl(Context context, String id) {
		return UrlConfig.getHospitalServerUrl(context)
				+ UrlConfig.getApiUrl(context, "sheet") + "/hospitals/"
				+ AppConfig.getHospitalID(context) + "/my/sheets/" + id;
	}

	/**
	 * Every URL builder in this class prefixes this value, including fixed paths such as
	 * "barcode/route" and "signin". A stored value must therefore end with "/". With nothing
	 * stored, the default "localhost" has no scheme and no trailing slash.
	 */
	public static String getHospitalServerUrl(Context context) {
		return AppConfig.getPreference(context).getString("HOS_SERVER_URL",
				"localhost");
	}

	public static String getImageReportUrl(Context context) {
		return UrlConfig.getHospitalServerUrl(context)
				+ UrlConfig.getApiUrl(context, "sheet") + "/hospitals/"
				+ AppConfig.getHospitalID(context) + "/sheets/screenage";
	}

	public static String getKnowledgeArticleDetailUrl(Context context,
			String boardId, String atcId) {
		return UrlConfig.getHospitalServerUrl(context)
				+ UrlConfig.getApiUrl(context, "kb") + "/hospitals/"
				+ AppConfig.getHospitalID(context) + "/boards/" + boardId
				+ "/articles/" + atcId;
	}

	public static String getPatientImageUrl(Context context) {
		return UrlConfig.getHospitalServerUrl(context)
				+ UrlConfig.getApiUrl(context, "user") + "/hospitals/"
				+ AppConfig.getHospitalID(context) + "/my/upload/image";
	}

	/**
	 * These host getters return the stored value as is and share the bare "localhost" default when
	 * nothing is stored.
	 */
	public static String getPushHost(Context context) {
		return AppConfig.getPreference(context).getString("PUSH_HOST",
				"localhost");
	}

	public static String getPushServerUrl(Context context) {
		return AppConfig.getPreference(context).getString("PUSH_SERVER_URL",
				"localhost");
	}

	public static String getUpgradeServerUrl(Context context) {
		return AppConfig.getPreference(context).getString("UPGRADE_SERVER_URL",
				"localhost");
	}

	public static String getShareServerUrl(Context context) {
		return AppConfig.getPreference(context).getString("SHARE_SERVER_URL",
				"localhost");
	}

	/**
	 * Maps a numeric request code to a full endpoint URL, or returns null when the code matches no
	 * case.
	 */
	public static String getRequestUrl(Context context, int request, JSONObject params) {
		String url = null;
		String server = getHospitalServerUrl(context);
		// The "hos" descriptor is resolved once up front because most cases below share it; other
		// services look up their own descriptor inline.
		String api = UrlConfig.getApiUrl(context, "hos");
		// A "hid" entry in params takes precedence over the stored hospital ID, so a caller can
		// address another hospital for a single request. Only a null result falls back to the
		// stored ID; an empty string is kept as is.
		String hospitalId = JsonUtils.getStr(params, "hid");
		hospitalId = null == hospitalId ? AppConfig
				.getHospitalID(context) : hospitalId;
		// "id" is read whether or not the chosen case uses it. Where a case does append it and it
		// is absent, Java string concatenation writes the text "null" into the path.
		String id = JsonUtils.getStr(params, "id");

		switch (request) {
		// 分享下载
		case 261:
			url = server + "barcode/inviteFriend";
			break;
		case 262:
			url = server + "inviteFriend/barcode";
			break;
		case 256:
			url = server + "signin";
			break;
		// 257 and 258 share the sign-in path with 256. The request code only selects the URL; the
		// HTTP method is not chosen here.
		case 257:
		case 258:
			url = server + "signin";
			break;
		case 259:
			url = server + "signout";
			break;

		// 版本升级
		case 260:
			// The upgrade URL is returned whole from preferences, with no hospital server prefix
			// and no API segment.
			url = getUpgradeServerUrl(context);
			break;

		// 电话验证
		case 512:
			url = server + UrlConfig.getApiUrl(context, "user") + "/hospitals/"
					+ hospitalId + "/verify/phone";
			break;
		case 513:
			url = server + UrlConfig.getApiUrl(context, "user") + "/hospitals/"
					+ hospitalId + "/verify/phone/"
					+ JsonUtils.getStr(params, "phone");
			break;
		case 514:
			url = server + UrlConfig.getApiUrl(context, "user") + "/hospitals/"
					+ hospitalId + "/check/phone/"
					+ JsonUtils.getStr(params, "phone");
			break;
		case 515:
			url = server + UrlConfig.getApiUrl(context, "user") + "/hospitals/"
					+ hospitalId + "/signup/";
			break;

		// Codes in this block are not in numeric order, and switch order has no effect. Add a new
		// code next to the endpoints it relates to.
		case 519:
			url = server + UrlConfig.getApiUrl(context, "user") + "/hospitals/"
					+ hospitalId + "/password/phone/"
					+ JsonUtils.getStr(params, "phone");
			break;
		case 520:
			url = server + UrlConfig.getApiUrl(context, "user") + "/hospitals/"
					+ hospitalId + "/password";
			break;

		case 516:
		case 517:
			url = server + UrlConfig.getApiUrl(context, "user") + "/hospitals/"
					+ hospitalId + "/my";
			break;
		case 518:
			url = server + UrlConfig.getApiUrl(context, "user") + "/hospitals/"
					+ hospitalId + "/my/password";
			break;

		// The hospital_user group mirrors the user paths above under a different API descriptor.
		case 521:
		case 528:
			url = server + UrlConfig.getApiUrl(context, "hospital_user") + "/hospitals/"
					+ hospitalId + "/my";
			break;
		case 529:
			url = server + UrlConfig.getApiUrl(context, "hospital_user") + "/hospitals/"
					+ hospitalId + "/my/password";
			break;
		case 530:
			url = server + UrlConfig.getApiUrl(context, "hospital_user") + "/hospitals/"
					+ hospitalId + "/verify/phone";
			break;
		case 531:
			url = server + UrlConfig.getApiUrl(context, "hospital_user") + "/hospitals/"
					+ hospitalId + "/verify/phone/"
					+ JsonUtils.getStr(params, "phone");
			break;
		case 532:
			url = server + UrlConfig.getApiUrl(context, "hospital_user") + "/hospitals/"
					+ hospitalId + "/check/phone/"
					+ JsonUtils.getStr(params, "phone");
			break;
		case 533:
			url = server + UrlConfig.getApiUrl(context, "hospital_user") + "/hospitals/"
					+ hospitalId + "/password";
			break;

		// 通过api hos
		case 768:
			url = server + api + "/hospitals/" + hospitalId + "/modules";
			break;
		case 769:
			url = server + api + "/hospitals/" + hospitalId;
			break;
		case 770:
			url = server + api + "/hospitals/" + hospitalId + "/departments/";
			break;
		case 771:
			url = server + api + "/hospitals/" + hospitalId + "/departments/"
					+ id;
			break;
		case 772:
			url = server + api + "/hospitals/" + hospitalId + "/doctors/";
			break;
		case 773:
			url = server + api + "/hospitals/" + hospitalId + "/doctors/" + id;
			break;
		case 774:
			url = server + api + "/hospitals/" + hospitalId + "/departments/" + id + "/doctors";
			break;

		case 775:
			url = server + api + "/hospitals/" + hospitalId + "/departments/"
					+ id + "/shift/";
			break;
		case 776:
			url = server + api + "/hospitals/" + hospitalId + "/doctors/" + id
					+ "/shift/";
			break;
		case 777:
			url = server + api + "/hospitals/" + hospitalId + "/doctors/search";
			break;

		case 778:
			url = server + api + "/hospitals/" + hospitalId + "/reg";
			break;

		case 779:
			url = server + api + "/hospitals/" + hospitalId + "/opinion";
			break;

		case 780:
			// The same path as 774 with the query "e=1" added.
			url = server + api + "/hospitals/" + hospitalId + "/departments/" + id + "/doctors?e=1";
			break;
		
		case 782:
			// This path uses the explicit "did" and "sid" params rather than "id".
			url = server + api + "/hospitals/" + hospitalId + "/doctors/" + JsonUtils.getStr(params, "did") + "/schedule/" + JsonUtils.getStr(params, "sid");
			break;
		case 783:
			url = server + api + "/hospitals/" + hospitalId + "/city";
			break;
		case 784:
			// 3328 builds exactly this URL as well; change both together if the path changes.
			url = server + api + "/hospitals/" + hospitalId + "/hospitals?c=" + JsonUtils.getStr(params, "city");
			break;
		case 785:
			url = server + api + "/hospitals/" + hospitalId + "/departments/" + JsonUtils.getStr(params, "dpid") + "/schedule/" +  JsonUtils.getStr(params, "sid");
			break;

		case 1024:
		case 1025:
			url = server + api + "/hospitals/" + hospitalId + "/my/regs/";
			break;
		case 1027:
			url = server + api + "/hospitals/" + hospitalId + "/my/regs/" + id + "/password.png";
			break;
		case 1028:
			url = server + api + "/hospitals/" + hospitalId + "/my/regs/" + id;
			break;
			
		case 1029:
		case 1041:
			url = server + api + "/hospitals/" + hospitalId + "/my/patients";
			break;

		case 1030:
		case 1042:
			url = server + api + "/hospitals/" + hospitalId + "/my/patients/"
					+ id;
			break;

		case 1031:
		case 1032:
			url = server + api + "/hospitals/" + hospitalId + "/my/pregnancy";
			break;

		// FAVORITES 1033-1040
		case 1033:
			url = server + api + "/hospitals/" + hospitalId
			+ "/my/stores/doctors";
			break;
		case 1034:
		case 1035:
		case 1036:
			url = server + api + "/hospitals/" + hospitalId
					+ "/my/stores/doctors/" + id;
			break;

		// Store articles
		case 1037:
			url = server + getApiUrl(context, "kb") + "/hospitals/"
			+ hospitalId + "/my/stores/articles";
			break;
		case 1038:
		case 1039:
		case 1040:
			url = server + getApiUrl(context, "kb") + "/hospitals/"
					+ hospitalId + "/my/stores/articles/" + id;
			break;

		case 1280:
			url = server + getApiUrl(context, "kb") + "/hospitals/" + hospitalId
					+ "/boards";
			break;
		case 1281:
			url = server + getApiUrl(context, "kb") + "/hospitals/" + hospitalId
					+ "/boards/" + id + "/list";
			break;
		case 1282:
			url = server + getApiUrl(context, "kb") + "/hospitals/" + hospitalId
					+ "/boards/" + id + "/articles";
			break;
		case 1285:
			// The board ID comes from the nested board object when it has an ID. Otherwise it
			// falls back to the flat board ID field parsed from the same params.
			ArticleData atcData = new ArticleData(params);
			ArticleData.Board bd = atcData.getBoard();
			String boardId = (bd != null && bd.getId() != null) ? bd.getId()
					: atcData.getBoardId();
			url = server + getApiUrl(context, "kb") + "/hospitals/" + hospitalId
							+ "/boards/" + boardId + "/articles/" + atcData.getId();
			break;

		case 1536:
			// 1539 and 1543 build this same URL. The codes stay distinct for callers, so they must
			// not be merged without checking their users.
			url = server + getApiUrl(context, "diag") + "/hospitals/" + hospitalId + "/symptoms";
			break;
		case 1537:
			url = server + getApiUrl(context, "diag") + "/hospitals/" + hospitalId + "/symptoms/" + id;
			break;
		case 1538:
			url = server + getApiUrl(context, "diag") + "/hospitals/" + hospitalId + "/symptoms/"
					+ JsonUtils.getStr(params, "symptomId") + "/questions/"
					+ JsonUtils.getStr(params, "questionToken");
			break;
		case 1539:
			url = server + getApiUrl(context, "diag") + "/hospitals/" + hospitalId + "/symptoms";
			break;
		case 1540:
			url = server + getApiUrl(context, "diag") + "/hospitals/" + hospitalId + "/symptoms/" + id;
			break;
		case 1541:
			url = server + getApiUrl(context, "diag") + "/hospitals/" + hospitalId + "/sicknesses";
			break;
		case 1542:
			url = server + getApiUrl(context, "diag") + "/hospitals/" + hospitalId + "/sicknesses/" + id;
			break;
		case 1543:
			url = server + getApiUrl(context, "diag") + "/hospitals/" + hospitalId + "/symptoms";
			break;

		case 2305:
			// The path segment is spelled "departmentas"; it has to match the server route
			// exactly.
			url = server + getApiUrl(context, "contact") + "/hospitals/" + hospitalId + "/departmentas";
			break;
		case 2306:
			url = server + getApiUrl(context, "contact") + "/hospitals/" + hospitalId + "/departmentas/" + id + "/doctors";
			break;
		case 2307:
			url = server + getApiUrl(context, "contact") + "/hospitals/" + hospitalId + "/doctors/" + id;
			break;
		case 2308:
			// The search term is appended to the query as is, with no URL encoding here.
			url = server + getApiUrl(context, "contact") + "/hospitals/" + hospitalId + "/search/doctors?q=" + JsonUtils.getStr(params, "name");
			break;
		case 2309:
			url = server + getApiUrl(context, "contact") + "/hospitals/" + hospitalId + "/departmentas/" + id
					+ "/search/doctors?q=" + JsonUtils.getStr(params, "name");
			break;

		case 2561:
			url = server + getApiUrl(context, "consult") + "/hospitals/" + hospitalId + "/doctors/" + JsonUtils.getStr(params, "doctor_id") + "/rooms";
			break;
		case 2562:
			// 2563 builds the same URL as 2562, so only the request code tells them apart.
			url = server + getApiUrl(context, "consult") + "/hospitals/" + hospitalId + "/doctors/" + JsonUtils.getStr(params, "doctor_id") + "/rooms/" + JsonUtils.getStr(params, "room_id");
			break;
		case 2563:
			url = server + getApiUrl(context, "consult") + "/hospitals/" + hospitalId + "/doctors/" + JsonUtils.getStr(params, "doctor_id") + "/rooms/" + JsonUtils.getStr(params, "room_id");
			break;
		case 2564:
			url = server + getApiUrl(context, "consult") + "/hospitals/" + hospitalId + "/doctors/" + JsonUtils.getStr(params, "doctor_id") + "/getaroom/" + JsonUtils.getStr(params, "room_type");
			break;
		case 2565:
			url = server + getApiUrl(context, "consult") + "/hospitals/" + hospitalId + "/my/rooms";
			break;

		case 2817:
			url = server + UrlConfig.getApiUrl(context, "hospital_user") + "/hospitals/"
					+ hospitalId + "/password/phone";
			break;

		case 3073:
			url = server + UrlConfig.getApiUrl(context, "archive") + "/hospitals/"
					+ hospitalId + "/archives/" + JsonUtils.getStr(params, "archive_id");
			break;
		case 3074:
			url = server + UrlConfig.getApiUrl(context, "archive") + "/hospitals/" + hospitalId + "/media/hospitalnews";
			break;
		case 3075:
			url = server + UrlConfig.getApiUrl(context, "archive") + "/hospitals/" + hospitalId + "/media/postpartum_recovery";
			break;
		case 3076:
			url = server + UrlConfig.getApiUrl(context, "archive") + "/hospitals/" + hospitalId + "/media/milk_replacer_introduction";
			break;
		case 3077:
			url = server + UrlConfig.getApiUrl(context, "archive") + "/hospitals/" + hospitalId + "/media/nutritious_recipe";
			break;	
		case 3078:
			url = server + UrlConfig.getApiUrl(context, "archive") + "/hospitals/" + hospitalId + "/media/cancer_screening";
			break;	
		case 3079:
			url = server + UrlConfig.getApiUrl(context, "archive") + "/hospitals/" + hospitalId + "/media/medical_characteristics";
			break;	
		case 3080:
			url = server + UrlConfig.getApiUrl(context, "archive") + "/hospitals/" + hospitalId + "/media/obstetric_health_education";
			break;	
		// 3088 and 3089 sit out of numeric order next to the other media codes. 3081 follows them,
		// which has no effect on matching.
		case 3088:
			url = server + UrlConfig.getApiUrl(context, "archive") + "/hospitals/" + hospitalId + "/media/physical_exam";
			break;	
		case 3089:
			url = server + UrlConfig.getApiUrl(context, "archive") + "/hospitals/" + hospitalId + "/media/diabetes_mellitus";
			break;		
		case 3081:
			url = server + UrlConfig.getApiUrl(context, "archive") + "/hospitals/" + hospitalId + "/banner/homebanner";
			break;	
		case 3328:
			url = server + api + "/hospitals/" + hospitalId + "/hospitals?c=" + JsonUtils.getStr(params, "city");
			break;	
		case 3329:
			url = server + api + "/hospitals/" + hospitalId + "/hospitals/" + id;
			break;	
		case 1796:
			// The result is a path ending in "/" followed by a query string. "t" is fixed at 0
			// here, while 3841 and 3842 vary it between 0 and 1.
			url = server + UrlConfig.getApiUrl(context, "sheet") + "/hospitals/" + hospitalId + "/patient/sheets/"
			+ "?ic=" + JsonUtils.getStr(params, "ic")
			+ "&m=" + JsonUtils.getStr(params, "m")
			+ "&n=" + JsonUtils.getStr(params, "n")
			+ "&t=0";
		  break;		
		case 1797:
			url = server + UrlConfig.getApiUrl(context, "sheet") + "/hospitals/" + hospitalId + "/patient/sheets/"
			      + "?c=" + JsonUtils.getStr(params, "c")
			      + "&n=" + JsonUtils.getStr(params, "n")
			      + "&tt=" + JsonUtils.getStr(params, "tt");
		  break;		
		case 3585:
			url = server + UrlConfig.getApiUrl(context, "queue") + "/hospitals/" + hospitalId + "/patient/queues/"
				+ "?ic=" + JsonUtils.getStr(params, "ic")
				+ "&m=" + JsonUtils.getStr(params, "m")
				+ "&n=" + JsonUtils.getStr(params, "n");
			break;
		case 3586:
			url = server + UrlConfig.getApiUrl(context, "queue") + "/hospitals/" + hospitalId + "/notify/"
				+ "?ic=" + JsonUtils.getStr(params, "ic")
				+ "&n=" + JsonUtils.getStr(params, "n");
			break;
		case 3587:
			url = server + UrlConfig.getApiUrl(context, "queue") + "/hospitals/" + hospitalId + "/notify/"
				+ "?ic=" + JsonUtils.getStr(params, "ic")
				+ "&n=" + JsonUtils.getStr(params, "num")
				+ "&q=" + JsonUtils.getStr(params, "queueId");
			break;
		case 3841:
			url = server + UrlConfig.getApiUrl(context, "patient") + "/hospitals/" + hospitalId + "/patient/content.html"
			+ "?ic=" + JsonUtils.getStr(params, "ic")
			+ "&m=" + JsonUtils.getStr(params, "m")
			+ "&n=" + JsonUtils.getStr(params, "n")
			+ "&t=0";
		 break;
		case 3842:
			url = server + UrlConfig.getApiUrl(context, "patient") + "/hospitals/" + hospitalId + "/patient/content.html"
		     	+ "?ic=" + JsonUtils.getStr(params, "ic")
			    + "&m=" + JsonUtils.getStr(params, "m")
			    + "&n=" + JsonUtils.getStr(params, "n")
		        + "&t=1";
		  break;	
		case 3843:
			url = server + UrlConfig.getApiUrl(context, "fees") + "/hospitals/" + hospitalId + "/patient/fees/content.html"
			+ "?ic=" + JsonUtils.getStr(params, "ic")
			+ "&m=" + JsonUtils.getStr(params, "m")
			+ "&n=" + JsonUtils.getStr(params, "n")
			+ "&t=0";
			break;
		case 3844:
			url = server + UrlConfig.getApiUrl(context, "fees") + "/hospitals/" + hospitalId + "/patient/fees/content.html"
			+ "?ic=" + JsonUtils.getStr(params, "ic")
			+ "&m=" + JsonUtils.getStr(params, "m")
			+ "&n=" + JsonUtils.getStr(params, "n")
			+ "&t=1";
			break;			

		default:
			break;
		}

		// This runs for every code, including those that match no case and leave url null.
		Log.w("request url::::", String.valueOf(url));

		return url;
	}

}
