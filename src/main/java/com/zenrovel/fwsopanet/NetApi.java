/*
 * Base for describing one SOAP operation. It combines a fixed namespace with a server path
 * appended to Sys's "server.url" value. Subclasses supply the method name and override
 * parsetResult to turn the JSON body into objects.
 */
package com.zenrovel.fwsopanet;

import com.zenrovel.souqi.Sys;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.PropertyInfo;

public abstract class NetApi {
	private static final String NAME_SPACE = "http://xfire.firm.zenrovel.com/";
	private static final String SERVER_URL = "/services/SooqiComService";
	private String nameSpace = NAME_SPACE;
	private String serverUrl;

	public NetApi() {
		try {
			String url = Sys.getValue("server.url");
			serverUrl = url+SERVER_URL;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public abstract String getMethodName();

	public String getNameSpace() {
		return nameSpace;
	}

	public void setNameSpace(String nameSpace) {
		this.nameSpace = nameSpace;
	}

	public String getServerUrl() {
		return serverUrl;
	}

	/**
	 * The method name is appended directly to the namespace with no separator added.
	 */
	public String getSoapAction() {
		return nameSpace + getMethodName();
	}

	/**
	 * Names parameters by position; for example, creatParameter("a", 5) gives in0="a" and in1=5.
	 */
	public ArrayList<PropertyInfo> creatParameter(Object... params) {
		ArrayList<PropertyInfo> ps = new ArrayList<PropertyInfo>();
		for (int i = 0; i < params.length; i++) {
			PropertyInfo p = new PropertyInfo();
			p.setName("in" + i);
			p.setValue(params[i]);
			ps.add(p);
		}
		return ps;
	}

	/**
	 * The defaults return null, so a subclass that does not override them leaves NetResponse.body
	 * null.
	 */
	public Object parsetResult(JSONObject body) throws JSONException {
		return null;
	}

	public Object parsetResult(JSONArray o) throws JSONException {
		return null;
	}
}
