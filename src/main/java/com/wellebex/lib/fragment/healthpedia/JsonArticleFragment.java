package com.wellebex.lib.fragment.healthpedia;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.wellebex.lib.R;
import com.wellebex.medutilities.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the encyclopedia's JSON articles share (HealthNewsFragment, DiseaseDetailFragment,
 * MedicationDetailFragment, FirstAidDetailFragment): the "data" argument is the article's JSON
 * content, to which HealthpediaActivity adds "healthpedia_author" and "healthpedia_create_time".
 * Shows a heading, the author and time, and the sections (a title over an HTML text; empty ones
 * left out) in one WebView.
 */
abstract class JsonArticleFragment extends Fragment {

	/** The heading, read from the content. */
	protected abstract String getHeading(JSONObject data);

	/** Pairs of a section's title (null for none) and its HTML text (null when absent). */
	protected abstract String[][] getSections(JSONObject data);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_healthpedia_detail, container, false);

		// Stays null when "data" does not parse; the layout is then returned with no heading or
		// text.
		JSONObject data = null;
		try {
			data = new JSONObject(getArguments().getString("data"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (data != null) {
			((TextView) rootView.findViewById(R.id.healthpedia_heading_text)).setText(getHeading(data));
			((TextView) rootView.findViewById(R.id.healthpedia_author_text)).setText(JsonUtils.getStr(data, "healthpedia_author"));
			((TextView) rootView.findViewById(R.id.healthpedia_time_text)).setText(JsonUtils.getStr(data, "healthpedia_create_time"));

			StringBuilder html = new StringBuilder("<html><body>");
			for (String[] section : getSections(data)) {
				// Null and empty text both drop the whole section, title included.
				if (section[1] != null && section[1].length() > 0) {
					if (section[0] != null) {
						// Titles and texts are inserted as they are, so any HTML tags in them take
						// effect.
						html.append("<h4>").append(section[0]).append("</h4>");
					}
					html.append("<div>").append(section[1]).append("</div>");
				}
			}
			html.append("</body></html>");
			WebView webview = (WebView) rootView.findViewById(R.id.healthpedia_webview);
			// UTF-8, matching the encoding given to loadDataWithBaseURL, so Chinese text shows
			// correctly.
			webview.getSettings().setDefaultTextEncodingName("utf-8");
			// Transparent so the layout's background shows behind the text.
			webview.setBackgroundColor(Color.TRANSPARENT);
			webview.loadDataWithBaseURL(null, html.toString(), "text/html", "utf-8", null);
		}

		return rootView;
	}
}
