/*
 * Builds request URLs for the hospital client by joining values stored in AppConfig's preferences.
 * getHospitalServerUrl supplies the host, getApiUrl turns a stored JSON descriptor into a
 * "name/version" segment, and AppConfig.getHospitalID supplies the default hospital. The
 * fixed-purpose getters join these with literal path tails. getRequestUrl maps an integer request
 * code and a JSON parameter object to one URL, taking identifiers and query values from the
 * parameters. Nothing is cached, so each call re-reads the preferences and a changed setting takes
 * effect on the next call.
 */
package com.wellebex.medclientengine.app;

import android.content.Context;
import android.util.Log;

import com.wellebex.medclientengine.constants.RequestConstants;
import com.wellebex.medclientengine.object.ArticleData;
import com.wellebex.medutilities.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static helpers and no fields, so preference storage is the only state its methods
 * share.
 */
public class UrlConfig {

	/**
	 * Reads the API descriptor stored under the given key (JSON with "name"
	 * and "version") and returns "name/version", or "" if it cannot be parsed.
	 */
	public static String getApiUrl(Context context, final String apiKey) {
		// Starts as the empty string, so a missing or malformed descriptor yields "" rather than
		// null, and callers that concatenate it build a path with no API segment, such as server +
		// "" + "/hospitals/...".
		String ret = "";
		// A key with no stored value gives "", which JSONObject rejects with a JSONException, so
		// that case also ends with the empty result.
		String apiConfigJson = AppConfig.getPreference(context).getString(apiKey, "");
		try {
			JSONObject jobj = new JSONObject(apiConfigJson);
			// Example: a stored value {"name":"sheet","version":"v2"} yields "sheet/v2"; any other
			// fields in the descriptor are ignored.
			String name = (String) jobj.get("name");
			String ver = (String) jobj.get("version");
			ret = name + "/" + ver;
		} catch (JSONException e) {
			// The parse failure is only printed, so the caller cannot tell a bad descriptor from
			// an absent one.
			e.printStackTrace();
		}
		return ret;
	}

	public static String getAssaySheetUrl(Context context) {
		// The host is concatenated directly, so any separator between it and the API segment must
		// be part of the stored server address. Example: host "H/", descriptor sheet/v2 and
		// hospital 7 give "H/sheet/v2/hospitals/7/sheets/assay".
		return UrlConfig.getHospitalServerUrl(context)
				+ UrlConfig.getApiUrl(context, "sheet") + "/hospitals/"
				+ AppConfig.getHospitalID(context) + "/sheets/assay";
	}

	public static String getDoctorImageUrl(Context context) {
		// Uses the "hospital_user" descriptor, the same one the REQUEST_USER_DOCTOR_* branches of
		// getRequestUrl use.
		return UrlConfig.getHospitalServerUrl(context)
				+ UrlConfig.getApiUrl(context, "hospital_user") + "/hospitals/"
				+ AppConfig.getHospitalID(context) + "/my/upload/image";
	}

	public static String getDownloadUrl(Context context, String uid) {
		// Skips the API segment and appends uid verbatim as the usId query value, after an empty
		// hosId.
		return UrlConfig.getHospitalServerUrl(context)
				+ "barcode/route?hosId=&usId=" + uid;
	}

	/**
	 * Ends with a trailing slash; getHistoryReportUrl appends a report id after this same prefix.
	 */
	public static String getHistoryReportListUrl(Context context) {
		return UrlConfig.getHospitalServerUrl(context)
				+ UrlConfig.getApiUrl(context, "sheet") + "/hospitals/"
				+ AppConfig.getHospitalID(context) + "/my/sheets/";
	}

	public static String getHistoryReportUrl(Context context, String id) {
		// id is appended as given, so a null id puts the text "null" into the path through string
		// concatenation.
		return UrlConfig.getHospitalServerUrl(context)
				+ UrlConfig.getApiUrl(context, "sheet") + "/hospitals/"
				+ AppConfig.getHospitalID(context) + "/my/sheets/" + id;
	}

	public static String getHospitalServerUrl(Context context) {
		// The base for every hospital API URL here. With no stored value the fallback "localhost"
		// has no scheme or trailing separator, and paths are joined straight onto that word.
		return AppConfig.getPreference(context).getString("HOS_SERVER_URL",
				"localhost");
	}

