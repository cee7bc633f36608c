/*
 * Does process-wide setup. onCreate starts push messaging and the reports alarm service, then
 * reads the server URL, the base URL and the report switch from Sys settings. Each of these steps
 * catches its own exceptions, so one failure does not stop the rest. The static instance is
 * assigned only at the end of onCreate, so getInstance returns null before then. get reads one
 * saved setting from a local SQLite table, and startJPush uses it to honor a stored push opt-out.
 */
package com.zenrovel.souqi;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.cybevel.report.activity.entity.StringUtil;
import com.zenrovel.souqi.reports.alarm.ReportsAlarmService;
import com.zenrovel.souqi.reports.model.SharedAccount;
import com.zenrovel.souqi.reports.model.SharedPush;

import java.util.LinkedHashSet;
import java.util.Set;

public class ZenrovelApplication extends Application {

	private static final String TAG = "ZenrovelApplication";

	public static String serverUrl; 
	
	private static ZenrovelApplication instance;

	public static ZenrovelApplication getInstance() {
		return instance;
	}
	
	
	@Override
	public void onCreate() {
		Log.d(TAG , "onCreate");
		super.onCreate();
		
		//init JPushInterface
		startJPush();
    	startReportsAlarmService();
		
    	try {
    		String url = Sys.getValue(Sys.KEY_SERVER_URL);
    		// The service path is appended to the configured server URL; if the lookup throws,
    		// serverUrl keeps its null default.
    		serverUrl = url+"/services/TTFirmService";
    		StringUtil.BaseUrl = Sys.getValue("base.url", StringUtil.BaseUrl);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	
		try {
    		String reportSwitch = Sys.getValue(Sys.KEY_REPORT_SWITCH);
    		// Only the exact text "on" turns reports on; any other value or a failed lookup leaves
    		// it false.
    		if ("on".equals(reportSwitch)) isReportOpen = true; 
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
		
		
		instance = this;
    	
	}
	
	private boolean isReportOpen = false;

	public boolean isReportOpen() {
		return isReportOpen;
	}
	
	void startReportsAlarmService() {
		try {
			Intent i = new Intent(this , ReportsAlarmService.class);
	    	startService(i);
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
    }
	
	
	public void startJPush(){
		try {
			// init jpush
			JPushInterface.init(this);

			// Only accounts with the report role get the "reports" tag and their company ID as
			// alias.
			boolean isReports = SharedPush.isReportRole(this);
			if (isReports) {
				Log.i("tdavis", "setAliasAndTags");
				// 设置别名和标签
				Set<String> tagSet = new LinkedHashSet<String>();
				tagSet.add("reports");
				String companyId = SharedAccount.getCompanyID(this);
				JPushInterface.setAliasAndTags(this, companyId, tagSet);
			}
			
			
			// 获取推送设置(true或false)
			String content = get("push_setting");
			// A missing row leaves push running; only the exact text "false" stops it.
			if (content != null) {
				if (content.equals("false")) {
					// 关闭推送
					JPushInterface.stopPush(getApplicationContext());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Returns the content column of the first sizeTable row whose name matches, or null when none
	 * matches, and opens and closes the database on each call.
	 */
	public String get(String name) {
		String content = null;
		SQLiteDatabase sizedb = this.openOrCreateDatabase("SizeDataBase.db",
				Context.MODE_PRIVATE, null);

		String selection = "name=?";
		String[] selectionArgs = new String[] { name };
		Cursor cur = sizedb.query("sizeTable",
				new String[] { "_id", "name", "content" }, selection,
				selectionArgs, null, null, null);

		if (cur != null && cur.moveToFirst()) {
			content = cur.getString(2);
		}
		cur.close();
		sizedb.close();
		return content;
	}

}
