/*
 * Reads a company's contact details and a position from a JSON object. The nested Map reads the
 * "pos_x" and "pos_y" pair that fromJsonObject finds under the "map" key. Each field is set only
 * when its key is present, so absent keys leave null.
 */
package com.zenrovel.souqi.reports.data;

import org.json.JSONException;
import org.json.JSONObject;

public class CompanyDetail {
	public String companyName;
	public String phone;
	public String introduce;
	public String industry;
	public String address;
	public String postcode;
	/**
	 * This is the nested CompanyDetail.Map, not java.util.Map; it stays null when the response has
	 * no "map" object.
	 */
	public Map map;
	
	public static CompanyDetail fromJsonObject(JSONObject body) throws JSONException{
		CompanyDetail c = new CompanyDetail();
		if(body.has("companyName")){
			c.companyName = body.getString("companyName");
		}
		if(body.has("phone")){
			c.phone = body.getString("phone");
		}
		if(body.has("address")){
			c.address = body.getString("address");
		}
		if(body.has("postcode")){
			c.postcode = body.getString("postcode");
		}
		if(body.has("introduce")){
			c.introduce = body.getString("introduce");
		}
		if(body.has("industry")){
			c.industry = body.getString("industry");
		}
		if(body.has("map")){
			c.map = Map.fromJsonObject(body.getJSONObject("map"));
		}
		return c;
	}
	
	/**
	 * Both coordinates are kept as the strings read, with no numeric parsing.
	 */
	public static class Map{
		public String pos_x;
		public String pos_y;

		public static Map fromJsonObject(JSONObject object) throws JSONException {
			Map m = new Map();
			if(object.has("pos_x")){
				m.pos_x = object.getString("pos_x");
			}
			if(object.has("pos_y")){
				m.pos_y = object.getString("pos_y");
			}
			return m;
		}
	}
}
