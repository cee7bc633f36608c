/*
 * Parses a JSON array of per-month records into MonthPduData objects in array order; YearPduData
 * calls it on its "reports" array.
 */
package com.zenrovel.souqi.reports.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MonthPduData {
	/**
	 * These are the values isSub is compared against; an absent "isSub" key leaves 0, which equals
	 * NOT_SUB.
	 */
	public static final int NOT_SUB = 0;
	public static final int SUB = 1;
	
	
	public int month;
	public String pduTotalValue;
	public String ratio;
	public int isSub;
	
	/**
	 * The parser below never sets this, so parsed entries keep false.
	 */
	public boolean isLastData = false;

	public static ArrayList<MonthPduData> fromJsonObject(JSONArray jsonArray) throws JSONException {
		ArrayList<MonthPduData> datas = new ArrayList<MonthPduData>();
		for(int i =0; i < jsonArray.length();i++){
			JSONObject item = (JSONObject) jsonArray.get(i);
			MonthPduData d = new MonthPduData();
			if(item.has("month")){
				d.month = item.getInt("month");
			}
			if(item.has("pduTotalValue")){
				d.pduTotalValue = item.getString("pduTotalValue");
			}
			if(item.has("ratio")){
				d.ratio = item.getString("ratio");
			}
			if(item.has("isSub")){
				d.isSub = item.getInt("isSub");
			}
			datas.add(d);
		}
		return datas;
	}
}
