/*
 * Shows one report page in a WebView: initView inflates the layout and finds the WebView, then
 * fillData reads "url" from its JSON parameter and loads that page with JavaScript enabled.
 * fillData uses webview, so initView must have run first.
 */
package com.wellebex.lib.activity.report;

import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.wellebex.lib.R;
import com.wellebex.lib.activity.BaseActivity2;
import com.wellebex.medclientengine.app.AppConfig;
import com.wellebex.medutilities.JsonUtils;

import org.json.JSONObject;

public class MyCheckReportItemActivity extends BaseActivity2 implements View.OnClickListener{
	
	private String url;
	private WebView webview;
	
	
	@Override
	protected void fillData(JSONObject param) {
		url = JsonUtils.getStr(param, "url");
		// A missing or empty url returns before any cookie sync or load, leaving the WebView
		// blank.
		if(url == null || "".equals(url))
			return;
		AppConfig.synCookies(this, url);
		WebSettings settings = webview.getSettings();   
	    settings.setJavaScriptEnabled(true);
		webview.loadUrl(url);
	}
	
	@Override
	protected void initView() {
		addMainView(R.layout.activity_mycheckreportitem);
		webview = (WebView) findViewById(R.id.report_webview);
	}

}
