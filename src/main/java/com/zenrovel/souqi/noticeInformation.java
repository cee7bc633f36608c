/*
 * Shows one notice passed in through the launching intent's extras. The user can expand its body,
 * bookmark it, share a link to it, and send a consultation message about it to a SOAP web service.
 * onResume rebuilds the whole screen each time, so text sizes read from the local size database
 * are applied again after returning from the settings screen it opens. Bookmarks live in a local
 * SQLite table keyed by the notice title: get sets the starting button state, and insert or delete
 * runs on each toggle. The send path runs sendMessage on a background task, which leaves the raw
 * reply in the object field for onPostExecute to classify.
 */
package com.zenrovel.souqi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrovel.souqi.reports.model.SharedAccount;
import com.zenrovel.souqi.settings.Settings;

import java.lang.reflect.Field;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class noticeInformation extends Activity{
	/**
	 * Replaced in onCreate by the intent extras. onResume and every listener read title,
	 * intertime, source, content and id from it, so the launching intent must supply them.
	 */
	private Bundle bundle = new Bundle();
	private Bundle bundle0 = new Bundle();
	private String myResult,name,content,sql_name,sql_content;
	/**
	 * Raw SOAP reply written by sendMessage on the worker thread and read afterwards in
	 * onPostExecute. It holds "error" when the call threw.
	 */
	private Object object;
	private SQLiteDatabase mydb = null,sizedb = null;
	private AlertDialog.Builder builder1;
	private EditText inputServer;
	/**
	 * Kept as a field so the progress dialog's cancel listener can reach and cancel the running
	 * send.
	 */
	private AsyncTask Task;
	private TextView textview1,textview2,textview3,textview4,
	                 textview5,textview6,textview7;
	//flag：正文展开状态；notice_button_flag：收藏按键状态
	private static Boolean flag = false,notice_button_flag = false;
	private ProgressDialog pd;
	
	public void onCreate(Bundle savedInstanceState) {
  	    super.onCreate(savedInstanceState); 
  	    requestWindowFeature(Window.FEATURE_NO_TITLE);  
  	    bundle = this.getIntent().getExtras();   		
    }
	
	public void onResume() {
  	    super.onResume();
  	    setContentView(R.layout.noticeinformation);
  	    
  	    boolean isFromDarrenNotify = getIntent().getBooleanExtra(
				"FLAG_DARREN_NOTIFY", false);
		// The extra defaults to false. Only when the launching intent sets it to true is the
		// real_bottom view hidden.
		if (isFromDarrenNotify) {
			findViewById(R.id.real_bottom).setVisibility(View.GONE);
		}
		
  	    findViewById(R.id.notice_back).setOnClickListener(new OnClickListener() {
				
				public void onClick(View arg0) {
					
					noticeInformation.this.finish();
					overridePendingTransition(R.anim.out_to_right,R.anim.in_from_left);
				}
			});
		findViewById(R.id.notice_settings).setOnClickListener(new OnClickListener(){
				
				public void onClick(View arg0) {
					
					Intent intent1 = new Intent(noticeInformation.this, Settings.class);
					startActivity(intent1);
					overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				}
			});
  	    textview1 = (TextView)findViewById(R.id.notice_textView1);
  	  	textview2 = (TextView)findViewById(R.id.notice_textView2);
  	  	textview3 = (TextView)findViewById(R.id.notice_textView3);
  	  	textview4 = (TextView)findViewById(R.id.notice_textView4);
  	  	textview5 = (TextView)findViewById(R.id.notice_textView5);
  	  	textview6 = (TextView)findViewById(R.id.notice_textView6);
  	  	textview7 = (TextView)findViewById(R.id.notice_textView7);
  	  	textview1.setText(bundle.getString("title"));
  	  	textview2.setText(bundle.getString("intertime"));
  	  	textview3.setText("来源：");
  	  	textview4.setText(bundle.getString("source"));
  	  	// Both an empty string and the literal text "null" count as no body, and a one-line
  	  	// placeholder is shown. Otherwise the body starts collapsed to three lines.
  	  	if(bundle.getString("content").equals("")||bundle.getString("content").equals("null")){
  	  	    textview6.setMaxLines(1);
  	  		textview6.setText("该通知暂未上传相关信息。");
  	  	}else{
  	  		textview6.setMaxLines(3);
  	  		textview6.setText(bundle.getString("content"));
  	  	}
  	  	flag = false;
  		textview7.setOnClickListener(new OnClickListener(){		
  			public void onClick(View v) {
  				// flag true means the body is expanded; each resume shows it collapsed.
  				if(flag){
  					textview6.setMaxLines(3);
  		    		((TextView) v).setText("[展开]");
  		    		flag = false;
  				}
  				else{
  					textview6.setMaxLines(getWallpaperDesiredMinimumHeight());
  		    		((TextView) v).setText("[收起]");
  		    		flag = true;
  				}
  			}	
  		});
  	    //通知指错按键
  	    findViewById(R.id.notice_wrong).setOnClickListener(new OnClickListener(){

			public void onClick(View arg0) {
				// A fresh EditText and builder are created on every tap, so earlier input never
				// carries over into a new dialog.
				inputServer = new EditText(noticeInformation.this);
	            builder1 = new AlertDialog.Builder(noticeInformation.this);
	            builder1.setTitle("请输入咨询信息").setView(inputServer)
	            .setCancelable(false).setNegativeButton("取消",  
	            new DialogInterface.OnClickListener() { 
	            public void onClick(DialogInterface dialog, int id) { 
	                	try {  
	                        // The mShowing field is looked up on the superclass of the dialog's
	                        // runtime class. Any reflection failure is only printed, and cancel
	                        // still runs afterwards.
	                        Field field = dialog.getClass().getSuperclass()  
	                                .getDeclaredField("mShowing");  
	                        field.setAccessible(true);  
	                        // 将mDialog.mShowing置为true，这样即通知DialogInter.dismiss方法可以执行dismiss操作。  
	                        field.set(dialog, true);  
	                      } catch (Exception e) {  
	                        e.printStackTrace();  
	                      }  
	                  dialog.cancel();  
	                  }
	                });  
	            builder1.setPositiveButton("确定", new DialogInterface.OnClickListener() { 
				public void onClick(DialogInterface dialog, int which) { 
					// Empty input shows a toast and clears mShowing. The dismiss that follows the
					// button click is then skipped, so the dialog stays open for another try.
					if(inputServer.getText().toString().equals("")){
						Toast.makeText(getApplicationContext(), "请输入咨询信息！", Toast.LENGTH_SHORT).show();//Toast弹出框提示
						try {  
			                  Field field = dialog.getClass().getSuperclass()  
			                          .getDeclaredField("mShowing");  
			                  field.setAccessible(true);  
			                  // 将mDialog.mShowing置为false，使对话框在点击后保持显示。  
			                  field.set(dialog, false);  
			                  
			                  } catch (Exception e) {  
			                    e.printStackTrace();  
			                    }
					}else{
						ConnectivityManager con=(ConnectivityManager) getSystemService(Activity.CONNECTIVITY_SERVICE);
						NetworkInfo wifiInfo = con.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
						NetworkInfo mobileInfo = con.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
						// Wi-Fi or mobile data that is connected or still connecting both count.
						// With neither, only a toast is shown and no request is made.
						boolean wifi = wifiInfo != null && wifiInfo.isConnectedOrConnecting();
						boolean internet = mobileInfo != null && mobileInfo.isConnectedOrConnecting();
						if((wifi|internet)){	
							pd = ProgressDialog.show(noticeInformation.this,null, "正在咨询…");//出现等待界面
							pd.setCancelable(true);
							pd.setOnCancelListener(new OnCancelListener(){
						
								public void onCancel(DialogInterface arg0) {
									// The task is cancelled with interruption, and the isCancelled
									// check in onPostExecute keeps its result toasts from showing
									// after the user backs out.
									Task.cancel(true);
									Toast.makeText(getApplicationContext(), "您取消了操作！", Toast.LENGTH_SHORT).show();
								}
							});
							Task = new AsyncTask<Void,Void,Void>(){
								@Override
								protected Void doInBackground(Void... params) {
									// Message type "3" and an empty email are fixed here. The
									// company ID comes from SharedAccount, and the notice id and
									// title come from the bundle.
									myResult = sendMessage(SharedAccount.getCompanyID(noticeInformation.this),inputServer.getText().toString(),"3",
										bundle.getString("id"),bundle.getString("title"),"");
									return null;
								}
								protected void onPostExecute(Void result) {
									if (isCancelled()) {
										return;
									}  
									else {
										// Reads the object field, not myResult. Null is reported
										// as a server problem; "[]", "error" or "false" count as
										// failure; any other reply counts as success. Each branch
										// dismisses the progress dialog before its toast.
										if(object==null){
											pd.dismiss();
											Toast.makeText(getApplicationContext(), "服务器有问题！", Toast.LENGTH_LONG).show();
										}else if(object.toString().equals("[]")){
											pd.dismiss();
											Toast.makeText(getApplicationContext(), "咨询失败，请重试！", Toast.LENGTH_LONG).show();
										}else if(object.toString().equals("error")||object.toString().equals("false")){
											pd.dismiss();
											Toast.makeText(getApplicationContext(), "咨询失败，请重试！", Toast.LENGTH_LONG).show();
										}else{           		
											pd.dismiss();
											Toast.makeText(getApplicationContext(), "咨询成功！", Toast.LENGTH_LONG).show();
										}
									}
								}
							};Task.execute(new Void[0]);
							
						}	
						else{
							Toast.makeText(getApplicationContext(), "网络连了么？请连接网络！", Toast.LENGTH_LONG).show();
						}
						// Runs for both network outcomes, so the input dialog closes whether or
						// not a request was started.
						try {  
			                  Field field = dialog.getClass().getSuperclass()  
			                          .getDeclaredField("mShowing");  
			                  field.setAccessible(true);  
			                  // 将mDialog.mShowing置为true，这样即通知DialogInter.dismiss方法可以执行dismiss操作。  
			                  field.set(dialog, true);  
			                  } catch (Exception e) {  
			                    e.printStackTrace();  
			                    }  
			              dialog.cancel();
					}
				}  
	            });  
	            builder1.show();  
		    }
  	    });
  	  //通知分享按键
	    findViewById(R.id.notice_share).setOnClickListener(new OnClickListener(){

			public void onClick(View arg0) {
				//分享功能
			    String newsurl = "http://www.news-portal.example/news/getNewsById.htm?id="+bundle.getString("id");
			    Intent share = new Intent(Intent.ACTION_SEND);
			    share.setType("text/plain");
			    share.putExtra(Intent.EXTRA_SUBJECT, bundle.getString("title"));  
			    share.putExtra(Intent.EXTRA_TEXT,newsurl);
			    share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    startActivity(Intent.createChooser(share, "分享到："));  
			    
			}
	    });
	    //通知添加收藏夹
	    if(get(bundle.getString("title"))){
  	    	// Matching is by title alone, so two notices with the same title share one bookmark
  	    	// state.
  	    	notice_button_flag = true;
  	    	findViewById(R.id.notice_collection).setBackgroundResource(R.drawable.ic_cancel_collect);
  	    }
  	  else{
  	    	notice_button_flag = false;
  	    	findViewById(R.id.notice_collection).setBackgroundResource(R.drawable.ic_collect);
  	    }

  	  findViewById(R.id.notice_collection).setOnClickListener(new OnClickListener(){
		public void onClick(View arg0) {
			// Each tap flips the icon, the stored row and the static flag together. A new bookmark
			// row stores the title as name and "collect_notice" as content.
			if(notice_button_flag){
				findViewById(R.id.notice_collection).setBackgroundResource(R.drawable.ic_collect);
	  	    	  delete(bundle.getString("title"));
	  	    	  notice_button_flag = false;
	  	    	  Toast.makeText(getApplicationContext(), "取消收藏成功", Toast.LENGTH_LONG).show();//Toast弹出框提示
	  	      }
	  	      else{
	  	    	  findViewById(R.id.notice_collection).setBackgroundResource(R.drawable.ic_cancel_collect);
	  	    	  insert(bundle.getString("title"),"collect_notice");
	  	    	  notice_button_flag = true;
	  	    	  Toast.makeText(getApplicationContext(), "收藏成功", Toast.LENGTH_LONG).show();//Toast弹出框提示
	  	      }
			
		}
  	  });
  	  //获取字体大小的数据库信息
  	  getTextsize("textsize_setting");
  	//根据font大小的值决定所显示的字体大小
	    if(sql_content.equals("huge")){
	    	// At each level the title is one size above the other texts: huge 20/19, big 17/16,
	    	// middle 14/13, small 11/10. Any other value keeps the sizes from the layout.
	    	textview1.setTextSize(20);
	    	textview2.setTextSize(19);
	    	textview3.setTextSize(19);
	    	textview4.setTextSize(19);
	    	textview5.setTextSize(19);
	    	textview6.setTextSize(19);
	    	textview7.setTextSize(19);
	    }else if(sql_content.equals("big")){
	    	textview1.setTextSize(17);
	    	textview2.setTextSize(16);
	    	textview3.setTextSize(16);
	    	textview4.setTextSize(16);
	    	textview5.setTextSize(16);
	    	textview6.setTextSize(16);
	    	textview7.setTextSize(16);
	    }else if(sql_content.equals("middle")){
	    	textview1.setTextSize(14);
	    	textview2.setTextSize(13);
	    	textview3.setTextSize(13);
	    	textview4.setTextSize(13);
	    	textview5.setTextSize(13);
	    	textview6.setTextSize(13);
	    	textview7.setTextSize(13);
	    }else if(sql_content.equals("small")){
	    	textview1.setTextSize(11);
	    	textview2.setTextSize(10);
	    	textview3.setTextSize(10);
	    	textview4.setTextSize(10);
	    	textview5.setTextSize(10);
	    	textview6.setTextSize(10);
	    	textview7.setTextSize(10);
	    }
  	    
    }
	
	//数据库中获取字体大小信息
	public void getTextsize(String arg){
        // Reads the first row of sizeTable whose name equals arg. When no row matches, sql_name
        // and sql_content keep their earlier values.
        sizedb = this.openOrCreateDatabase("SizeDataBase.db",MODE_PRIVATE,null);
        String where="name=?";
        String[] selectionArgs={arg};
        Cursor cur = sizedb.query("sizeTable", new String[] { "_id","name",
                "content" } ,where, selectionArgs, null, null, null);
        if (cur != null && cur.moveToFirst()) {
        	sql_name=cur.getString(1); 
        	sql_content=cur.getString(2);
        }                         
        cur.close();
        sizedb.close();  //关闭数据库
	}
	
	public void delete(String name) {
		// Each database helper opens FirstDataBase.db, runs one statement and closes it, so no
		// connection is held between calls. This one removes every row with the given name.
		mydb = this.openOrCreateDatabase("FirstDataBase.db", MODE_PRIVATE, null);
		String where="name=?";
		String[] whereValue={name};
		mydb.delete("firstTable",where,whereValue);
		mydb.close();
	}
	
	public void update(String name,String content) {
		mydb = this.openOrCreateDatabase("FirstDataBase.db", MODE_PRIVATE, null);
		ContentValues cv = new ContentValues();  
        cv.put("name", name);  
        cv.put("content", content);
        String where="name=?";
        String[] whereValue={name};
        // Rewrites name and content on every row whose name matches. When nothing matches, no row
        // is added.
        mydb.update("firstTable", cv, where, whereValue);
		mydb.close();
	}
	
	public boolean get(String arg) {
		mydb = this.openOrCreateDatabase("FirstDataBase.db", MODE_PRIVATE, null);
        String where="name=?";
        String[] selectionArgs={arg};
        Cursor cur = mydb.query("firstTable", new String[] { "_id","name",
                "content" } ,where, selectionArgs, null, null, null);
        // Cleared first so that a missing row yields false rather than a match left from an
        // earlier lookup. Only the first matching row is copied into name and content.
        name = null;
        if (cur != null && cur.moveToFirst()) {
            name=cur.getString(1); 
            content=cur.getString(2);
        }                         
        cur.close();
        mydb.close();  
        return name!=null;
	}
	
	public void insert(String name,String content) {
		mydb = this.openOrCreateDatabase("FirstDataBase.db", MODE_PRIVATE, null);
        ContentValues cv = new ContentValues();  
        cv.put("name", name);  
        cv.put("content", content);  
        // Adds a row without checking for an existing one. The toggle in onResume calls it only
        // when the flag, last set from get or a delete, says the title is not bookmarked.
        mydb.insert("firstTable", null, cv);  
		mydb.close();
	}

	public String sendMessage(String companyid, String content, String flag,String id, String name,String Email){
		// Returns null when the reply is null or "[]", or when the call threw. Otherwise it
		// returns the reply text. In every case the raw reply also stays in the object field.
		String result = null;
		String nameSpace = "http://xfire.firm.zenrovel.com";
		String methodName = "sendMessage";
		String endPoint = ZenrovelApplication.serverUrl;
		// 2) 指定soapAction
		String soapAction ="http://xfire.firm.zenrovel.com/sendMessage";
		// 3) 指定WebService的命名空间和调用的方法名
		SoapObject rpc = new SoapObject(nameSpace, methodName);
		// 4) 设置需调用WebService接口需要传入的参数
		rpc.addProperty("in0", companyid);
		rpc.addProperty("in1", content);
		rpc.addProperty("in2", flag);
		rpc.addProperty("in3", id);
		rpc.addProperty("in4", name);
		rpc.addProperty("in5", Email);

		// 5) 生成调用WebService方法的SOAP请求信息,并指定SOAP的版本
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

		envelope.bodyOut = rpc;
		// c) 设置是否调用的是.Net开发的WebService
		envelope.dotNet = true;
		// d) 等价于envelope.bodyOut = rpc;
		envelope.setOutputSoapObject(rpc);
		HttpTransportSE transport = new HttpTransportSE(endPoint);      
		try {
			// Any exception from the call, including a network failure, becomes the "error" marker
			// instead of reaching the background task.
			transport.call(soapAction, envelope);
			object = envelope.getResponse();
			Log.i("devlog", "aa"+object);
		} catch (Exception e) {
            e.printStackTrace();
            object = "error";
		}
		if(object!=null&&!object.toString().equals("[]")&&!object.toString().equals("error")){
			result = object.toString();
			Log.i("devlog","bb" +result);
		}
		return result;
	}
	
	
	//捕捉实体按键：返回键
		public boolean onKeyDown(int keyCode, KeyEvent event)
	    {   boolean flag = false;
	        // The back key finishes with the same slide animation as the on-screen back button and
	        // reports the event as handled; other keys get the default handling. The local flag
	        // here shadows the static field, so the expansion state is untouched.
	        if( keyCode == KeyEvent.KEYCODE_BACK)
	        {
	        	this.finish();
	        	overridePendingTransition(R.anim.out_to_right,R.anim.in_from_left);	
	            flag = true;
	        }
	        else
	            flag = super.onKeyDown(keyCode, event);
	        return flag;
	    }

}
