/*
 * Turns a first-aid entry into a heading and three titled sections for the shared article page.
 */
package com.wellebex.lib.fragment.healthpedia;

import com.wellebex.medutilities.JsonUtils;

import org.json.JSONObject;

/**
 * A first-aid entry of the 急救库: {Name, Symptom, Measure, Attention}.
 */
public class FirstAidDetailFragment extends JsonArticleFragment {

	@Override
	protected String getHeading(JSONObject data) {
		return JsonUtils.getStr(data, "Name");
	}

	@Override
	protected String[][] getSections(JSONObject data) {
		// A missing field yields an empty section, which the base class leaves out.
		return new String[][] {
				{ "症状表现", JsonUtils.getStr(data, "Symptom") },
				{ "急救方法", JsonUtils.getStr(data, "Measure") },
				{ "注意事项", JsonUtils.getStr(data, "Attention") } };
	}
}
