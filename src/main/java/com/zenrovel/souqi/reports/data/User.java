/*
 * Holds a user's role, company, identity and report type. fromJsonObject reads them from the login
 * response, and SharedAccount.saveAccount persists them field by field.
 */
package com.zenrovel.souqi.reports.data;

import org.json.JSONException;
import org.json.JSONObject;

public class User {
	public static final int ROLE_NONE = -1;
	public static final int ROLE_NORMAL = 0;
	public static final int ROLE_SYSTEM = 1;
	
	public static final int TYPE_ONE = 1;
	public static final int TYPE_TWO = 2;
	public static final int TYPE_THREE = 3;
	
	public int role;
	public String companyID;
	public String companyName;
	public String userId;
	public String userName;
	public int type; //用户录入报表的类型：1、2、3

	public static User fromJsonObject(JSONObject body) throws JSONException {
		User u = new User();
		// Without "role" the field stays 0, which equals ROLE_NORMAL rather than ROLE_NONE.
		if(body.has("role")){
			u.role = body.getInt("role");
		}
		if(body.has("companyID")){
			u.companyID = body.getString("companyID");
		}
		if(body.has("companyName")){
			u.companyName = body.getString("companyName");
		}
		if(body.has("userId")){
			u.userId = body.getString("userId");
		}
		if(body.has("userName")){
			u.userName = body.getString("userName");
		}
		// Without "type" the field stays 0, which matches none of the TYPE constants.
		if(body.has("type")){
			u.type = body.getInt("type");
		}
		return u;
	}
}
