/*
 * Launch screen that checks the server for a newer app version and prepares local settings before
 * opening MainActivity. onCreate reads the installed version code and starts a background SOAP
 * request through update(), which leaves the raw reply in object. If that reply offers an update,
 * onPostExecute sets download_flag and starts UpdateManager. One second later a delayed job seeds
 * the settings databases on first launch, applies the stored push switch to JPush, and, unless
 * download_flag is set, cancels the check and opens MainActivity.
 */
package com.zenrovel.souqi;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Window;

import cn.jpush.android.api.JPushInterface;

import com.zenrovel.souqi.settings.Settings;
import com.zenrovel.souqi.update.UpdateManager;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class first extends Activity implements UpdateManager.OnUpdateCancelListener {
	public static String myResult = null; 
	private UpdateManager mUpdateManager;
	
	/**
	 * Set only in onPostExecute when an update is offered; the delayed job reads it to decide
	 * whether to move on to MainActivity.
	 */
	public boolean download_flag = false;

	private SQLiteDatabase mydb = null;
	private SQLiteDatabase sizedb = null;
	private SQLiteDatabase pushdb = null;
	private static final String ID = "_id";
	private static final String NAME = "name";
	private static final String CONTENT = "content";
	private static final String CREATE_FIRST_TABLE = "CREATE TABLE firstTable ("
			+ ID + " INTEGER PRIMARY KEY," + NAME + " TEXT," + CONTENT
			+ " TEXT)";
	private static final String CREATE_SIZE_TABLE = "CREATE TABLE sizeTable ("
			+ ID + " INTEGER PRIMARY KEY," + NAME + " TEXT," + CONTENT
			+ " TEXT)";
	private static final String CREATE_PUSH_TABLE = "CREATE TABLE pushTable ("
			+ ID + " INTEGER PRIMARY KEY," + NAME + " TEXT," + CONTENT
			+ " TEXT)";
	
	/**
	 * Raw SOAP reply, or "error" after a failed call; written on the background thread in update()
	 * and read in onPostExecute.
	 */
	private Object object;
	private String name;
	private String content;
	private boolean check;
	SharedPreferences prefs;
	public static final int hugesize = 20;
	public static final int bigsize = 17;
	public static final int middlesize = 14;
	public static final int smallsize = 11;
	
	int versionCode = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.firstpage);
		
		//获取偏好
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		try {
			// If the lookup fails, versionCode stays 0 and "0" is sent to the server.
			versionCode = getPackageManager().getPackageInfo("com.zenrovel.souqi", 0).versionCode;
			Log.i("appdebug7", ""+versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} 
		
		//升级检查
		AsyncTask Task = new AsyncTask<Void, Void, Void>() {
			protected Void doInBackground(Void... voids) {
				// Receives the reply text, or null when the reply is null, "[]" or "error".
				Settings.myResult = update(""+versionCode);
				return null;
			}

			protected void onPostExecute(Void result) {
				if (isCancelled() == false) {
					// Same test as in update(): a null, "[]" or "error" reply means there is no
					// update to offer.
					if ((object != null) && !object.toString().equals("[]") && !object.toString().equals("error")) {
						download_flag = true;
						mUpdateManager = new UpdateManager(first.this, first.this);
						mUpdateManager.checkUpdateInfo();
					}
				}
			}
		}.execute();
    	
		//延迟一秒再检查，即先把这种显示出来，在去取得更新信息
		new Handler().postDelayed(new Runnable(){
			public void run() {
				Log.i("appdebugf", "a"+prefs.getInt("first", 0));
				// The "first" preference is 0 until this block has run and 1 afterwards, so tables
				// and default rows are created only on the first launch.
				if(prefs.getInt("first", 0)==0)
				{
					createCollectSettings();
					createSizeSettings();
					createPushFlag();
					init_setting();
				   //更新偏好值
					SharedPreferences.Editor et = prefs.edit();
					et.putInt("first", 1);
					et.commit();	
				}
				 Log.i("appdebugf", "b"+prefs.getInt("first", 0));
				//PushData
					sizedb = openOrCreateDatabase("SizeDataBase.db", Context.MODE_PRIVATE, null);
					String selection = NAME + "=?";
					String[] selectionArgs = new String[] { "push_setting" };
					Cursor cur = sizedb.query("sizeTable", new String[] { ID, NAME, CONTENT }, selection, selectionArgs, null, null,
							null);
					// Reads the push_setting row that init_setting seeds as "true"; any other
					// value stops JPush.
					if (cur != null && cur.moveToFirst()) {
						name = cur.getString(1);
						content = cur.getString(2);
					}
					if(content.equals("true"))
					{
						check = true;
					}else
					{
						check = false;
					}
					
					if(check)
					{
						 JPushInterface.resumePush(getApplicationContext()); 
					}
					else
					{
						JPushInterface.stopPush(getApplicationContext());
					}
					cur.close();
					sizedb.close();
					
								
				// If the update check has not finished within the one-second delay, the flag is
				// still false, so the check is cancelled and MainActivity opens; onPostExecute
				// then does not run.
				if(download_flag == false)
				{
					
					Task.cancel(true);
					Intent intent = new Intent(first.this, MainActivity.class);
					startActivity(intent);

					overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left); //执行动画
				}
			}
		}, 1000);
		
	}
	
	//连接服务器
	public String update(String version)
	{
	  String WS_NAMESPACE ="http://xfire.firm.example";
	  String WS_METHOD_NAME = "getAppVersion";
	  String WS_URL = ZenrovelApplication.serverUrl;
	  String SOAP_ACTION = "http://xfire.firm.example/getAppVersion";
	  
	  String result = null;
	  SoapObject Request = new SoapObject(WS_NAMESPACE, WS_METHOD_NAME);
	  Request.addProperty("in0",version); 
	  SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
      envelope.bodyOut = Request;
      envelope.dotNet = true;
      envelope.setOutputSoapObject(Request);
      HttpTransportSE ht = new HttpTransportSE(WS_URL); 
      try {
    	   ht.call(SOAP_ACTION, envelope); 
  		   // Any exception from the call replaces the reply with "error", which the check below
  		   // treats like no update.
  		   object = envelope.getResponse();
  		   Log.i("appdebug", "aa"+object);
  	  } catch (Exception e) {  
  		   e.printStackTrace(); 
  		   object = "error";
  	  } 
      if((object != null) && !object.toString().equals("[]") && !object.toString().equals("error")) {
		  result = object.toString();
		  Log.i("appdebug","bb"+result);
      }
      return result;
	}
	
    @Override
    protected void onPause() {
          super.onPause();
          // Finishing on pause drops the launch screen once MainActivity or any other screen
          // covers it.
          this.finish();
    }
    
  //新建收藏设置数据库
    private void createCollectSettings(){
   	 mydb = openOrCreateDatabase("FirstDataBase.db", Context.MODE_PRIVATE, null);
			try {
				// Creating an existing table throws; the empty catch lets a repeated call leave
				// the table as it is.
				mydb.execSQL(CREATE_FIRST_TABLE);
			} catch (Exception ex) {
			}
      mydb.close();
   }
    
  //新建文本大小数据库
    private void createSizeSettings(){
   	 sizedb = openOrCreateDatabase("SizeDataBase.db", Context.MODE_PRIVATE, null);
			try {
				sizedb.execSQL(CREATE_SIZE_TABLE);
			} catch (Exception ex) {
			}
      sizedb.close();
   }
    
    //新建推送偏好数据库
    private void createPushFlag(){
         pushdb = openOrCreateDatabase("PushDataBase.db", Context.MODE_PRIVATE, null);
      		try {
      			pushdb.execSQL(CREATE_PUSH_TABLE);
      		} catch (Exception ex) {
      		}
            pushdb.close();
         }
    /**
     * Inserts two rows into sizeTable, reusing one ContentValues whose NAME and CONTENT are
     * overwritten before the second insert; a second call would add duplicate rows.
     */
    private void init_setting(){
    	sizedb = openOrCreateDatabase("SizeDataBase.db", Context.MODE_PRIVATE, null);
		ContentValues cv = new ContentValues();
		cv.put(NAME, "push_setting");
		cv.put(CONTENT, "true");
		sizedb.insert("sizeTable", null, cv);
		cv.put(NAME, "textsize_setting");
		cv.put(CONTENT, "big");
		sizedb.insert("sizeTable", null, cv);
		sizedb.close();
   }
    
	/**
	 * Declining the update leads to MainActivity, as when no update is found.
	 */
	@Override
	public void onUpdateCancel() {
		Intent intent = new Intent(first.this, MainActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left); //执行动画
	}
	/**
	 * The other listener callbacks are left empty; only onUpdateCancel reacts.
	 */
	@Override
	public void onUpdateCancels() {
	}
	@Override
	public void onUpdateCanscel() {
	}
	@Override
	public void onUpdateCsancel() {
	}
	@Override
	public void onUpdasteCancel() {
	}
	@Override
	public void odnUpdateCancels() {
	}
}
