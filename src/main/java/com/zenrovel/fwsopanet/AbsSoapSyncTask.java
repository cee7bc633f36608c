/*
 * Runs one SOAP 1.1 call on AsyncTask's background thread. The NetApi supplies the namespace,
 * method name, URL, action and body parsing. The response body is flattened by analysis into a
 * SoapMap tree. The first entry's value is then read as a JSON string and copied into a
 * NetResponse. No exception escapes doInBackground; each one is stored in result.e, and the partly
 * filled result is still returned.
 */
package com.zenrovel.fwsopanet;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public abstract class AbsSoapSyncTask  extends AsyncTask<Object, Object, NetResponse>{
	/**
	 * Both fields are set once in the constructor and read in doInBackground, so the same api and
	 * parameters apply to every run.
	 */
	protected NetApi mNetApi;
	protected ArrayList<PropertyInfo>mParameters;
	

	public AbsSoapSyncTask(NetApi api,ArrayList<PropertyInfo> parameters) {
		mNetApi=api;
		mParameters=parameters;
	}

	@Override
	protected NetResponse doInBackground(Object... params) {
		NetResponse result = new NetResponse();
		try {
			SoapObject rpc = new SoapObject(mNetApi.getNameSpace(),mNetApi.getMethodName());
			// A null parameter list sends the call with no properties; otherwise properties are
			// added in list order.
			if (mParameters!=null) {
				for(PropertyInfo p:mParameters){
					rpc.addProperty(p);
				}
			}
			Log.d("net", mNetApi.getServerUrl()+mNetApi.getMethodName() +" Parameters:"+ rpc.toString());

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.bodyOut= rpc;
			// Switches ksoap2 to its .NET-compatible encoding for the request.
			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc);

			HttpTransportSE ht = new HttpTransportSE(
					mNetApi.getServerUrl());
			ht.debug = true;
			long time = System.currentTimeMillis();
			ht.call(mNetApi.getSoapAction(), envelope);
			Log.d("soaptimer",mNetApi.getMethodName()+" time:"+(System.currentTimeMillis() - time));
			// If bodyIn is not a SoapObject, this cast throws, and the generic catch stores the
			// error in result.e.
			SoapObject bodi = (SoapObject) envelope.bodyIn;
			ArrayList<SoapMap> maps = new ArrayList<SoapMap>();
			analysis(bodi, maps);
			// Only the first top-level entry is read. An empty body throws
			// IndexOutOfBoundsException. A nested entry holds an ArrayList, so the String cast on
			// the next line throws. Both cases end in the generic catch.
			SoapMap soap = maps.get(0);
			String json = (String) soap.value;
			Log.d("net", mNetApi.getMethodName() +" json:"+ json);

			// 下面是json的解释部分
			JSONObject js = new JSONObject(json);
			// Status is required: getInt throws JSONException when it is missing.
			result.status = js.getInt("status");	
			if (js.has("reason")) {
				result.reason = js.getString("reason");
			}
			// Count and body are read only when status is SUCCESS (1). For
			// {"status":2,"reason":"x"}, the result is status 2, reason "x", count 0 and body
			// null.
			if (result.status == NetResponse.SUCCESS) {
				if (js.has("count")) {
					result.count = js.getInt("count");
				}

				if (js.has("body")) {
					Object o = js.get("body");
					// The body's type picks the parsetResult overload. Any other type, such as a
					// plain string, leaves body null.
					if (o instanceof JSONObject) {
						result.body = mNetApi.parsetResult((JSONObject)o);
					}else if (o instanceof JSONArray) {
						result.body = mNetApi.parsetResult((JSONArray)o);
					}
				}
			}

		} catch (IOException e) {
			result.e=e;
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			result.e=e;
			e.printStackTrace();
		} catch (JSONException e) {
			result.e=e;
			e.printStackTrace();
		} catch (Exception e) {
			result.e=e;
			e.printStackTrace();
		}
		return result;
	}

	/**
	 *SOAPObject解析器
	 * @param soap
	 * @param maps
	 */
	public static void analysis(SoapObject soap, ArrayList<SoapMap> maps) {
		// Walks the SoapObject depth-first and appends one SoapMap per property in document order.
		// A primitive becomes a name and trimmed-text entry. A nested object becomes a name and
		// child-list entry, and its list is filled by recursion. Any other property type is
		// skipped.
		if (maps == null || soap == null)
			throw new NullPointerException();
		int count = soap.getPropertyCount();
		for (int i = 0; i < count; i++) {
			Object o = soap.getProperty(i);
			if (o instanceof SoapPrimitive) {
				SoapPrimitive pri = (SoapPrimitive) o;
				String name = pri.getName();
				String value = pri.toString().trim();
				SoapMap map = new SoapMap(name, value);
				maps.add(map);
			} else if (o instanceof SoapObject) {
				ArrayList<SoapMap> map = new ArrayList<SoapMap>();
				SoapObject s = (SoapObject) o;
				// The parent entry is added before recursing, so it keeps its place ahead of later
				// siblings while its child list is filled.
				maps.add(new SoapMap(s.getName(), map));
				analysis(s, map);
			}
		}
	}
}
