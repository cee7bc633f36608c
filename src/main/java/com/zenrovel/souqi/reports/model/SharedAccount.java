/*
 * Stores the login session in the private "login" preferences file. saveAccount writes the token
 * with every User field, saveTime adds a year and month, and the getters read single keys back
 * with fixed defaults. logout clears the whole file, so it also drops the values written by
 * saveTime. Each write uses commit, which writes synchronously and returns whether it succeeded.
 */
package com.zenrovel.souqi.reports.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenrovel.souqi.reports.data.User;

public class SharedAccount {
	private static final String LOGIN_XML = "login";

	public static final String ACTION_LOGOUT = "com.zenrovel.souqi.ACTION_LOGOUT";

	/**
	 * A null String field is passed to putString, which removes that key, so the matching getter
	 * returns its null default.
	 */
	public static boolean saveAccount(Context c, String mToken64, User u) {
		SharedPreferences prefs = c.getSharedPreferences(LOGIN_XML,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("login", mToken64);
		editor.putInt("role", u.role);
		editor.putInt("type", u.type);
		editor.putString("companyID", u.companyID);
		editor.putString("companyName", u.companyName);
		editor.putString("userId", u.userId);
		editor.putString("userName", u.userName);
		return editor.commit();
	}
	
	public static boolean saveTime(Context c, int year,int month) {
		SharedPreferences prefs = c.getSharedPreferences(LOGIN_XML,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("Year", year);
		editor.putInt("Month", month);
		return editor.commit();
	}
	

	public static boolean logout(Context c) {
		SharedPreferences prefs = c.getSharedPreferences(LOGIN_XML,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.clear();
		return editor.commit();
	}

	public static String getToken(Context c) {
		SharedPreferences prefs = c.getSharedPreferences(LOGIN_XML,
				Context.MODE_PRIVATE);
		return prefs.getString("login", null);
	}

	public static String getCompanyID(Context c) {
		SharedPreferences prefs = c.getSharedPreferences(LOGIN_XML,
				Context.MODE_PRIVATE);
		return prefs.getString("companyID", null);
	}

	/**
	 * Returns ROLE_NONE when no account has been saved, or after logout.
	 */
	public static int getRole(Context c) {
		SharedPreferences prefs = c.getSharedPreferences(LOGIN_XML,
				Context.MODE_PRIVATE);
		return prefs.getInt("role", User.ROLE_NONE);
	}
	
	/**
	 * Falls back to TYPE_THREE when no type has been stored.
	 */
	public static int getType(Context c) {
		SharedPreferences prefs = c.getSharedPreferences(LOGIN_XML,
				Context.MODE_PRIVATE);
		return prefs.getInt("type", User.TYPE_THREE);
	}

	public static String getCompanyName(Context c) {
		SharedPreferences prefs = c.getSharedPreferences(LOGIN_XML,	Context.MODE_PRIVATE);
		return prefs.getString("companyName", null);
	}
	
	/**
	 * Returns -1 when saveTime has not run since the last logout.
	 */
	public static int getCompanyYear(Context c){
		SharedPreferences prefs = c.getSharedPreferences(LOGIN_XML,Context.MODE_PRIVATE);
		return prefs.getInt("Year", -1);
	}
	
	public static int getCompanyMonth(Context c){
		SharedPreferences prefs = c.getSharedPreferences(LOGIN_XML,Context.MODE_PRIVATE);
		return prefs.getInt("Month", -1);
	}
}
