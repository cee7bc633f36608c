/*
 * Parses the "reports" array of a response into TotalNormal rows that hold company ID, name, ratio
 * and value, all as strings. arrayfromJsonObject walks the array and hands each element to
 * fromJsonObject, which is also public for single objects.
 */
package com.zenrovel.souqi.reports.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TotalNormal {

	public String companyID;
	public String companyName;
	public String ratio;
	public String pduValue;

	public static ArrayList<TotalNormal> arrayfromJsonObject(JSONObject body)
			throws JSONException {
		ArrayList<TotalNormal> array = new ArrayList<TotalNormal>();
		// A body without "reports" yields an empty list. A "reports" value that is not an array,
		// or an element that is not an object, throws JSONException.
		if (body.has("reports")) {
			JSONArray json = body.getJSONArray("reports");
			for (int i = 0; i < json.length(); i++) {
				JSONObject item = json.getJSONObject(i);
				TotalNormal t = fromJsonObject(item);
				array.add(t);
			}
			return array;
		}
		return array;
	}

	public static TotalNormal fromJsonObject(JSONObject body)
			throws JSONException {
		TotalNormal t = new TotalNormal();
		if (body.has("companyID")) {
			t.companyID = body.getString("companyID");
		}
		if (body.has("companyName")) {
			t.companyName = body.getString("companyName");
		}
		if (body.has("ratio")) {
			t.ratio = body.getString("ratio");
		}
		if (body.has("pduValue")) {
			t.pduValue = body.getString("pduValue");
		}
		return t;
	}
}
