/*
 * Receives JPush broadcasts and acts on them by action. Registration, unregistration and
 * custom-message broadcasts are only logged. A received notification whose title starts with 通知 or
 * 政策 has its alert saved to a local SQLite table. An opened notification launches a screen: those
 * two prefixes open PushContent, and any other title opens noticeInformation and then
 * ReportsPushAct, but only when the JSON extras carry an "id".
 */
package com.zenrovel.souqi.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.zenrovel.souqi.noticeInformation;
import com.zenrovel.souqi.reports.ReportsPushAct;
import com.zenrovel.souqi.settings.PushContent;

import org.json.JSONObject;

public class MyReceiver extends BroadcastReceiver {
    private static final String TAG = "MyReceiver";
    
    NotificationManager manager;  
	Notification notification = new Notification() ;
	private SQLiteDatabase pushdb = null;
	/**
	 * Set from the "id" key of an opened notification's JSON extras; a broadcast without "id"
	 * leaves whatever value it already held, which is null on a fresh instance.
	 */
	String pushid = null;
	
    @Override  
    public void onReceive(Context context, Intent intent) {  
        Bundle bundle = intent.getExtras();  
        // Runs before any branch, so every broadcast, handled or not, is logged with all its
        // extras.
        Log.d(TAG, "onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));  
  
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {  
            String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);  
            Log.d(TAG, "接收Registration Id : " + regId);  
        } else if (JPushInterface.ACTION_UNREGISTER.equals(intent.getAction())) {  
            String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);  
            Log.d(TAG, "接收UnRegistration Id : " + regId);  
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {  
            Log.d(TAG, "接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));  
            Log.d(TAG, "接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_TITLE));  
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {  
            Log.d(TAG, "接收到推送下来的通知");  
            int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);  
            Log.d(TAG, "接收到推送下来的通知的ID: " + notifactionId);  
            
            // The title prefix picks the label stored with the alert. Titles with neither prefix,
            // and a missing title, are not stored.
            if(bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE, "").startsWith("通知")){

            	// The alert text goes into the "name" column and the label into the "content"
            	// column, following the parameter order of insert_pushcontent.
            	insert_pushcontent(bundle.getString(JPushInterface.EXTRA_ALERT), "push_notice", context);
            	
            }            
            else if(bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE, "").startsWith("政策")){

        	
        		insert_pushcontent(bundle.getString(JPushInterface.EXTRA_ALERT), "push_policy", context);
        	
        	}                      
            
        } else if(JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {  
            Log.d(TAG, "用户点击打开了通知");  
            Log.d(TAG, "接收到推送下来的自定义消息devtester1: " + bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE));  
            Log.d(TAG, "接收到推送下来的自定义消息devtester2: " + bundle.getString(JPushInterface.EXTRA_ALERT));  
            Log.d(TAG, "a成功啦！！！！！！！！！！！" + bundle.getString(JPushInterface.EXTRA_EXTRA)); 
            // A missing EXTRA_EXTRA skips parsing; malformed JSON is caught and only printed,
            // leaving pushid unchanged.
            try{
            	String result = bundle.getString(JPushInterface.EXTRA_EXTRA);
            	if(result != null){
            	JSONObject extra = new JSONObject(result);
            	if(extra.has("id")){
            		pushid = extra.getString("id");
            	}
            	}
            }
            catch (Exception e) {
				e.printStackTrace();
			}
            
            
            Log.d(TAG, "b成功啦！！！！！！！！！！！" + pushid); 
            Intent noticeIntent = new Intent(context, noticeInformation.class);  
            Intent listIntent = new Intent(context, PushContent.class);
             Intent reportIntent = new Intent(context, ReportsPushAct.class);
     
             // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a receiver's
             // non-activity context; CLEAR_TOP reuses an existing instance of the target in the
             // task and closes the activities above it.
             reportIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
             listIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            noticeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Uses the same prefix test as the received branch; the "flag" value, "notice" or
            // "policy", mirrors the label stored there.
            if(bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE, "").startsWith("通知")){
            	listIntent.putExtra("flag", "notice");
            	context.startActivity(listIntent);
            }
            else if(bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE, "").startsWith("政策")){
            	listIntent.putExtra("flag", "policy");
            	context.startActivity(listIntent);
            }
            else if(pushid!=null){
            	Log.d(TAG, "成功啦！！！！！！！！！！！");
            	reportIntent.putExtra("title", bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE));
            	reportIntent.putExtra("content", bundle.getString(JPushInterface.EXTRA_ALERT));
            	 // noticeInformation gets the alert as content, the title as both title and
            	 // summary, and the parsed id; the two activities are then started in this order.
            	 Bundle bun = new Bundle();   
	            bun.putString("content", bundle.getString(JPushInterface.EXTRA_ALERT));
	            bun.putString("title", bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE));
	            bun.putString("summary",bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE));
	            bun.putString("id", pushid);
	            noticeIntent.putExtra("FLAG_DARREN_NOTIFY",true);
	            noticeIntent.putExtras(bun);
	            context.startActivity(noticeIntent);
	            context.startActivity(reportIntent);
            	
            }
        } else {  
            Log.d(TAG, "Unhandled intent - " + intent.getAction());  
        }  
    } 
    
    private void startNotifyActivity(Context context, int notification){

    	}
    
    /**
     * Opens, or creates on first use, the app-private PushDataBase.db on every call, adds one row
     * to pushTable and closes it again, so no connection outlives the call; insert returns -1
     * instead of throwing when the row cannot be written.
     */
    public void insert_pushcontent(String name,String content,Context context) {

    	pushdb =  context.openOrCreateDatabase("PushDataBase.db", Context.MODE_PRIVATE,null);
            	
		ContentValues cv = new ContentValues();
		
		cv.put("name", name);
		
		cv.put("content", content);
		
		pushdb.insert("pushTable", null, cv);
		
		pushdb.close();

	}    
    
    /**
     * Builds one "key:..., value:..." line per extra; the notification ID is read with getInt to
     * match how onReceive reads it, and every other key with getString, which yields null for
     * non-string values.
     */
    private static String printBundle(Bundle bundle) {  
        StringBuilder sb = new StringBuilder();  
        for (String key : bundle.keySet()) {  
            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {  
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));  
            }else{  
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));  
            }  
        }  
        return sb.toString();  
    }

}
