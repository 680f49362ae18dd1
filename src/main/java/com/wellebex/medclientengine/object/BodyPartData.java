/*
 * Describes a body part by id, name and an outline of points. Points come from a comma-separated
 * coordinate string through fromString, while the JSON constructor and toJson carry only id and
 * name. Java serialization is customised so the points are written as a flat list of Float values
 * and rebuilt as point objects on read.
 */
package com.wellebex.medclientengine.object;

import android.graphics.PointF;

import com.wellebex.medutilities.JsonUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 摘要： 数据类 描述： 部位信息类
 **/
public class BodyPartData implements Serializable {

	/**
	 * serialVersionUID : long
	 */
	private static final long serialVersionUID = 8270578624338240140L;

	public String ID;
	public String name;
	/**
	 * Null until fromString fills it; objects built from JSON have no points.
	 */
	public ArrayList<PointF> listPoints;

	public BodyPartData() {
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		ObjectOutputStream.PutField fields = out.putFields();
		fields.put("ID", ID);
		fields.put("name", name);
		// Example: points (1,2) and (3,4) are written as [1.0, 2.0, 3.0, 4.0]; a null list is
		// written as null, so readObject can tell no points from an empty list.
		ArrayList<Float> coords = null;
		if (null != listPoints) {
			coords = new ArrayList<Float>();
			for (PointF point : listPoints) {
				coords.add(point.x);
				coords.add(point.y);
			}
		}
		fields.put("listPoints", coords);
		out.writeFields();
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		ObjectInputStream.GetField fields = in.readFields();
		ID = (String) fields.get("ID", null);
		name = (String) fields.get("name", null);
		ArrayList<?> coords = (ArrayList<?>) fields.get("listPoints", null);
		if (null != coords) {
			listPoints = new ArrayList<PointF>();
			// The i + 1 bound drops a trailing unpaired value: [1.0, 2.0, 3.0] yields only the
			// point (1, 2).
			for (int i = 0; i + 1 < coords.size(); i += 2) {
				listPoints.add(new PointF((Float) coords.get(i), (Float) coords.get(i + 1)));
			}
		}
	}

	public BodyPartData(JSONObject jsonObject) {
		ID = JsonUtils.getStr(jsonObject, "id");
		name = JsonUtils.getStr(jsonObject, "name");
	}

	public JSONObject toJson() {
		JSONObject jPart = new JSONObject();

		try {
			jPart.put("id", ID);
			jPart.put("name", name);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jPart;
	}

	/**
	 * strCoords must be non-null. Values pair up in order and the integer division drops an odd
	 * trailing value: "10,20,30" gives one point (10, 20). A non-numeric entry makes Float.valueOf
	 * throw NumberFormatException. ID and name stay null.
	 */
	public static BodyPartData fromString(String strCoords) {
		BodyPartData bdData = new BodyPartData();

		String[] strArray = strCoords.split(",");
		// split never returns null, but input made only of commas, such as ",", splits to an empty
		// array and makes the method return null.
		if (null == strArray || strArray.length == 0) {
			bdData = null;
		} else {

			if (null == bdData.listPoints) {
				bdData.listPoints = new ArrayList<PointF>();
			} else {
				bdData.listPoints.clear();
			}

			for (int i = 0; i < strArray.length / 2; i++) {
				PointF point = new PointF();
				point.x = Float.valueOf(strArray[i * 2]);
				point.y = Float.valueOf(strArray[i * 2 + 1]);
				bdData.listPoints.add(point);
			}
		}

		return bdData;
	}
}
