package com.zenrovel.souqi.reports.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TotalMonth {
	public int month;
	public String pduValue;

	public static ArrayList<TotalMonth> fromJsonObject(JSONArray jsonArray)
			throws JSONException {
		ArrayList<TotalMonth> datas = new ArrayList<TotalMonth>();
		for (int i = 0; i < jsonArray.length(); i++) {
			// A non-object element throws ClassCastException from the casts below.
			Object o =  jsonArray.get(i);
			TotalMonth d = new TotalMonth();
			// If "month" is absent, month stays 0. If "pduValue" is absent, pduValue stays null.
			if (((JSONObject) o).has("month")) {
				d.month = ((JSONObject) o).getInt("month");
			}
			if (((JSONObject) o).has("pduValue")) {
				d.pduValue = ((JSONObject) o).getString("pduValue");
			}
			datas.add(d);
		}
		return datas;
	}
}
