/*
 * Builds its view from an article passed as a JSON string under the argument key "data", which
 * MediaArticleDetailData parses into a title, a time and an HTML body.
 */
package com.wellebex.medclientuikit.fragment.media;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.wellebex.medclientengine.object.MediaArticleDetailData;
import com.wellebex.medclientuikit.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网页文章：标题、创建时间，正文 "content" 是 HTML，在 WebView 中显示
 *
 */
public class HtmlMediaFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_htmlmedia, container, false);

		TextView titleView = (TextView) view.findViewById(R.id.html_media_title);
		TextView createdTimeView = (TextView) view.findViewById(R.id.html_media_createdtime);
		WebView contentView = (WebView) view.findViewById(R.id.html_media_content);

		try {
			// If the string is not valid JSON, the exception is printed and the inflated view is
			// returned with nothing filled in.
			JSONObject json = new JSONObject(getArguments().getString("data"));
			MediaArticleDetailData data = new MediaArticleDetailData(json);
			titleView.setText(data.getTitle());
			createdTimeView.setText(data.getCreatedTime());
			// The base URL is null and no history URL is kept; the body string is loaded as
			// text/html declared as UTF-8.
			contentView.loadDataWithBaseURL(null, data.getContent(), "text/html", "UTF-8", null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return view;
	}
}
