/*
 * Shows one policy's details, passed in through the launching intent's extras, and offers back,
 * settings, consult, share and favourite actions. onResume rebuilds the layout and every listener
 * each time it runs, then reads the chosen font size from a local SQLite settings database and
 * scales the text views to it. Favourites are rows in a second local database keyed by the policy
 * title; get, insert and delete open and close that database on each call. The consult dialog
 * sends the typed question on a background thread through a SOAP call in sendMessage, which leaves
 * the raw response in the object field for onPostExecute to judge and report with a toast.
 */
package com.zenrovel.souqi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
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

public class policyInformation extends Activity {
	
	/**
	 * Replaced in onCreate by the intent extras; the screen reads the keys title, intertime,
	 * source, potyname, content and id from it.
	 */
	private Bundle bundle = new Bundle();
	private Bundle bundle0 = new Bundle();
	/**
	 * Static, so it is shared by every instance of this screen; true means the content text is
	 * expanded. onResume resets it to false.
	 */
	private static Boolean flag = false;
	/**
	 * Static favourite state for the shown title: true when a row with this title exists in
	 * firstTable. onResume sets it from get and the favourite button flips it.
	 */
	private static Boolean policy_button_flag = false;
	private TextView textview1,textview2,textview3,textview4,textview5,
				     textview6,textview8,textview9;
	/**
	 * Handles are opened and closed inside each helper call, so they are not held open between
	 * calls.
	 */
	private SQLiteDatabase mydb = null;
	private SQLiteDatabase sizedb = null;
	/**
	 * name and content are filled by get; sql_name and sql_content are filled by getTextsize and
	 * read by onResume to pick the font sizes.
	 */
	private String name,content,sql_name,sql_content;
	private String myResult;
	private EditText inputServer;
	private AlertDialog.Builder builder1;
	private ProgressDialog pd;
	/**
	 * Last SOAP response, written by sendMessage on the background thread and read by
	 * onPostExecute on the UI thread; it is set to "error" when the call throws.
	 */
	private Object object;
	/**
	 * Kept so the progress dialog's cancel listener can cancel the running consult request.
	 */
	private AsyncTask Task;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);	
		// Overwrites the empty Bundle from the field initializer with the extras of the intent
		// that started this screen.
		bundle = this.getIntent().getExtras();
	}	
	@Override
	public void onResume(){
		super.onResume();
		// Setting the layout here rather than in onCreate means every return to the screen, for
		// example from Settings, rebuilds the views and reapplies the font size read below.
		setContentView(R.layout.policyinformation);
	
		//返回
		findViewById(R.id.policy_back).setOnClickListener(
				new View.OnClickListener(){
					@Override
					public void onClick(View view){
						// Finishes with a slide-out animation; the hardware back key in onKeyDown
						// does the same.
						policyInformation.this.finish();
                        overridePendingTransition(R.anim.out_to_right,R.anim.in_from_left);
					}
		});
		//首选项
     	findViewById(R.id.policy_settings).setOnClickListener(
     			new View.OnClickListener(){
     				@Override
     				public void onClick(View view) {
     					Intent intent1 = new Intent(policyInformation.this,Settings.class);
     					startActivity(intent1);
     				    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
     				}	
         });
     	
     	textview1=(TextView)findViewById(R.id.policy_textView1);
     	textview2=(TextView)findViewById(R.id.policy_textView2);	
     	textview3=(TextView)findViewById(R.id.policy_textView3);
     	textview4=(TextView)findViewById(R.id.policy_textView4);
     	textview5=(TextView)findViewById(R.id.policy_textView5);
     	textview6=(TextView)findViewById(R.id.policy_textView6);
     	textview8=(TextView)findViewById(R.id.policy_textView8);
     	textview9=(TextView)findViewById(R.id.policy_textView9);
     	
     	
     	textview1.setText(bundle.getString("title"));
     	textview2.setText(bundle.getString("intertime"));
     	textview3.setText("来源：");
     	textview4.setText(bundle.getString("source"));
     	textview5.setText("分类：");
     	textview6.setText(bundle.getString("potyname"));
     	textview8.setText(bundle.getString("content"));

		 // A missing body arrives as an empty string or the literal text "null"; either case shows
		 // a one-line placeholder saying nothing has been uploaded yet, otherwise the body is
		 // limited to three lines until expanded.
		 if((bundle.getString("content").equals("") )||(bundle.getString("content").equals("null") )) {
			 textview8.setMaxLines(1);
			 textview8.setText("该政策暂未上传相关信息。");
		 }
		 else {
             textview8.setMaxLines(3);
 		     textview8.setText(bundle.getString("content"));
		 }
     	//控制内容的收缩
     	flag = false;
     	textview9.setOnClickListener(new View.OnClickListener() {
     		@Override
     		public void onClick(View v) {
     			// Toggles the body between three lines and an expanded state, and swaps the label
     			// between expand and collapse.
     			if(flag==true){
     			    textview8.setMaxLines(3);
     			    ((TextView)v).setText("[展开]");
     			    flag=false;
     			}
     			else{
     				// Expanding uses the wallpaper's desired minimum height value as the line
     				// limit instead of a fixed line count.
     				textview8.setMaxLines(getWallpaperDesiredMinimumHeight());
     				((TextView)v).setText("[收起]");
     				flag=true;
     			}
     		}
     	});
		
    	//咨询
    	findViewById(R.id.policy_wrong).setOnClickListener(
                new View.OnClickListener() {
                	@Override
                	public void onClick(View view) {
                		inputServer = new EditText(policyInformation.this);
                		builder1 = new AlertDialog.Builder(policyInformation.this);
                		builder1.setTitle("请输入咨询信息").setView(inputServer)
                		        .setCancelable(false)
                		        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                		        public void onClick(DialogInterface dialog, int id) {
                		        	
                		        	 try {
                		        		 // Sets the mShowing field declared on the dialog's
                		        		 // superclass back to true so that the following cancel
                		        		 // really closes the dialog, even if an earlier empty
                		        		 // submit set it to false.
                		        		 Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                		        		 field.setAccessible(true);
                		        		 field.set(dialog, true);
                		        	 } catch (Exception e) {
                		        		 e.printStackTrace();
                		        	 }
                		        	 dialog.cancel();
                		        }});
                		builder1.setPositiveButton("确定",new DialogInterface.OnClickListener() {
                			    @Override
                			    public void onClick(DialogInterface dialog, int which) {
                			    	// An empty question shows a toast and sets mShowing to false,
                			    	// so the dialog's own dismiss after this click sees it as
                			    	// already hidden and the dialog stays open for another try.
                			    	if (inputServer.getText().toString().equals("")) {
                			    		Toast.makeText(getApplicationContext(), "请输入咨询信息！", Toast.LENGTH_SHORT).show();
                			    		// 保持对话框不关闭
                			    		try {
                			 			  	Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                			 				field.setAccessible(true); 
                			 				field.set(dialog, false); 
                			 			} catch (Exception e) {
                			 				e.printStackTrace();
                			 			}
                			    	} else {
                			    		  
                			    		ConnectivityManager con = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
                			    		NetworkInfo mobileInfo = con.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                			    		NetworkInfo wifiInfo = con.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                			    		// The request goes ahead when either mobile data or Wi-Fi
                			    		// is connected or connecting; otherwise only a toast asks
                			    		// the user to connect.
                			    		boolean mobile = mobileInfo != null && mobileInfo.isConnectedOrConnecting();
                			    		boolean wifi = wifiInfo != null && wifiInfo.isConnectedOrConnecting();
                			    		if (mobile | wifi) {  

                			    			pd=ProgressDialog.show(policyInformation.this, null, "正在咨询…");//进度条
                			    			// Cancelling the progress dialog cancels the task;
                			    			// onPostExecute then checks isCancelled and shows no
                			    			// result toast.
                			    			pd.setCancelable(true);
                			    			pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                			    				@Override
                			    				public void onCancel(DialogInterface dialog) {
                			    					Task.cancel(true);
                			    					Toast.makeText(getApplicationContext(), "您取消了操作！", Toast.LENGTH_SHORT).show();
                			    				}
                			    			});
                			    			Task=new AsyncTask<Void, Void, Void>(){
                			    				@Override
                			    				protected Void doInBackground(Void... params) {
                			    					// Sends company id, question text, the fixed type
                			    					// "4", the policy id and title, and an empty e-mail.
                			    					// The returned string goes to myResult, while
                			    					// onPostExecute judges the object field instead.
                			    					myResult = sendMessage(SharedAccount.getCompanyID(policyInformation.this),inputServer.getText().toString(),"4",
                			    	                        bundle.getString("id"),bundle.getString("title"),"");
                			    
                			    					return null;
                			    				}
                			    				@Override
                			    				protected void onPostExecute(Void result) {
                		                    		  if(!isCancelled()){
                		                    			  // Outcome from the raw response: null means a server
                		                    			  // problem; "[]", "error" (set when the call throws)
                		                    			  // or "false" mean the consultation failed; any other
                		                    			  // value counts as success. Each branch dismisses the
                		                    			  // progress dialog first.
                		                    			  if (object == null) {
                                     					   pd.dismiss();
                                     					   Toast.makeText(getApplicationContext(), "服务器有问题！", Toast.LENGTH_LONG).show();
                			    					   } else if (object.toString().equals("[]")) {
                			    						   pd.dismiss();
                			    						   Toast.makeText(getApplicationContext(), "咨询失败，请重试！", Toast.LENGTH_LONG).show();
                			    					   } else if (object.toString().equals("error") || object.toString().equals("false")) {
                			    						   pd.dismiss();
                			    						   Toast.makeText(getApplicationContext(), "咨询失败，请重试！", Toast.LENGTH_LONG).show();
                			    					   } else {
                			    						   pd.dismiss();
                			    						   Toast.makeText(getApplicationContext(), "咨询成功！", Toast.LENGTH_LONG).show();
                			    					   }
                		                    		 }
                			    				}
                			    			}.execute();
                			    		} else {
                			    		   Toast.makeText(getApplicationContext(), "网络连了么？请连接网络！", Toast.LENGTH_LONG).show();
                			    		} 
                			    		
                			    		
                			    		// Whether or not a request was started, a non-empty
                			    		// question closes the dialog: mShowing is restored to true
                			    		// so cancel takes effect.
                			    		try {
                			 			  	Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                			 				field.setAccessible(true); 
                			 				field.set(dialog, true); 
                			 			} catch (Exception e) {
                			 				e.printStackTrace();
                			 			}
                			    		dialog.cancel();
                			    	}
                			    }});
                		builder1.show();
                    }
        });
        //分享
    	findViewById(R.id.policy_share).setOnClickListener(
                new View.OnClickListener() {
        	        @Override
                    public void onClick(View view) {
        	        	// The shared text is a link to the policy page built from the policy id;
        	        	// the title goes in the subject.
        	        	String policyurl = "http://www.policyhost.example/policy/getPolicy.htm?id=" + bundle.getString("id");
        	        	Intent share = new Intent(Intent.ACTION_SEND);
        		        share.setType("text/plain");
                        share.putExtra(Intent.EXTRA_SUBJECT, bundle.getString("title"));
                        share.putExtra(Intent.EXTRA_TEXT, policyurl);
                                share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                policyInformation.this.startActivity(Intent.createChooser(share, "分享到："));
                    }
        });
    	//收藏
    	if(get(bundle.getString("title"))){
    		policy_button_flag = true;
    		findViewById(R.id.policy_collection).setBackgroundResource(R.drawable.ic_cancel_collect);
    	}else{
    		policy_button_flag = false;
    		findViewById(R.id.policy_collection).setBackgroundResource(R.drawable.ic_collect);
    	}
    	findViewById(R.id.policy_collection).setOnClickListener(
                new View.OnClickListener() {
        	        @Override
                    public void onClick(View view) {
        	        	if(policy_button_flag){
        	        		findViewById(R.id.policy_collection).setBackgroundResource(R.drawable.ic_collect);
        	        		// Removing deletes every row whose name equals this title; adding
        	        		// inserts one row with the title and the marker content
        	        		// "collect_policy".
        	        		delete(bundle.getString("title"));
        	        		policy_button_flag = false;
        	        		Toast.makeText(getApplicationContext(),"取消收藏成功",Toast.LENGTH_LONG).show();
        	        	}else{
        	        		findViewById(R.id.policy_collection).setBackgroundResource(R.drawable.ic_cancel_collect);
        	        		insert(bundle.getString("title"),"collect_policy");
        	        		policy_button_flag = true;
        	        		Toast.makeText(getApplicationContext(),"收藏成功",Toast.LENGTH_LONG).show();
        	        	}  
                    }
        });
     //获取字体大小	
       getTextsize("textsize_setting");
		
		// Each level makes the title one unit larger than the other labels: huge 20/19, big 17/16,
		// middle 14/13, small 11/10. setTextSize(float) uses scaled pixels, and any other stored
		// value leaves the layout's sizes.
		if(sql_content.equals("huge")){
			textview1.setTextSize(20);;
			textview2.setTextSize(19);
			textview3.setTextSize(19);
			textview4.setTextSize(19);
			textview5.setTextSize(19);
			textview6.setTextSize(19);
			textview8.setTextSize(19);
			textview9.setTextSize(19);
			
		}else if(sql_content.equals("big")){
			textview1.setTextSize(17);
			textview2.setTextSize(16);
			textview3.setTextSize(16);
			textview4.setTextSize(16);
			textview5.setTextSize(16);
			textview6.setTextSize(16);
			textview8.setTextSize(16);
			textview9.setTextSize(16);
		
		}else if(sql_content.equals("middle")){
			textview1.setTextSize(14);
			textview2.setTextSize(13);
			textview3.setTextSize(13);
			textview4.setTextSize(13);
			textview5.setTextSize(13);
			textview6.setTextSize(13);
			textview8.setTextSize(13);
			textview9.setTextSize(13);
			
		}else if(sql_content.equals("small")){
			textview1.setTextSize(11);
			textview2.setTextSize(10);
			textview3.setTextSize(10);
			textview4.setTextSize(10);
			textview5.setTextSize(10);
			textview6.setTextSize(10);
			textview8.setTextSize(10);
			textview9.setTextSize(10);
		}
	}
	//字体大小
		public void getTextsize(String arg){
			// Looks up the row in sizeTable whose name is arg and keeps its name and content
			// columns (indexes 1 and 2 of the projection). With no matching row the previous field
			// values stay as they were.
			sizedb = this.openOrCreateDatabase("SizeDataBase.db", Activity.MODE_PRIVATE, null);
			String selection = "name=?";
			String[] selectionArgs = {arg};
			Cursor cur = sizedb.query("sizeTable", new String[]{"_id","name","content"}, selection, selectionArgs, null, null, null);
			if(cur!= null && cur.moveToFirst()){
				sql_name =cur.getString(1);
				sql_content = cur.getString(2);
			}
			cur.close();
			sizedb.close();
		}

		/**
		 * Deletes all firstTable rows with this name; a name with no rows changes nothing.
		 */
		public void delete(String name){
			mydb = this.openOrCreateDatabase("FirstDataBase.db", Activity.MODE_PRIVATE, null);
			String whereClause = "name=?";
			String[] whereArgs = {name};
			mydb.delete("firstTable", whereClause, whereArgs);
			mydb.close();
		}
		/**
		 * Rewrites name and content on every firstTable row whose name matches; with no match no
		 * row is changed.
		 */
		public void update(String name,String content){
			
			mydb = this.openOrCreateDatabase("FirstDataBase.db", Activity.MODE_PRIVATE, null);
			ContentValues cv = new ContentValues();
			cv.put("name", name );
			cv.put("content",content);
			String whereClause = "name=?";
			String[] whereArgs = {name};
			mydb.update("firstTable", cv, whereClause, whereArgs);
			mydb.close();	
		}
		/**
		 * Reports whether firstTable holds a row with this name. name is reset to null before the
		 * query so a miss returns false instead of a value left from an earlier call; a hit also
		 * stores that row's content.
		 */
		public boolean get(String arg){
			
			mydb = this.openOrCreateDatabase("FirstDataBase.db", Activity.MODE_PRIVATE, null);
			String selection = "name=?";
			String[] selectionArgs = {arg};
			Cursor cur = mydb.query("firstTable", new String[]{"_id","name","content"}, selection, selectionArgs, null, null, null);
			name = null;
			if(cur!= null && cur.moveToFirst()){
				name =cur.getString(1);
				content = cur.getString(2);
			}
			cur.close();
			mydb.close();
			return name != null;
					
		}
		/**
		 * Adds a row without checking for an existing one; the favourite button's state decides
		 * whether insert or delete runs.
		 */
		public void insert(String name,String content){
			
			mydb = this.openOrCreateDatabase("FirstDataBase.db", Activity.MODE_PRIVATE, null);
			ContentValues cv = new ContentValues();
			cv.put("name", name);
			cv.put("content", content);
			mydb.insert("firstTable", null, cv);
			mydb.close();
		}

	/**
	 * 发送咨询信息
	 */
	public String sendMessage(String companyid,String content,String flag,String id,String name,String Email) {
    	// Stays null unless a usable response arrives.
    	String result=null;
        String nameSpace = "http://xfire.firm.vendor.example";
        String methodName = "sendMessage";
        String endPoint = ZenrovelApplication.serverUrl;
        String soapAction = "http://xfire.firm.vendor.example/sendMessage";
            
        // Parameters go to the SOAP operation by position as in0 to in5, in the order of this
        // method's arguments.
        SoapObject rpc = new SoapObject(nameSpace, methodName);
        rpc.addProperty("in0", companyid);
        rpc.addProperty("in1", content);
        rpc.addProperty("in2", flag);
        rpc.addProperty("in3", id);
        rpc.addProperty("in4", name);
        rpc.addProperty("in5", Email);
        // SOAP 1.1 envelope; dotNet mode changes how ksoap2 writes the request body and namespaces
        // for the service.
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.bodyOut = rpc;
        envelope.dotNet = true;//dotNet是布尔型值，这个属性需要设置真
        envelope.setOutputSoapObject(rpc);
            
        HttpTransportSE transport = new HttpTransportSE(endPoint);
        try {
        	transport.call(soapAction, envelope);
	        object = envelope.getResponse();
	        Log.i("devlog", "aa" + object);
        } catch (Exception e) {
        	e.printStackTrace();
        	// Any transport or parsing failure is turned into the marker "error", which both this
        	// method and onPostExecute treat as failure.
        	object = "error";
        }
        // Returns the response text only when it is neither null, "[]" nor "error"; a response of
        // "false" is still returned as text, but onPostExecute treats it as failure.
        if (object != null && !object.toString().equals("[]") && !object.toString().equals("error")) {
        	result = object.toString();
        	Log.i("devlog", "bb" + result);
        }
          
        return result;
    }
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A local variable, separate from the static expand flag of the same name.
		boolean flag = false;
		// Back closes the screen with the same slide animation as the on-screen back button and
		// consumes the key; other keys get the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			this.finish();
			overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

}