	public static String getImageReportUrl(Context context) {
		// Uses the "sheet" descriptor like the assay URL and differs only in the final path word.
		return UrlConfig.getHospitalServerUrl(context)
				+ UrlConfig.getApiUrl(context, "sheet") + "/hospitals/"
				+ AppConfig.getHospitalID(context) + "/sheets/screenage";
	}

	public static String getKnowledgeArticleDetailUrl(Context context,
			String boardId, String atcId) {
		// Takes board and article IDs from the caller, whereas the REQUEST_KB_ARTICLE_DETAIL
		// branch of getRequestUrl builds the same path from an ArticleData made from parameters.
		return UrlConfig.getHospitalServerUrl(context)
				+ UrlConfig.getApiUrl(context, "kb") + "/hospitals/"
				+ AppConfig.getHospitalID(context) + "/boards/" + boardId
				+ "/articles/" + atcId;
	}

	public static String getPatientImageUrl(Context context) {
		// Mirrors getDoctorImageUrl with the "user" descriptor, so the two upload paths differ
		// only in their API segment.
		return UrlConfig.getHospitalServerUrl(context)
				+ UrlConfig.getApiUrl(context, "user") + "/hospitals/"
				+ AppConfig.getHospitalID(context) + "/my/upload/image";
	}

	public static String getPushHost(Context context) {
		// The push, upgrade and share addresses are returned whole from their own keys with no API
		// segment or hospital ID, each falling back to "localhost".
		return AppConfig.getPreference(context).getString("PUSH_HOST",
				"localhost");
	}

	public static String getPushServerUrl(Context context) {
		return AppConfig.getPreference(context).getString("PUSH_SERVER_URL",
				"localhost");
	}

	public static String getUpgradeServerUrl(Context context) {
		// getRequestUrl returns this value unchanged for REQUEST_CHECK_UPGRADE.
		return AppConfig.getPreference(context).getString("UPGRADE_SERVER_URL",
				"localhost");
	}

	public static String getShareServerUrl(Context context) {
		return AppConfig.getPreference(context).getString("SHARE_SERVER_URL",
				"localhost");
	}

