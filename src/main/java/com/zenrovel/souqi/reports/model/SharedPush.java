/*
 * Records in the private "push" preferences file that a given account is flagged for reports, and
 * reads the flag and account back. SharedAccount.logout does not clear this file.
 */
package com.zenrovel.souqi.reports.model;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPush {
	private static final String PUSH_XML = "push";

	public static void markReportRole(Context c,String account) {
		SharedPreferences prefs = c.getSharedPreferences(PUSH_XML,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("isReports", true);
		editor.putString("account", account);
		// The commit result is ignored here.
		editor.commit();
	}

	/**
	 * Returns false until markReportRole has run.
	 */
	public static boolean isReportRole(Context c) {
		SharedPreferences prefs = c.getSharedPreferences(PUSH_XML,
				Context.MODE_PRIVATE);
		return prefs.getBoolean("isReports", false);
	}
	
	public static String getAccount(Context c) {
		SharedPreferences prefs = c.getSharedPreferences(PUSH_XML,
				Context.MODE_PRIVATE);
		return prefs.getString("account", null);
	}
}
