/*
 * Pairs a year with its month entries, parsed from the "year" and "reports" keys. monthPduData
 * stays null when "reports" is absent, and SharedAlarms.saveLastMonth checks for that before
 * reading it.
 */
package com.zenrovel.souqi.reports.data;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class YearPduData {

	public int year;
	public ArrayList<MonthPduData> monthPduData;
	
	public static YearPduData fromJsonObject(JSONObject j) throws JSONException {
		YearPduData data = new YearPduData();
		
		if(j.has("year")){
			data.year = j.getInt("year");
		}
		if(j.has("reports")){
			data.monthPduData = MonthPduData.fromJsonObject(j.getJSONArray("reports"));
		}
		
		return data;
	}

}
