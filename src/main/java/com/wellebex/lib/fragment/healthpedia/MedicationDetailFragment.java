/*
 * Supplies a medicine's display name as the heading and eight titled sections to the shared
 * article page.
 */
package com.wellebex.lib.fragment.healthpedia;

import com.wellebex.medclientengine.object.MedicationData;
import com.wellebex.medutilities.JsonUtils;

import org.json.JSONObject;

/**
 * A medicine of the 药物库: {Drug: {ShowName, CommonName, ForensicClassification, ...}}.
 */
public class MedicationDetailFragment extends JsonArticleFragment {

	@Override
	protected String getHeading(JSONObject data) {
		// The heading is read straight from the "Drug" object, while the sections come from
		// MedicationData built on the whole content.
		return JsonUtils.getStr(JsonUtils.getJson(data, "Drug"), "ShowName");
	}

	@Override
	protected String[][] getSections(JSONObject data) {
		MedicationData drug = new MedicationData(data);
		return new String[][] {
				{ "通用名", drug.getName() },
				{ "药品类别", drug.getType() },
				{ "成分", drug.getComponent() },
				{ "用法用量", drug.getDosage() },
				{ "适应症", drug.getIndication() },
				{ "禁忌", drug.getContraints() },
				{ "注意事项", drug.getPrecautions() },
				{ "不良反应", drug.getReaction() } };
	}
}
