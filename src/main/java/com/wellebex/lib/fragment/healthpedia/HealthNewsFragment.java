package com.wellebex.lib.fragment.healthpedia;

import com.wellebex.medutilities.JsonUtils;

import org.json.JSONObject;

/**
 * A news item of the 健康资讯: {Title, Source, Content (HTML)}.
 */
public class HealthNewsFragment extends JsonArticleFragment {

	@Override
	protected String getHeading(JSONObject data) {
		return JsonUtils.getStr(data, "Title");
	}

	@Override
	protected String[][] getSections(JSONObject data) {
		// The content goes first with no title; the source follows under its own heading.
		return new String[][] {
				{ null, JsonUtils.getStr(data, "Content") },
				{ "来源", JsonUtils.getStr(data, "Source") } };
	}
}
