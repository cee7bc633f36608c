/*
 * Turns a JSON response into a list of Company objects, each holding only an ID and a name. Both
 * list builders pass every element to fromJsonObject; the JSONObject overload first looks for a
 * "reports" array, and the JSONArray overload takes the array directly.
 */
package com.zenrovel.souqi.reports.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Company {
	public String companyID;
	public String companyName;

	public static ArrayList<Company> arrayfromJsonObject(JSONObject body) throws JSONException{
		ArrayList<Company> array = new ArrayList<Company>();
		// Without a "reports" key the empty list is returned, not null.
		if(body.has("reports")){
			JSONArray json = body.getJSONArray("reports");
			for (int i = 0; i < json.length(); i++) {
				JSONObject item = json.getJSONObject(i);
				Company t = fromJsonObject(item);
				array.add(t);
			}
			return array;
		}
		return array;
	}
	
	public static ArrayList<Company> arrayfromJsonObject(JSONArray json) throws JSONException{
		ArrayList<Company> array = new ArrayList<Company>();
		for (int i = 0; i < json.length(); i++) {
			JSONObject item = json.getJSONObject(i);
			Company t = fromJsonObject(item);
			array.add(t);
		}
		return array;
	}
		
	/**
	 * Absent keys leave the field null.
	 */
	private static Company fromJsonObject(JSONObject body) throws JSONException{
		Company t = new Company();
		if(body.has("companyID")){
			t.companyID = body.getString("companyID");
		}
		if(body.has("companyName")){
			t.companyName = body.getString("companyName");
		}
		return t;
	}
}
