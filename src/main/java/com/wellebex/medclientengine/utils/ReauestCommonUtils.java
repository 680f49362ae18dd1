/*
 * Deletes all diagnostic symptom records on the server, but only when the AppConfig flag is
 * enabled. On success it opens the screen whose intent action is the symptom_home string resource,
 * clearing the activities above it. On failure it shows a network error message.
 */
package com.wellebex.medclientengine.utils;

import android.content.Context;
import android.content.Intent;

import com.wellebex.medclientengine.R;
import com.wellebex.medclientengine.app.AppConfig;
import com.wellebex.medclientengine.constants.RequestConstants;
import com.wellebex.medclientengine.handler.JsonResultHandler;

import org.json.JSONObject;

public class ReauestCommonUtils {
	public static void DeleteRegistrationRecordQuestion(
			final Context context) {
		try {
			// The Boolean is unboxed for the check. Any exception while building or sending the
			// request is caught and printed.
			Boolean enable = AppConfig.isDeleteRegistrationRecordQuestion(context);
			if(enable) {
				JSONObject jsonReq = new JSONObject();
				jsonReq.put("request_type", RequestConstants.REQUEST_DIAG_SYMPTOM_ALL_DELETE);
				CloudUtils.sendRequests(context, false, jsonReq,
						new JsonResultHandler() {

							@Override
							protected void onSuccess(int statusCode,
									JSONObject json) {
								System.out.println(statusCode);
								// The intent action comes from the symptom_home string resource.
								Intent intentHome = new Intent(
										context.getResources().getString(
												R.string.symptom_home));
								// 跳转到主页面事后，需要把backstack都清除
								intentHome
										.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								context.startActivity(intentHome);
							}

							@Override
							protected void onFailure(int statusCode, JSONObject json) {
								MessageUtils.showMessage(context,
										"网络异常");
							}
						});
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
