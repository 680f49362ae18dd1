/*
 * Loads the URL stored under "data" in the launch JSON into a WebView. A chrome client copies each
 * received page title into the activity title and drives a 0–100 progress bar.
 */
package com.wellebex.lib.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.wellebex.lib.R;
import com.wellebex.medclientuikit.activity.BaseActivity;
import com.wellebex.medutilities.JsonUtils;

import org.json.JSONObject;

public class BannerActivity extends BaseActivity {
	private WebView webview;
	private ProgressBar pb;
	@Override
	public void renderContentView(Bundle savedInstanceState, JSONObject json) {
		addMainView(R.layout.activity_banner);
		pb = (ProgressBar) findViewById(R.id.banner_detail_progressbar);
		pb.setMax(100);
		webview = (WebView) findViewById(R.id.banner_webview);
		final String url = JsonUtils.getStr(json, "data");
		webview.loadUrl(url);
		WebChromeClient wvcc = new WebChromeClient(){

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				setTitle(title);
			}
			
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				pb.setProgress(newProgress);
				// The bar is set to GONE at 100 and nothing here makes it visible again, so later
				// loads in this view show no progress.
				if (newProgress == 100) {
					pb.setVisibility(View.GONE);
				}
				super.onProgressChanged(view, newProgress);
			}

		};
		webview.setWebChromeClient(wvcc);
		
	}

}
