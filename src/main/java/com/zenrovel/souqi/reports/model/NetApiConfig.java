/*
 * Declares one NetApi instance per remote operation. Each instance names the server method through
 * getMethodName, and all but addReport override parsetResult to map the response to a data class.
 * Most parsers take a JSONObject; search and getTotalReports take a JSONArray. The anonymous
 * classes hold no fields, so each static instance can be shared across calls, and
 * SoapNetCallHelper.callNet accepts them together with a parameter list.
 */
package com.zenrovel.souqi.reports.model;

import android.annotation.SuppressLint;

import com.zenrovel.fwsopanet.NetApi;
import com.zenrovel.souqi.reports.data.Company;
import com.zenrovel.souqi.reports.data.CompanyDetail;
import com.zenrovel.souqi.reports.data.TotalData;
import com.zenrovel.souqi.reports.data.TotalMonth;
import com.zenrovel.souqi.reports.data.TotalNormal;
import com.zenrovel.souqi.reports.data.User;
import com.zenrovel.souqi.reports.data.YearPduData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class NetApiConfig {

	public static final boolean isMock = false;

	/**
	 * Sends "getCompanyByCount" and yields a User, whose fields SharedAccount.saveAccount can then
	 * store.
	 */
	public static final NetApi login = new NetApi() {
		@Override
		public String getMethodName() {
			return "getCompanyByCount";
		}

		@Override
		public User parsetResult(JSONObject body) throws JSONException {
			return User.fromJsonObject(body);
		}

	};

	/**
	 * There is no parsetResult override, so whatever NetApi itself does with the response applies.
	 */
	public static final NetApi addReport = new NetApi() {
		@Override
		public String getMethodName() {
			return "addReport";
		}

	};

	/**
	 * getReports and getReportsByYear differ only in the method name; both yield YearPduData,
	 * which SharedAlarms.saveLastMonth accepts.
	 */
	public static final NetApi getReports = new NetApi() {
		@Override
		public String getMethodName() {
			return "getThisYearReports";
		}

		@Override
		public YearPduData parsetResult(JSONObject body) throws JSONException {
			return YearPduData.fromJsonObject(body);
		}

	};

	public static final NetApi getReportsByYear = new NetApi() {
		@Override
		public String getMethodName() {
			return "getReportsByYear";
		}

		@Override
		public YearPduData parsetResult(JSONObject body) throws JSONException {
			return YearPduData.fromJsonObject(body);
		}

	};
	
	public static final NetApi getCompanyDetail = new NetApi() {
		@Override
		public String getMethodName() {
			return "getCompanyDetail";
		}

		@Override
		public CompanyDetail parsetResult(JSONObject body) throws JSONException {
			return CompanyDetail.fromJsonObject(body);
		}

	};
	
	public static final NetApi getTotalByYearAndMonth = new NetApi() {
		@Override
		public String getMethodName() {
			return "getTotalByYearAndMonth";
		}

		@Override
		public TotalData parsetResult(JSONObject body) throws JSONException {
			return TotalData.fromJsonObject(body);
		}
		
	};

	public static final NetApi getTotalNormal = new NetApi() {
		@Override
		public String getMethodName() {
			return "getTotalNormal";
		}

		@Override
		public ArrayList<TotalNormal> parsetResult(JSONObject body) throws JSONException {
			return TotalNormal.arrayfromJsonObject(body);
		}
		
	};
	
	/**
	 * getTotaUntreated and getTotaTimeLimit share Company.arrayfromJsonObject(JSONObject), so both
	 * return an empty list when the body has no "reports" array.
	 */
	public static final NetApi getTotaUntreated = new NetApi() {
		@Override
		public String getMethodName() {
			return "getTotaUntreated";
		}

		@Override
		public ArrayList<Company> parsetResult(JSONObject body) throws JSONException {
			return Company.arrayfromJsonObject(body);
		}
		
	};
	
	public static final NetApi getTotaTimeLimit = new NetApi() {
		@Override
		public String getMethodName() {
			return "getTotaTimeLimit";
		}

		@Override
		public ArrayList<Company> parsetResult(JSONObject body) throws JSONException {
			return Company.arrayfromJsonObject(body);
		}
		
	};
	
	/**
	 * Overrides the JSONArray form, so the array goes straight to Company's array overload with no
	 * "reports" lookup.
	 */
	public static final NetApi search = new NetApi() {
		@Override
		public String getMethodName() {
			return "search";
		}

		@Override
		public ArrayList<Company> parsetResult(JSONArray o) throws JSONException {
			return Company.arrayfromJsonObject(o);
		}
		
	};
	
	/**
	 * Parses a top-level array into TotalMonth entries; a non-object element makes TotalMonth
	 * throw.
	 */
	public static final NetApi getTotalReports = new NetApi() {
		@Override
		public String getMethodName() {
			return "getTotalReports";
		}

		@Override
		public ArrayList<TotalMonth> parsetResult(JSONArray body) throws JSONException {
			return TotalMonth.fromJsonObject(body);
		}
		
	};
	
	/**
	 * Yields the same YearPduData shape as getReports, under a different method name.
	 */
	public static final NetApi getAccumulativeReportsByYear = new NetApi() {
		@Override
		public String getMethodName() {
			return "getAccumulativeReportsByYear";
		}

		@Override
		public YearPduData parsetResult(JSONObject body) throws JSONException {
			return YearPduData.fromJsonObject(body);
		}
		
	};
	
}
