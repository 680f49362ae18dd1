/*
 * Builds a WebView with JavaScript on and a progress bar fed by the chrome client, then loads the
 * URL read from the "data" argument. The bar tracks loading until it reaches 100, when it is
 * hidden.
 */
package com.wellebex.lib.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.wellebex.lib.R;
import com.wellebex.medutilities.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows a link push message: the page at "url" of the "data" argument (a JSON string), with its
 * load progress.
 */
public class WebMessageDetailFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_webmessage_detail, container, false);
		final ProgressBar pb = (ProgressBar) view.findViewById(R.id.webmessage_detail_progressbar);
		WebView webview = (WebView) view.findViewById(R.id.webmessage_detail_webview);
		// Pages that depend on scripts can run inside the view.
		webview.getSettings().setJavaScriptEnabled(true);
		// links inside the page open in this view, not in a browser
		webview.setWebViewClient(new WebViewClient());
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				pb.setProgress(newProgress);
				if (newProgress == 100) {
					// Nothing in this class shows the bar again, so later loads in the same view
					// run without it.
					pb.setVisibility(View.GONE);
				}
				super.onProgressChanged(view, newProgress);
			}
		});

		Bundle bundle = getArguments();
		try {
			JSONObject json = new JSONObject(bundle.getString("data"));
			String url = JsonUtils.getStr(json, "url");
			// A missing or empty url, or "data" that is not valid JSON, leaves the page blank.
			if (url != null && url.length() > 0) {
				webview.loadUrl(url);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return view;
	}
}
