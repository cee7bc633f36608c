/*
 * Copies six integer counters from one JSON object into a TotalData. Any absent key leaves its
 * counter at 0, so a missing field cannot be told apart from a real zero.
 * NetApiConfig.getTotalByYearAndMonth uses this as its parser.
 */
package com.zenrovel.souqi.reports.data;

import org.json.JSONException;
import org.json.JSONObject;

public class TotalData {
	public int total;
	public int normal;
	public int untreated;
	public int timeLimit;
	public int normal_value;
	public int timeLimit_value;
	
	public static TotalData fromJsonObject(JSONObject body) throws JSONException {
		TotalData data = new TotalData();
		if(body.has("total")){
			data.total = body.getInt("total");
		}
		if(body.has("normal")){
			data.normal = body.getInt("normal");
		}
		if(body.has("untreated")){
			data.untreated = body.getInt("untreated");
		}
		if(body.has("timeLimit")){
			data.timeLimit = body.getInt("timeLimit");
		}
		if(body.has("normal_value")){
			data.normal_value = body.getInt("normal_value");
		}
		if(body.has("timeLimit_value")){
			data.timeLimit_value = body.getInt("timeLimit_value");
		}
		return data;
	}
}
