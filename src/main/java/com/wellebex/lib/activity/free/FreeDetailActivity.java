/*
 * Shows a fee or balance page from the hospital server in a WebView. fillData builds the page URL
 * from the query JSON sent by FreeValiCardActivity, syncs cookies and loads it. Navigation inside
 * the page stays in the WebView. When a URL reports a lost session, the stored account signs in
 * again and the page reloads. If that sign-in fails, the WebView is swapped for a failure image.
 */
package com.wellebex.lib.activity.free;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.wellebex.lib.R;
import com.wellebex.lib.activity.BaseActivity2;
import com.wellebex.medclientengine.app.AppConfig;
import com.wellebex.medclientengine.app.UrlConfig;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.manager.UserManager;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medutilities.JsonUtils;

import org.json.JSONObject;

public class FreeDetailActivity extends BaseActivity2 implements
		View.OnClickListener {
	private WebView webview;
	private ImageView img_fail;

	@Override
	protected void fillData(JSONObject json) {
		// Types 1 and 2 use the patient content page, and types 3 and 4 use the fees page. Odd
		// types send t=0 and even types send t=1. Any other value leaves urlContent empty.
		int freeType = JsonUtils.getInt(json, "freeType");
		String urlContent = "";
		final String api_url=UrlConfig.getHospitalServerUrl(this);
		final String his_api_url=UrlConfig.getApiUrl(this,"hos");
		String hid = JsonUtils.getStr(json, "hid");
		// When the query JSON has no "hid", the app's configured hospital is used.
		if (hid == null)
			hid = AppConfig.getHospitalID(this);
		if (freeType == 1) {
			urlContent = api_url+UrlConfig.getApiUrl(this,"patient") + "/hospitals/" + hid
					+ "/patient/content.html?" + "ic="
					+ JsonUtils.getStr(json, "ic") + "&" + "m="
					+ JsonUtils.getStr(json, "m") + "&" + "n="
					+ JsonUtils.getStr(json, "n") + "&t=0";
		} else if (freeType == 2) {
			urlContent = api_url+UrlConfig.getApiUrl(this,"patient") + "/hospitals/" + hid
					+ "/patient/content.html?" + "ic="
					+ JsonUtils.getStr(json, "ic") + "&" + "m="
					+ JsonUtils.getStr(json, "m") + "&" + "n="
					+ JsonUtils.getStr(json, "n") + "&t=1";
		} else if (freeType == 3) {
			// Example: freeType 3, hid "h1", ic "A", m "B", n "C" gives api_url + fees path +
			// "/hospitals/h1/patient/fees/content.html?ic=A&m=B&n=C&t=0".
			urlContent = api_url+UrlConfig.getApiUrl(this,"fees") + "/hospitals/" + hid
					+ "/patient/fees/content.html?" + "ic="
					+ JsonUtils.getStr(json, "ic") + "&" + "m="
					+ JsonUtils.getStr(json, "m") + "&" + "n="
					+ JsonUtils.getStr(json, "n") + "&t=0";
		} else if (freeType == 4) {
			urlContent = api_url+UrlConfig.getApiUrl(this,"fees") + "/hospitals/" + hid
					+ "/patient/fees/content.html?" + "ic="
					+ JsonUtils.getStr(json, "ic") + "&" + "m="
					+ JsonUtils.getStr(json, "m") + "&" + "n="
					+ JsonUtils.getStr(json, "n") + "&t=1";
		}

		// Cookies are synced before the first load so the session goes with the request.
		AppConfig.synCookies(this, urlContent);
		final String urlContentFinal=urlContent;
		webview.loadUrl(urlContentFinal);
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// A "nosession" URL starts a background re-sign-in with the saved account and
				// password. Execution still falls through and loads that URL right away.
				if (url.contains("nosession")) {
					UserManager.patientSignin(mThis, false,
							UserManager.getUserAccount(mThis),
							UserManager.getPassword(mThis),
							new JsonResultHandler() {

								@Override
								protected void onSuccess(int statusCode,
										JSONObject json) {
									// 登录成功
									// Cookies must be synced before the reload or the new session
									// is not sent.
									AppConfig.synCookies(FreeDetailActivity.this,
											urlContentFinal);
									webview.loadUrl(urlContentFinal);
								}

								@Override
								protected void onFailure(int statusCode,
										JSONObject json) {
									// The failure image replaces the page, and the server's "msg"
									// text is shown to the user.
									webview.setVisibility(View.GONE);
									img_fail.setVisibility(View.VISIBLE);
									MessageUtils.showMessage(mThis,
											JsonUtils.getStr(json, "msg"));

								}
							});
				}
				view.loadUrl(url);
				// Returning true means the WebView itself handles every link rather than another
				// app.
				return true;
			}

		});
	}

	@Override
	protected void initView() {
		addMainView(R.layout.activity_freedetail);
		webview = (WebView) findViewById(R.id.fee_webview);
		img_fail = (ImageView) findViewById(R.id.img_fail);
	}
}
