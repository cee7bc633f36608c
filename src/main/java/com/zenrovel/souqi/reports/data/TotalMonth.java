/*
 * Turns a JSON array of month/value pairs into a list of TotalMonth objects in array order;
 * NetApiConfig.getTotalReports parses its array response with it.
 */
package com.zenrovel.souqi.reports.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TotalMonth {
	/**
	 * Stays 0 when the element has no "month" key, and pduValue stays null when its key is absent.
	 */
	public int month;
	public String pduValue;

	public static ArrayList<TotalMonth> fromJsonObject(JSONArray jsonArray)
			throws JSONException {
		ArrayList<TotalMonth> datas = new ArrayList<TotalMonth>();
		for (int i = 0; i < jsonArray.length(); i++) {
			// A non-object element throws ClassCastException from this cast.
			JSONObject item = (JSONObject) jsonArray.get(i);
			TotalMonth d = new TotalMonth();
			if (item.has("month")) {
				d.month = item.getInt("month");
			}
			if (item.has("pduValue")) {
				d.pduValue = item.getString("pduValue");
			}
			datas.add(d);
		}
		return datas;
	}
}
