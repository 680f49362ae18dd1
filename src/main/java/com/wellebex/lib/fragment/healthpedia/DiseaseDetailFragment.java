/*
 * Supplies a disease's name as the heading and nine titled sections to the shared article layout,
 * which drops empty ones.
 */
package com.wellebex.lib.fragment.healthpedia;

import com.wellebex.medclientengine.object.DiseaseData;
import com.wellebex.medutilities.JsonUtils;

import org.json.JSONObject;

/**
 * A disease of the 疾病库: {Name, ClassName, Disease: {Introduction, ReasonDescription, ...}}.
 */
public class DiseaseDetailFragment extends JsonArticleFragment {

	@Override
	protected String getHeading(JSONObject data) {
		return JsonUtils.getStr(data, "Name");
	}

	@Override
	protected String[][] getSections(JSONObject data) {
		// DiseaseData is built from the whole content, not just "Disease"; the order of the array
		// is the order shown on the page.
		DiseaseData disease = new DiseaseData(data);
		return new String[][] {
				{ "简述", disease.getIntroduction() },
				{ "就诊科室", disease.getDepartment() },
				{ "病因", disease.getReasonDescription() },
				{ "症状", disease.getSymptomDescription() },
				{ "检查", disease.getChecking() },
				{ "诊断", disease.getDiagnosis() },
				{ "预防", disease.getPrevention() },
				{ "并发疾病", disease.getComplication() },
				{ "治疗方案", disease.getTreatment() } };
	}
}