	/**
	 * Returns the URL for a request code, or null for a code no case handles. The "hid" parameter
	 * overrides the stored hospital ID and "id" fills the generic item slot, while some cases read
	 * their own keys. Values are concatenated as given without URL encoding, and the result is
	 * logged before returning.
	 */
	public static String getRequestUrl(Context context, int request, JSONObject params) {
		// Stays null when the switch reaches default, which is how an unsupported code shows up to
		// the caller.
		String url = null;
		// The host and the "hos" segment are read once and reused by many branches; the "hos"
		// descriptor is read even for codes that never use it, and other services call getApiUrl
		// with their own key.
		String server = getHospitalServerUrl(context);
		String api = UrlConfig.getApiUrl(context, "hos");
		String hospitalId = JsonUtils.getStr(params, "hid");
		// A null from getStr falls back to the stored hospital ID, so passing "hid" targets
		// another hospital. Example: params {"hid":"12"} put /hospitals/12 into the path whatever
		// ID is stored.
		hospitalId = null == hospitalId ? AppConfig
				.getHospitalID(context) : hospitalId;
		// Shared by many branches. If getStr yields null, concatenation writes the text "null"
		// into the path.
		String id = JsonUtils.getStr(params, "id");

		switch (request) {
		// 分享下载
		case RequestConstants.REQUEST_FRIENDS_INVITATION:
			// The invitation, sign-in and sign-out paths sit directly under the host with no API
			// segment or hospital ID.
			url = server + "barcode/inviteFriend";
			break;
		case RequestConstants.REQUEST_FRIENDS_INVITATION_NEW:
			url = server + "inviteFriend/barcode";
			break;
		// The anonymous, user and QQ sign-in codes all resolve to the same "signin" path.
		case RequestConstants.REQUEST_ANONYM_SIGNIN:
			url = server + "signin";
			break;
		case RequestConstants.REQUEST_USER_SIGNIN:
		case RequestConstants.REQUEST_USER_QQ_SIGNIN:
			url = server + "signin";
			break;
		case RequestConstants.REQUEST_USER_SIGNOUT:
			url = server + "signout";
			break;

		// 版本升级
		case RequestConstants.REQUEST_CHECK_UPGRADE:
			// The only branch that ignores the hospital host and the parameters, using the
			// separate upgrade address.
			url = getUpgradeServerUrl(context);
			break;

		// 电话验证
		case RequestConstants.REQUEST_USER_PATIENT_VERIFY_SUPPORT:
			// The patient phone checks use the "user" descriptor; the REQUEST_USER_DOCTOR_* cases
			// below build the same tails under "hospital_user".
			url = server + UrlConfig.getApiUrl(context, "user") + "/hospitals/"
					+ hospitalId + "/verify/phone";
			break;
		case RequestConstants.REQUEST_USER_PATIENT_VERIFY_GET_CODE:
			// The phone parameter becomes the last path segment; example: phone "555" ends the URL
			// with "/verify/phone/555".
			url = server + UrlConfig.getApiUrl(context, "user") + "/hospitals/"
					+ hospitalId + "/verify/phone/"
					+ JsonUtils.getStr(params, "phone");
			break;
		case RequestConstants.REQUEST_USER_PATIENT_VERIFY_CHECK_CODE:
			url = server + UrlConfig.getApiUrl(context, "user") + "/hospitals/"
					+ hospitalId + "/check/phone/"
					+ JsonUtils.getStr(params, "phone");
			break;
		case RequestConstants.REQUEST_USER_SIGNUP:
			url = server + UrlConfig.getApiUrl(context, "user") + "/hospitals/"
					+ hospitalId + "/signup/";
			break;

		case RequestConstants.REQUEST_USER_VERIFY_GET_PASSWORD:
			url = server + UrlConfig.getApiUrl(context, "user") + "/hospitals/"
					+ hospitalId + "/password/phone/"
					+ JsonUtils.getStr(params, "phone");
			break;
		case RequestConstants.REQUEST_USER_PATIENT_VERIFY_CHANGE_PASSWORD:
			url = server + UrlConfig.getApiUrl(context, "user") + "/hospitals/"
					+ hospitalId + "/password";
			break;

		// The detail and modify codes yield the same address here.
		case RequestConstants.REQUEST_USER_PATIENT_DETAIL:
		case RequestConstants.REQUEST_USER_PATIENT_MODIFY:
			url = server + UrlConfig.getApiUrl(context, "user") + "/hospitals/"
					+ hospitalId + "/my";
			break;
		case RequestConstants.REQUEST_USER_PATIENT_PASSWORD:
			url = server + UrlConfig.getApiUrl(context, "user") + "/hospitals/"
					+ hospitalId + "/my/password";
			break;

		case RequestConstants.REQUEST_USER_DOCTOR_DETAIL:
		case RequestConstants.REQUEST_USER_DOCTOR_MODIFY:
			url = server + UrlConfig.getApiUrl(context, "hospital_user") + "/hospitals/"
					+ hospitalId + "/my";
			break;
		case RequestConstants.REQUEST_USER_DOCTOR_PASSWORD:
			url = server + UrlConfig.getApiUrl(context, "hospital_user") + "/hospitals/"
					+ hospitalId + "/my/password";
			break;
		case RequestConstants.REQUEST_USER_DOCTOR_VERIFY_SUPPORT:
			url = server + UrlConfig.getApiUrl(context, "hospital_user") + "/hospitals/"
					+ hospitalId + "/verify/phone";
			break;
		case RequestConstants.REQUEST_USER_DOCTOR_VERIFY_GET_CODE:
			url = server + UrlConfig.getApiUrl(context, "hospital_user") + "/hospitals/"
					+ hospitalId + "/verify/phone/"
					+ JsonUtils.getStr(params, "phone");
			break;
		case RequestConstants.REQUEST_USER_DOCTOR_VERIFY_CHECK_CODE:
			url = server + UrlConfig.getApiUrl(context, "hospital_user") + "/hospitals/"
					+ hospitalId + "/check/phone/"
					+ JsonUtils.getStr(params, "phone");
			break;
		case RequestConstants.REQUEST_USER_DOCTOR_VERIFY_CHANGE_PASSWORD:
			url = server + UrlConfig.getApiUrl(context, "hospital_user") + "/hospitals/"
					+ hospitalId + "/password";
			break;

		// 通过api hos
		case RequestConstants.REQUEST_MODULES_LIST:
			// From here the cases use the "hos" segment read at the top.
			url = server + api + "/hospitals/" + hospitalId + "/modules";
			break;
		case RequestConstants.REQUEST_HOSPITAL:
			url = server + api + "/hospitals/" + hospitalId;
			break;
		case RequestConstants.REQUEST_DEP_LIST:
			url = server + api + "/hospitals/" + hospitalId + "/departments/";
			break;
		case RequestConstants.REQUEST_DEP_DETAIL:
			// Example: no hid, stored hospital 7 and id "3" give server + "hos" segment +
			// "/hospitals/7/departments/3".
			url = server + api + "/hospitals/" + hospitalId + "/departments/"
					+ id;
			break;
		case RequestConstants.REQUEST_DR_LIST:
			url = server + api + "/hospitals/" + hospitalId + "/doctors/";
			break;
		case RequestConstants.REQUEST_DR_DETAIL:
			url = server + api + "/hospitals/" + hospitalId + "/doctors/" + id;
			break;
		case RequestConstants.REQUEST_DEP_DR_LIST:
			url = server + api + "/hospitals/" + hospitalId + "/departments/" + id + "/doctors";
			break;

		case RequestConstants.REQUEST_DEP_SHCEDULE:
			url = server + api + "/hospitals/" + hospitalId + "/departments/"
					+ id + "/shift/";
			break;
		case RequestConstants.REQUEST_DR_SHCEDULE:
			url = server + api + "/hospitals/" + hospitalId + "/doctors/" + id
					+ "/shift/";
			break;
		case RequestConstants.REQUEST_DR_SEARCH:
			url = server + api + "/hospitals/" + hospitalId + "/doctors/search";
			break;

		case RequestConstants.REQUEST_REG_TYPE:
			url = server + api + "/hospitals/" + hospitalId + "/reg";
			break;

		case RequestConstants.REQUEST_FEEDBACK:
			url = server + api + "/hospitals/" + hospitalId + "/opinion";
			break;

		case RequestConstants.REQUEST_DEP_DR_ZJ_LIST:
			// The same path as REQUEST_DEP_DR_LIST plus the fixed query e=1.
			url = server + api + "/hospitals/" + hospitalId + "/departments/" + id + "/doctors?e=1";
			break;
		
		case RequestConstants.REQUEST_DEP_DR_SCHEDULE_INDEX:
			// Reads "did" and "sid" instead of "id", so both keys must be in params for a complete
			// path.
			url = server + api + "/hospitals/" + hospitalId + "/doctors/" + JsonUtils.getStr(params, "did") + "/schedule/" + JsonUtils.getStr(params, "sid");
			break;
		case RequestConstants.REQUEST_CITY_LIST:
			url = server + api + "/hospitals/" + hospitalId + "/city";
			break;
		case RequestConstants.REQUEST_CITY_HOSPITAL:
			// The city value follows c= as given; REQUEST_HOSPITALS_LIST below builds the
			// identical URL.
			url = server + api + "/hospitals/" + hospitalId + "/hospitals?c=" + JsonUtils.getStr(params, "city");
			break;
		case RequestConstants.REQUEST_DEP_SCHEDULE_INDEX:
			url = server + api + "/hospitals/" + hospitalId + "/departments/" + JsonUtils.getStr(params, "dpid") + "/schedule/" +  JsonUtils.getStr(params, "sid");
			break;

		case RequestConstants.REQUEST_MY_REG:
		case RequestConstants.REQUEST_MY_REG_LIST:
			// Both codes point at the collection path with its trailing slash; REQUEST_MY_REG_DEL
			// addresses one entry by id and REQUEST_MY_REG_CODE fetches its password.png.
			url = server + api + "/hospitals/" + hospitalId + "/my/regs/";
			break;
		case RequestConstants.REQUEST_MY_REG_CODE:
			url = server + api + "/hospitals/" + hospitalId + "/my/regs/" + id + "/password.png";
			break;
		case RequestConstants.REQUEST_MY_REG_DEL:
			url = server + api + "/hospitals/" + hospitalId + "/my/regs/" + id;
			break;
			
		case RequestConstants.REQUEST_MY_PATIENT_LIST:
		case RequestConstants.REQUEST_MY_PATIENT_ADD:
			url = server + api + "/hospitals/" + hospitalId + "/my/patients";
			break;

		case RequestConstants.REQUEST_MY_PATIENT_DETAIL:
		case RequestConstants.REQUEST_MY_PATIENT_UPDATE:
			url = server + api + "/hospitals/" + hospitalId + "/my/patients/"
					+ id;
			break;

		case RequestConstants.REQUEST_MY_PREGNANCY_GET:
		case RequestConstants.REQUEST_MY_PREGNANCY_POST:
			url = server + api + "/hospitals/" + hospitalId + "/my/pregnancy";
			break;

		// FAVORITES 1033-1040
		case RequestConstants.REQUEST_MY_DR_STORES_LIST:
			// The list uses the collection path; the status, add and delete codes share the
			// per-doctor path that ends in id.
			url = server + api + "/hospitals/" + hospitalId
			+ "/my/stores/doctors";
			break;
		case RequestConstants.REQUEST_MY_DR_STORES_STATUS:
		case RequestConstants.REQUEST_MY_DR_STORES_ADD:
		case RequestConstants.REQUEST_MY_DR_STORES_DEL:
			url = server + api + "/hospitals/" + hospitalId
					+ "/my/stores/doctors/" + id;
			break;

		// Store articles
		case RequestConstants.REQUEST_MY_KB_STORES_LIST:
			// Article favorites use the "kb" descriptor, while doctor favorites above use "hos".
			url = server + getApiUrl(context, "kb") + "/hospitals/"
			+ hospitalId + "/my/stores/articles";
			break;
		case RequestConstants.REQUEST_MY_KB_STORES_STATUS:
		case RequestConstants.REQUEST_MY_KB_STORES_ADD:
		case RequestConstants.REQUEST_MY_KB_STORES_DEL:
			url = server + getApiUrl(context, "kb") + "/hospitals/"
					+ hospitalId + "/my/stores/articles/" + id;
			break;

		case RequestConstants.REQUEST_KB_LIST:
			url = server + getApiUrl(context, "kb") + "/hospitals/" + hospitalId
					+ "/boards";
			break;
		case RequestConstants.REQUEST_KB_BOARD_LIST:
			url = server + getApiUrl(context, "kb") + "/hospitals/" + hospitalId
					+ "/boards/" + id + "/list";
			break;
		case RequestConstants.REQUEST_KB_ARTICLE_LIST:
			url = server + getApiUrl(context, "kb") + "/hospitals/" + hospitalId
					+ "/boards/" + id + "/articles";
			break;
		case RequestConstants.REQUEST_KB_ARTICLE_DETAIL:
			// Variables declared here without braces stay in scope for the rest of the switch, so
			// later cases cannot reuse these names.
			ArticleData atcData = new ArticleData(params);
			ArticleData.Board bd = atcData.getBoard();
			// Prefers the nested Board's id when it is non-null, otherwise the flat board id, so
			// either payload shape gives a board segment; the article's own id becomes the last
			// segment.
			String boardId = (bd != null && bd.getId() != null) ? bd.getId()
					: atcData.getBoardId();
			url = server + getApiUrl(context, "kb") + "/hospitals/" + hospitalId
							+ "/boards/" + boardId + "/articles/" + atcData.getId();
			break;

		case RequestConstants.REQUEST_DIAG_SYMPTOM_LIST:
			// Diagnosis codes use the "diag" descriptor. SYMPTOM_LIST, SYMPTOM_SELECTED and
			// SYMPTOM_ALL_DELETE resolve to the same /symptoms path, and SYMPTOM_QUESTION and
			// SYMPTOM_DELETE share /symptoms/ plus id.
			url = server + getApiUrl(context, "diag") + "/hospitals/" + hospitalId + "/symptoms";
			break;
		case RequestConstants.REQUEST_DIAG_SYMPTOM_QUESTION:
			url = server + getApiUrl(context, "diag") + "/hospitals/" + hospitalId + "/symptoms/" + id;
			break;
		case RequestConstants.REQUEST_DIAG_SYMPTOM_ANSWER:
			// The answer path takes symptomId and questionToken rather than id.
			url = server + getApiUrl(context, "diag") + "/hospitals/" + hospitalId + "/symptoms/"
					+ JsonUtils.getStr(params, "symptomId") + "/questions/"
					+ JsonUtils.getStr(params, "questionToken");
			break;
		case RequestConstants.REQUEST_DIAG_SYMPTOM_SELECTED:
			url = server + getApiUrl(context, "diag") + "/hospitals/" + hospitalId + "/symptoms";
			break;
		case RequestConstants.REQUEST_DIAG_SYMPTOM_DELETE:
			url = server + getApiUrl(context, "diag") + "/hospitals/" + hospitalId + "/symptoms/" + id;
			break;
		case RequestConstants.REQUEST_DIAG_SICKNESS_LIST:
			url = server + getApiUrl(context, "diag") + "/hospitals/" + hospitalId + "/sicknesses";
			break;
		case RequestConstants.REQUEST_DIAG_SICKNESS_DETAIL:
			url = server + getApiUrl(context, "diag") + "/hospitals/" + hospitalId + "/sicknesses/" + id;
			break;
		case RequestConstants.REQUEST_DIAG_SYMPTOM_ALL_DELETE:
			url = server + getApiUrl(context, "diag") + "/hospitals/" + hospitalId + "/symptoms";
			break;

		case RequestConstants.REQUEST_HCONTACT_DIVISION_LIST:
			// Contact codes use the "contact" descriptor; the segment is spelled departmentas in
			// all three division cases, so a change to it must be made in each.
			url = server + getApiUrl(context, "contact") + "/hospitals/" + hospitalId + "/departmentas";
			break;
		case RequestConstants.REQUEST_HCONTACT_STAFF_LIST:
			url = server + getApiUrl(context, "contact") + "/hospitals/" + hospitalId + "/departmentas/" + id + "/doctors";
			break;
		case RequestConstants.REQUEST_HCONTACT_STAFF_DETAIL:
			url = server + getApiUrl(context, "contact") + "/hospitals/" + hospitalId + "/doctors/" + id;
			break;
		case RequestConstants.REQUEST_HCONTACT_SEARCH_IN_HOSPITAL:
			// The name value follows q= as given, with no encoding applied here.
			url = server + getApiUrl(context, "contact") + "/hospitals/" + hospitalId + "/search/doctors?q=" + JsonUtils.getStr(params, "name");
			break;
		case RequestConstants.REQUEST_HCONTACT_SEARCH_IN_DIVISION:
			url = server + getApiUrl(context, "contact") + "/hospitals/" + hospitalId + "/departmentas/" + id
					+ "/search/doctors?q=" + JsonUtils.getStr(params, "name");
			break;

		case RequestConstants.REQUEST_CONSULTATION_LIST:
			// Consultation paths take doctor_id, and room_id or room_type, from params rather than
			// id; DETAIL and POST build the same room URL.
			url = server + getApiUrl(context, "consult") + "/hospitals/" + hospitalId + "/doctors/" + JsonUtils.getStr(params, "doctor_id") + "/rooms";
			break;
		case RequestConstants.REQUEST_CONSULTATION_DETAIL:
			url = server + getApiUrl(context, "consult") + "/hospitals/" + hospitalId + "/doctors/" + JsonUtils.getStr(params, "doctor_id") + "/rooms/" + JsonUtils.getStr(params, "room_id");
			break;
		case RequestConstants.REQUEST_CONSULTATION_POST:
			url = server + getApiUrl(context, "consult") + "/hospitals/" + hospitalId + "/doctors/" + JsonUtils.getStr(params, "doctor_id") + "/rooms/" + JsonUtils.getStr(params, "room_id");
			break;
		case RequestConstants.REQUEST_CONSULTATION_QUERY_MY_ROOM:
			url = server + getApiUrl(context, "consult") + "/hospitals/" + hospitalId + "/doctors/" + JsonUtils.getStr(params, "doctor_id") + "/getaroom/" + JsonUtils.getStr(params, "room_type");
			break;
		case RequestConstants.REQUEST_CONSULTATION_MYLIST:
			// Only the my-rooms list leaves out the doctor segment.
			url = server + getApiUrl(context, "consult") + "/hospitals/" + hospitalId + "/my/rooms";
			break;

		case RequestConstants.REQUEST_DOCTOR_FIND_PASSWORD_VERIFYPHONE:
			// Unlike REQUEST_USER_VERIFY_GET_PASSWORD, this path uses "hospital_user" and has no
			// phone segment.
			url = server + UrlConfig.getApiUrl(context, "hospital_user") + "/hospitals/"
					+ hospitalId + "/password/phone";
			break;

		case RequestConstants.REQUEST_MEDIA_ARTICLE_DETAIL:
			// Archive codes use the "archive" descriptor; the detail reads archive_id, and each
			// list code below differs only in its fixed media category word.
			url = server + UrlConfig.getApiUrl(context, "archive") + "/hospitals/"
					+ hospitalId + "/archives/" + JsonUtils.getStr(params, "archive_id");
			break;
		case RequestConstants.REQUEST_MEDIA_HOSPITALNEWS_LIST:
			url = server + UrlConfig.getApiUrl(context, "archive") + "/hospitals/" + hospitalId + "/media/hospitalnews";
			break;
		case RequestConstants.REQUEST_MEDIA_POSTPARTUM_RECOVERY_LIST:
			url = server + UrlConfig.getApiUrl(context, "archive") + "/hospitals/" + hospitalId + "/media/postpartum_recovery";
			break;
		case RequestConstants.REQUEST_MEDIA_MILK_REPLACER_LIST:
			url = server + UrlConfig.getApiUrl(context, "archive") + "/hospitals/" + hospitalId + "/media/milk_replacer_introduction";
			break;
		case RequestConstants.REQUEST_MEDIA_NUTRITIOUS_RECIPE_LIST:
			url = server + UrlConfig.getApiUrl(context, "archive") + "/hospitals/" + hospitalId + "/media/nutritious_recipe";
			break;	
		case RequestConstants.REQUEST_MEDIA_CANCER_SCREENING_LIST:
			url = server + UrlConfig.getApiUrl(context, "archive") + "/hospitals/" + hospitalId + "/media/cancer_screening";
			break;	
		case RequestConstants.REQUEST_MEDIA_SPECIAL_DOCTOR_LIST:
			url = server + UrlConfig.getApiUrl(context, "archive") + "/hospitals/" + hospitalId + "/media/medical_characteristics";
			break;	
		case RequestConstants.REQUEST_MEDIA_OBSTETRICS_EDUCATION_LIST:
			url = server + UrlConfig.getApiUrl(context, "archive") + "/hospitals/" + hospitalId + "/media/obstetric_health_education";
			break;	
		case RequestConstants.REQUEST_MEDIA_TJ_LIST:
			url = server + UrlConfig.getApiUrl(context, "archive") + "/hospitals/" + hospitalId + "/media/physical_exam";
			break;	
		case RequestConstants.REQUEST_MEDIA_DIABETES_LIST:
			url = server + UrlConfig.getApiUrl(context, "archive") + "/hospitals/" + hospitalId + "/media/diabetes_mellitus";
			break;		
		case RequestConstants.REQUEST_MEDIA_BANNER_LIST:
			// The banner list sits under /banner rather than /media.
			url = server + UrlConfig.getApiUrl(context, "archive") + "/hospitals/" + hospitalId + "/banner/homebanner";
			break;	
		case RequestConstants.REQUEST_HOSPITALS_LIST:
			// Uses the "hos" segment and builds the same URL as REQUEST_CITY_HOSPITAL.
			url = server + api + "/hospitals/" + hospitalId + "/hospitals?c=" + JsonUtils.getStr(params, "city");
			break;	
		case RequestConstants.REQUEST_HOSPITALS_DETAIL:
			url = server + api + "/hospitals/" + hospitalId + "/hospitals/" + id;
			break;	
		case RequestConstants.REQUEST_REPORT_SH_LIST:
			// Takes ic, m and n from params and fixes t at 0. Example: ic "A", m "B" and n "C" end
			// the URL with "/patient/sheets/?ic=A&m=B&n=C&t=0".
			url = server + UrlConfig.getApiUrl(context, "sheet") + "/hospitals/" + hospitalId + "/patient/sheets/"
			+ "?ic=" + JsonUtils.getStr(params, "ic")
			+ "&m=" + JsonUtils.getStr(params, "m")
			+ "&n=" + JsonUtils.getStr(params, "n")
			+ "&t=0";
		  break;		
		case RequestConstants.REQUEST_REPORT_SH_LIST_LAIZHOU:
			// This variant sends c, n and tt instead of ic, m, n and t.
			url = server + UrlConfig.getApiUrl(context, "sheet") + "/hospitals/" + hospitalId + "/patient/sheets/"
			      + "?c=" + JsonUtils.getStr(params, "c")
			      + "&n=" + JsonUtils.getStr(params, "n")
			      + "&tt=" + JsonUtils.getStr(params, "tt");
		  break;		
		case RequestConstants.REQUEST_QUEUE_LIST:
			// Uses the "queue" descriptor with the same ic, m and n query as the sheet list but no
			// t.
			url = server + UrlConfig.getApiUrl(context, "queue") + "/hospitals/" + hospitalId + "/patient/queues/"
				+ "?ic=" + JsonUtils.getStr(params, "ic")
				+ "&m=" + JsonUtils.getStr(params, "m")
				+ "&n=" + JsonUtils.getStr(params, "n");
			break;
		case RequestConstants.REQUEST_ADD_ALERT:
			// Add and delete share /notify/. Delete fills n from the "num" key and adds q from
			// "queueId", so callers must use different parameter keys for the two.
			url = server + UrlConfig.getApiUrl(context, "queue") + "/hospitals/" + hospitalId + "/notify/"
				+ "?ic=" + JsonUtils.getStr(params, "ic")
				+ "&n=" + JsonUtils.getStr(params, "n");
			break;
		case RequestConstants.REQUEST_DELETE_ALERT:
			url = server + UrlConfig.getApiUrl(context, "queue") + "/hospitals/" + hospitalId + "/notify/"
				+ "?ic=" + JsonUtils.getStr(params, "ic")
				+ "&n=" + JsonUtils.getStr(params, "num")
				+ "&q=" + JsonUtils.getStr(params, "queueId");
			break;
		case RequestConstants.REQUEST_BASE_DOOR_RELA_FEER:
			// The t value tells each pair of codes apart: DOOR cases send t=0 and HOSPITAL cases
			// t=1, under the "patient" descriptor here.
			url = server + UrlConfig.getApiUrl(context, "patient") + "/hospitals/" + hospitalId + "/patient/content.html"
			+ "?ic=" + JsonUtils.getStr(params, "ic")
			+ "&m=" + JsonUtils.getStr(params, "m")
			+ "&n=" + JsonUtils.getStr(params, "n")
			+ "&t=0";
		 break;
		case RequestConstants.REQUEST_BASE_HOSPITAL_RELA_FEER:
			url = server + UrlConfig.getApiUrl(context, "patient") + "/hospitals/" + hospitalId + "/patient/content.html"
		     	+ "?ic=" + JsonUtils.getStr(params, "ic")
			    + "&m=" + JsonUtils.getStr(params, "m")
			    + "&n=" + JsonUtils.getStr(params, "n")
		        + "&t=1";
		  break;	
		case RequestConstants.REQUEST_BASE_DOOR_FEER:
			// The fee pages follow the same t=0 and t=1 pairing under the "fees" descriptor and a
			// longer content path.
			url = server + UrlConfig.getApiUrl(context, "fees") + "/hospitals/" + hospitalId + "/patient/fees/content.html"
			+ "?ic=" + JsonUtils.getStr(params, "ic")
			+ "&m=" + JsonUtils.getStr(params, "m")
			+ "&n=" + JsonUtils.getStr(params, "n")
			+ "&t=0";
			break;
		case RequestConstants.REQUEST_BASE_HOSPITAL_FEER:
			url = server + UrlConfig.getApiUrl(context, "fees") + "/hospitals/" + hospitalId + "/patient/fees/content.html"
			+ "?ic=" + JsonUtils.getStr(params, "ic")
			+ "&m=" + JsonUtils.getStr(params, "m")
			+ "&n=" + JsonUtils.getStr(params, "n")
			+ "&t=1";
			break;			

		default:
			// Unknown codes leave url null.
			break;
		}

		// String.valueOf makes a null url log as "null" instead of throwing; the whole URL,
		// including values taken from params, is written at warning level.
		Log.w("request url::::", String.valueOf(url));

		return url;
	}

}
