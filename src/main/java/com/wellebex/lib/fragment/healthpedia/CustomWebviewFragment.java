/*
 * Shows the HTML passed in the fragment's "data" argument. When there are no arguments, or no
 * "data" string, the inflated layout comes back with its WebView left unloaded.
 */
package com.wellebex.lib.fragment.healthpedia;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.wellebex.lib.R;

/**
 * An HTML article: the "data" argument is its HTML, shown in a WebView.
 */
public class CustomWebviewFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_custom_webview, container, false);
		String html = getArguments() == null ? null : getArguments().getString("data");
		if (html != null) {
			WebView webview = (WebView) rootView.findViewById(R.id.custom_webview);
			webview.getSettings().setDefaultTextEncodingName("utf-8");
			// The base URL is null and UTF-8 is given both as the settings' default and to the
			// load call, so the text is read as UTF-8 either way.
			webview.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
		}
		return rootView;
	}
}
