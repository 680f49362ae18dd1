/*
 * Represents a department grouping inside one hospital, together with its doctors. The static
 * parser reads the "departments" array and takes the hospital id and name from each entry's
 * "hospital" object. It parses the doctors from the same entry and stamps that hospital onto every
 * doctor. toJson emits only the department id and hospital id.
 */
package com.wellebex.medclientengine.object;

import com.wellebex.medutilities.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComposedDepartment implements Serializable {

	/**
	 * serialVersionUID : long
	 */
	private static final long serialVersionUID = -2617396344763244273L;

	// 复合科室属性
	private String id;
	private String name;
	private String remark;

	// 所属医院
	private String hospitalId;
	private String hospitalName;
	// 科室下的医生
	private List<DoctorData> doctors;

	public static List<ComposedDepartment> parseComposedDepartments(
			JSONObject jResult) {

		// Stays null when "departments" is missing, so callers must handle null rather than an
		// empty list.
		List<ComposedDepartment> composedDepartments = null;

		JSONArray jComDeparts = JsonUtils.getJsonArray(jResult, "departments");
		if (null != jComDeparts) {
			composedDepartments = new ArrayList<ComposedDepartment>();
			for (int i = 0; i < jComDeparts.length(); ++i) {
				JSONObject jCDep = JsonUtils.getJson(jComDeparts, i);
				if (null != jCDep) {
					JSONObject jHos = JsonUtils.getJson(jCDep, "hospital");
					// Entries with no "hospital" object are skipped entirely, so the result can be
					// shorter than the array.
					if (null != jHos) {
						ComposedDepartment cDep = new ComposedDepartment();
						HospitalsData hos = new HospitalsData(jHos);
						cDep.id = JsonUtils.getStr(jCDep, "id");
						cDep.name = JsonUtils.getStr(jCDep, "name");
						cDep.remark = JsonUtils.getStr(jCDep, "remark");
						cDep.hospitalId = hos.getId();
						cDep.hospitalName = hos.getName();
						cDep.doctors = DoctorData.parseDoctorListData(jCDep);
						// Copies the department's hospital id and name onto each parsed doctor.
						for (DoctorData doctor : cDep.doctors) {
							doctor.setHosId(cDep.hospitalId);
							doctor.setHosName(cDep.hospitalName);
						}
						composedDepartments.add(cDep);
					}
				}
			}
		}
		return composedDepartments;
	}

	public List<DoctorData> getDoctors() {
		return doctors;
	}

	public String getHospitalId() {
		return hospitalId;
	}

	public String getHospitalName() {
		return hospitalName;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getRemark() {
		return remark;
	}

	public void setDoctors(List<DoctorData> doctors) {
		this.doctors = doctors;
	}

	public void setHospitalId(String hospitalId) {
		this.hospitalId = hospitalId;
	}

	public void setHospitalName(String hospitalName) {
		this.hospitalName = hospitalName;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public JSONObject toJson() {
		JSONObject object = new JSONObject();
		try {
			object.put("id", id);
			// The hospital id is written under the key "hid", not "hospitalId".
			object.put("hid", hospitalId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}

	@Override
	public String toString() {
		// Returns the hospital name, not the department name, so any text built from this object
		// shows the hospital.
		return hospitalName;
	}
}
