/*
 * Shows one company's details, all read from the launching intent's extras, and lets the user
 * expand the introduction, open a map, send an error report to a SOAP service, share a link, and
 * toggle a favourite kept in a local SQLite table. onCreate only stores the extras and registers a
 * logout receiver, while onResume sets the layout, rebinds every listener and applies a text size
 * read from a second database each time it runs. An error report runs sendMessage on an AsyncTask,
 * and sendMessage leaves the raw response in the field object, which onPostExecute reads to pick
 * the message. Favourite state lives in a static flag that is recomputed from the database on each
 * resume.
 */
package com.zenrovel.souqi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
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

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class InformationActivity extends Activity{
	
	private TextView textview,textview1,textview2,textview3,textview4,textview5,textview6,textview7,textview8,textview9,
	 					textview11,textview12;
	private Bundle bundle=new Bundle();
	/**
	 * Carries name and coordinates to CompanyMapActivity; it is reused across taps, so each tap
	 * overwrites the same keys.
	 */
	private Bundle mapBundle=new Bundle();
	/**
	 * True while the introduction is expanded. onResume shows it collapsed and resets this flag
	 * with it.
	 */
	private static Boolean flag=false;
	
	private ProgressDialog pd;
	private String myResult;
	private String content;
	private String name;
	/**
	 * Last raw SOAP response, or "error" after a failed call; written by sendMessage on the
	 * background thread and read by onPostExecute on the main thread.
	 */
	private Object object;
	private EditText errorInput;
	private AlertDialog.Builder builder1;
	/**
	 * The running report task, kept so the progress dialog's cancel listener can cancel it.
	 */
	private AsyncTask Task;
	private SQLiteDatabase mydb=null;
	private SQLiteDatabase sizedb=null;
	/**
	 * Filled by getTextsize from the matching row and left unchanged when no row matches.
	 */
	private String sql_name;
	private String sql_content;
	/**
	 * True while the shown company is stored as a favourite; set from get() on each resume and
	 * flipped on each tap.
	 */
	private static Boolean company_button_flag=false;
	private BroadcastReceiver receiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			final String action = intent.getAction();
			if ("com.zenrovel.souqi.ACTION_LOGOUT".equals(action)) 
			{
				// Only screens launched with isreports set to true close on logout; others stay
				// open.
				if(getIntent().getBooleanExtra("isreports", false))
				{
					finish();
				}
			}
		}
	}; 
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// 不显示程序的标题栏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Replaces the empty default, so every value onResume shows comes from the launching
		// intent's extras.
		bundle=InformationActivity.this.getIntent().getExtras();
		
		try {
			IntentFilter filter = new IntentFilter("com.zenrovel.souqi.ACTION_LOGOUT");
			registerReceiver(receiver, filter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onDestroy()
	{
		// unregisterReceiver throws if the registration in onCreate failed, so the exception is
		// caught here as well.
		try {
			unregisterReceiver(receiver);
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onDestroy();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		
		setContentView(R.layout.information);
		
		findViewById(R.id.back1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				InformationActivity.this.finish();
				InformationActivity.this.overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
			}
		});
		findViewById(R.id.settings2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent1 = new Intent(
						InformationActivity.this,
						Settings.class);
				// Forwards the reports marker so the settings screen knows it was opened from the
				// reports flow.
				if(getIntent().getBooleanExtra("isreports", false))
				{
					intent1.putExtra("isreports",true); 
				}
				InformationActivity.this.startActivity(intent1);
				InformationActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
		
		textview1=(TextView)this.findViewById(R.id.textView1);
		textview2=(TextView)this.findViewById(R.id.textView2);
		textview3=(TextView)this.findViewById(R.id.textView3);
		textview4=(TextView)this.findViewById(R.id.textView4);
		textview5=(TextView)this.findViewById(R.id.textView5);
		textview6=(TextView)this.findViewById(R.id.textView6);
		textview7=(TextView)this.findViewById(R.id.textView7);
		textview8=(TextView)this.findViewById(R.id.textView8);
		textview9=(TextView)this.findViewById(R.id.textView9);
		textview11=(TextView)this.findViewById(R.id.textView11);
		textview12=(TextView)this.findViewById(R.id.textView12);
		textview=(TextView)this.findViewById(R.id.textView);
		
		textview1.setText(bundle.getString("name"));
		
		textview2.setText("地址：");
		textview3.setText(bundle.getString("address"));
		
		textview4.setText("电话：");
		textview5.setText(bundle.getString("phonenumber"));
		
		textview6.setText("邮编：");
		textview7.setText(bundle.getString("postcode"));
		
		textview8.setText("行业：");
		textview9.setText(bundle.getString("vocation"));
		
		textview11.setText("企业介绍：");
		flag=false;
		
		// An empty string or the literal text "null" both count as no introduction, which shows a
		// one-line placeholder instead.
		if(bundle.getString("introduce").equals("")||(bundle.getString("introduce").equals("null")))
		{
			textview12.setMaxLines(1);
			textview12.setText("该公司暂未上传相关信息。");
		}else{
			textview12.setMaxLines(3);
			textview12.setText(bundle.getString("introduce"));
		}
		
		textview.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				if(flag)
				{
					textview12.setMaxLines(3);
					((TextView)v).setText("[展开]");
					flag=false;
				}else{
					// Uses the desired wallpaper height, a pixel count, as the line cap, which
					// lets the text grow far past the collapsed three lines.
					textview12.setMaxLines(InformationActivity.this.getWallpaperDesiredMinimumHeight());
					((TextView)v).setText("[收起]");
					flag=true;
				}
			}
		});
		
		this.findViewById(R.id.button).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// Only pos_x is checked; pos_y is forwarded as it is. Either "null" or an empty
				// string gives the no-map toast.
				if(!bundle.getString("pos_x").equals("null")&&!"".equals(bundle.getString("pos_x")))
				{
					Intent intent1=new Intent(InformationActivity.this,CompanyMapActivity.class);
					mapBundle.putString("name", bundle.getString("name"));
					mapBundle.putString("pos_x", bundle.getString("pos_x"));
					mapBundle.putString("pos_y", bundle.getString("pos_y"));
					
					intent1.putExtras(mapBundle);
					InformationActivity.this.startActivity(intent1);
					InformationActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				}else{
					Toast.makeText(getApplicationContext(),"无地图信息！", Toast.LENGTH_LONG).show();
				}
			}
		});
		
		this.findViewById(R.id.company_wrong).setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View arg0) {
				errorInput = new EditText(InformationActivity.this);
				builder1 = new AlertDialog.Builder(InformationActivity.this);
		        builder1.setTitle("请输入错误信息").setView(errorInput).setCancelable(false).setNegativeButton("取消",
		            new DialogInterface.OnClickListener() {
		                @Override
		                public void onClick(DialogInterface dialog, int id) {
		                    //点击取消按钮后关闭Dialog
		                	try
							{ 
								// Dialog skips dismissing while its private mShowing is false, so
								// it is forced back to true here and the cancel call can close the
								// dialog.
								Field field = dialog.getClass().getSuperclass().getDeclaredField( "mShowing" ); 
								field.setAccessible( true ); 
								field.set(dialog, true); 
							} catch ( Exception e ) { 
								e. printStackTrace(); 
							}
		                    dialog.cancel();
		                }
		            });
		        builder1.setPositiveButton("确定",    
		            new DialogInterface.OnClickListener() {    
		                @Override
		                public void onClick(DialogInterface dialog, int which) {//在此处理“确定”按钮    
		                	// An empty report sets mShowing to false, which stops the button click
		                	// from dismissing the dialog, so the user can type again.
		                	if(errorInput.getText().toString().equals(""))
							{    
		                		Toast.makeText(getApplicationContext(),"请输入错误信息！", Toast.LENGTH_SHORT).show();
		                		// 输入为空时保持对话框不关闭
		                		try
								{ 
									Field field = dialog.getClass().getSuperclass().getDeclaredField( "mShowing" ); 
									field.setAccessible( true ); 
									field.set(dialog, false); 
								} catch ( Exception e ) { 
									e. printStackTrace(); 
								} 
							}else{
								// The report goes out only if Wi-Fi or mobile data is connected or
								// connecting; otherwise a toast is shown and the dialog still
								// closes.
								ConnectivityManager con=(ConnectivityManager)getSystemService(Activity.CONNECTIVITY_SERVICE);  
								NetworkInfo wifiInfo=con.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
								NetworkInfo mobileInfo=con.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
								boolean wifi=wifiInfo!=null&&wifiInfo.isConnectedOrConnecting();
								boolean internet=mobileInfo!=null&&mobileInfo.isConnectedOrConnecting();
								
									if (wifi|internet) 
									{
										// Cancelling the progress dialog cancels Task, and
										// onPostExecute then skips its messages because
										// isCancelled() is true.
										pd=ProgressDialog.show(InformationActivity.this, null, "正在纠错…");
										pd.setCancelable(true);
										pd.setOnCancelListener(new DialogInterface.OnCancelListener(){
											@Override
											public void onCancel(DialogInterface arg0) {
												Task.cancel(true);
												Toast.makeText(getApplicationContext(),"您取消了操作！", Toast.LENGTH_SHORT).show();
											}
										});	
										Task = new AsyncTask<Void,Void,Void>()
										{
											@Override
											protected Void doInBackground(Void... params) {
												// Sends the account's company id, the typed text,
												// "1", an empty id, the company name and an empty
												// email, in the order sendMessage expects.
												myResult=sendMessage(SharedAccount.getCompanyID(InformationActivity.this),errorInput.getText().toString(),"1","",bundle.getString("name"),"");
												return null;
											}
											
											@Override
											protected void onPostExecute(Void result)
											{
												if(!isCancelled())
												{
													// object is null only when the call succeeded but
													// returned no response, because sendMessage stores
													// "error" on an exception. For example, a reply of
													// "false" goes to the failure toast, while "ok"
													// reports success.
													if(object==null)
													{
														pd.dismiss();
														Toast.makeText(getApplicationContext(),"服务器有问题！", Toast.LENGTH_LONG).show();
													}else{
														if(object.toString().equals("[]"))
														{
															pd.dismiss();
															Toast.makeText(getApplicationContext(),"纠错失败，请重试！", Toast.LENGTH_LONG).show();
														}else if(object.toString().equals("error")||object.toString().equals("false")){
															pd.dismiss();
															Toast.makeText(getApplicationContext(),"纠错失败，请重试！", Toast.LENGTH_LONG).show();
														}else{
															pd.dismiss();
															Toast.makeText(getApplicationContext(),"纠错成功！", Toast.LENGTH_LONG).show();
														}
													}
												}
											}
										}.execute();
									}else{
										Toast.makeText(getApplicationContext(),"网络连了么？请连接网络！", Toast.LENGTH_LONG).show();
									}
								// Runs after the task starts or the no-network toast shows,
								// restoring mShowing so the input dialog closes either way.
								try
								{ 
									Field field = dialog.getClass().getSuperclass().getDeclaredField( "mShowing" ); 
									field.setAccessible( true ); 
									field.set(dialog, true); 
								} catch ( Exception e ) { 
									e. printStackTrace(); 
								}
								dialog.cancel();   
							}
		                }
		        });    
		        builder1.show();
			}
		});
		
		this.findViewById(R.id.company_share).setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{
				// The shared link carries the company id from the extras, and the subject carries
				// the company name.
				String shareText="http://www.share.example/befo/member.html?userId="+bundle.getString("id");
				final Intent intent=new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_SUBJECT, bundle.getString("name"));
				intent.putExtra(Intent.EXTRA_TEXT, shareText);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(Intent.createChooser(intent, "分享到："));
			}
		});
		// The icon shows the current state: a stored favourite gets the cancel-collect image.
		if(get(bundle.getString("name")))
		{
			company_button_flag=true;
			findViewById(R.id.company_collection).setBackgroundResource(R.drawable.ic_cancel_collect);
		}else{
			company_button_flag=false;
			findViewById(R.id.company_collection).setBackgroundResource(R.drawable.ic_collect);
		}
		this.findViewById(R.id.company_collection).setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View arg0) {
				// Each tap writes to the database first and then flips the flag, so the flag and
				// the table stay in step while this screen is open.
				if(company_button_flag)
				{
					findViewById(R.id.company_collection).setBackgroundResource(R.drawable.ic_collect);
					delete(bundle.getString("name"));
					company_button_flag=false;
					Toast.makeText(getApplicationContext(),"取消收藏成功", Toast.LENGTH_LONG).show();
				}else{
					findViewById(R.id.company_collection).setBackgroundResource(R.drawable.ic_cancel_collect);
					insert(bundle.getString("name"), "collect_company");
					company_button_flag=true;
					Toast.makeText(getApplicationContext(),"收藏成功", Toast.LENGTH_LONG).show();
				}
			}
		});
		getTextsize("textsize_setting");
		// Four stored values are recognised, and the name line is always one size larger than the
		// rest. For example, "big" gives 17 and 16. Any other value keeps the layout's sizes.
		if(sql_content.equals("huge"))
		{
			textview1.setTextSize(20);
			textview2.setTextSize(19);
			textview3.setTextSize(19);
			textview4.setTextSize(19);
			textview5.setTextSize(19);
			textview6.setTextSize(19);
			textview7.setTextSize(19);
			textview8.setTextSize(19);
			textview9.setTextSize(19);
			textview11.setTextSize(19);
			textview12.setTextSize(19);
			textview.setTextSize(19);
		}else if(sql_content.equals("big"))
		{
			textview1.setTextSize(17);
			textview2.setTextSize(16);
			textview3.setTextSize(16);
			textview4.setTextSize(16);
			textview5.setTextSize(16);
			textview6.setTextSize(16);
			textview7.setTextSize(16);
			textview8.setTextSize(16);
			textview9.setTextSize(16);
			textview11.setTextSize(16);
			textview12.setTextSize(16);
			textview.setTextSize(16);
		}else if(sql_content.equals("middle"))
		{
			textview1.setTextSize(14);
			textview2.setTextSize(13);
			textview3.setTextSize(13);
			textview4.setTextSize(13);
			textview5.setTextSize(13);
			textview6.setTextSize(13);
			textview7.setTextSize(13);
			textview8.setTextSize(13);
			textview9.setTextSize(13);
			textview11.setTextSize(13);
			textview12.setTextSize(13);
			textview.setTextSize(13);
		}else if(sql_content.equals("small"))
		{
			textview1.setTextSize(11);
			textview2.setTextSize(10);
			textview3.setTextSize(10);
			textview4.setTextSize(10);
			textview5.setTextSize(10);
			textview6.setTextSize(10);
			textview7.setTextSize(10);
			textview8.setTextSize(10);
			textview9.setTextSize(10);
			textview11.setTextSize(10);
			textview12.setTextSize(10);
			textview.setTextSize(10);
		}
	}
	
	/**
	 * Looks up the row of sizeTable whose name equals _name, keeps its name and content in
	 * sql_name and sql_content, and closes the database before returning.
	 */
	public void getTextsize(String _name)
	{
		sizedb=InformationActivity.this.openOrCreateDatabase("SizeDataBase.db",Context.MODE_PRIVATE,null);
		String selection="name=?";
		String []selectionArgs={_name};
		 
		Cursor cur=sizedb.query("sizeTable",new String[]{"_id","name","content"}, selection, selectionArgs, null, null, null);
		if(cur!=null&&cur.moveToFirst())
		{
			sql_name=cur.getString(1);
			sql_content=cur.getString(2);
		}
		cur.close();
		sizedb.close();
	}
	
	/**
	 * Deletes every favourites row whose name matches, so rows from repeated inserts all go.
	 */
	public void delete(String name)
	{
		mydb=InformationActivity.this.openOrCreateDatabase("FirstDataBase.db",Context.MODE_PRIVATE,null);
		String where="name=?";
		String []whereValue={name};
		mydb.delete("firstTable",where,whereValue);
		mydb.close();
	}
	
	/**
	 * Rewrites name and content on every favourites row whose name matches; no row is added when
	 * none matches.
	 */
	public void update(String name,String content1)
	{
		mydb=InformationActivity.this.openOrCreateDatabase("FirstDataBase.db",Context.MODE_PRIVATE,null);
		ContentValues cv = new ContentValues();
		cv.put("name",name);
		cv.put("content",content1);
		
		String where="name=?";
		String []whereValue={name};
		mydb.update("firstTable",cv, where, whereValue);
		mydb.close();
	}
	
	/**
	 * Clears name and content first so that a row found on an earlier call cannot make a miss
	 * return true. Returns true if any row has this name.
	 */
	public boolean get(String _name)
	{
		name=null;
		content=null;
		mydb=InformationActivity.this.openOrCreateDatabase("FirstDataBase.db",Context.MODE_PRIVATE,null);
		String selection="name=?";
		String []selectionArgs={_name};
		
		Cursor cur = mydb.query("firstTable",new String[]{"_id","name","content"}, selection, selectionArgs, null, null, null);
		if(cur!=null&&cur.moveToFirst())
		{
			name=cur.getString(1);
			content=cur.getString(2);
		}
		cur.close();
		mydb.close();
		return name!=null;
	}
	
	/**
	 * Adds a row without checking for an existing one; only company_button_flag keeps this screen
	 * from inserting the same name twice.
	 */
	public void insert(String name,String content1)
	{
		mydb=InformationActivity.this.openOrCreateDatabase("FirstDataBase.db",Context.MODE_PRIVATE,null);
		ContentValues cv = new ContentValues();
		cv.put("name",name);
		cv.put("content",content1);
		mydb.insert("firstTable",null,cv);
		mydb.close();
	}
	
	/**
	 * Builds a SOAP 1.1 request whose six arguments become in0 to in5 in order, posts it to the
	 * server URL and stores the response in object. It returns the response text, or null when the
	 * response is null, "[]" or the call failed. It does network I/O, so it is called from
	 * doInBackground.
	 */
	public String sendMessage(String companyid,String content,String flag,String id,String name,String Email)
	{
		String result=null;
		String nameSpace="http://xfire.firm.zenrovel.com";
		String methodName="sendMessage";
		String endPoint=ZenrovelApplication.serverUrl;
		String soapAction="http://xfire.firm.zenrovel.com/sendMessage";
		
		SoapObject rpc=new SoapObject(nameSpace,methodName);
		rpc.addProperty("in0",companyid);
		rpc.addProperty("in1",content);
		rpc.addProperty("in2",flag);
		rpc.addProperty("in3",id);
		rpc.addProperty("in4",name);
		rpc.addProperty("in5", Email);
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
		envelope.bodyOut=rpc;
		envelope.dotNet=true;
		envelope.setOutputSoapObject(rpc);
		
		HttpTransportSE transport=new HttpTransportSE(endPoint);
		try {
			transport.call(soapAction, envelope);
			object=envelope.getResponse();
			Log.i("infolog","aa"+object);
			
		} catch (Exception e) {
			e.printStackTrace();
			// Marks the failure in object so onPostExecute shows the retry toast instead of the
			// server-problem one.
			object="error";
		}
		// For example, a reply of "[]" leaves result null, while "false" is returned as the string
		// "false".
		if(object!=null&&!object.toString().equals("[]")&&!object.toString().equals("error"))
		{
			result=object.toString();
			Log.i("infolog","bb"+result);
		}
		return result;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The back key closes the screen with the same slide-out animation as the back button and
		// returns true to consume the key; other keys go to the default handling.
		boolean flag=true;
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{
			this.finish();
			InformationActivity.this.overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
		}else{
			flag=super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	
}
