/*
 * Shows the app's settings screen and links each row to a sub-screen or an action. Two small
 * SQLite databases hold its state: SizeDataBase.db's sizeTable keeps name/content pairs such as
 * push_setting and textsize_setting, which get reads into the shared name and content fields.
 * FirstDataBase.db's firstTable holds the cached rows that the cache label and the clear action
 * work on. onCreate reads the push flag and wires the rows, and onResume rereads the text size and
 * recomputes the cache label each time the screen comes back. The update check runs a SOAP call on
 * an AsyncTask and passes its outcome back through the shared object field.
 */
package com.zenrovel.souqi.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import cn.jpush.android.api.JPushInterface;

import com.zenrovel.souqi.ZenrovelApplication;
import com.zenrovel.souqi.R;
import com.zenrovel.souqi.reports.LoginAct;
import com.zenrovel.souqi.reports.model.SharedAccount;
import com.zenrovel.souqi.update.UpdateManager;

import java.io.File;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * The activity is also the push toggle's listener, so one toggle both saves the flag and starts or
 * stops JPush.
 */
public class Settings extends Activity implements
		CompoundButton.OnCheckedChangeListener {
	private UpdateManager mUpdateManager;
	private SQLiteDatabase mydb = null;
	private SQLiteDatabase sizedb = null;
	private String DB_PATH;
	private RelativeLayout setting1, setting2, setting3, setting4, setting5,
			setting6, setting7,setting8;
	private TextView textsize;
	private ToggleButton mToggleButton;
	private boolean check;
	/**
	 * Filled by get(); content holds the last row read, so each call to get overwrites whatever
	 * the previous call left here.
	 */
	private String name, content, selection;
	private TextView filesize;
	/**
	 * Raw SOAP reply, written by update() on the worker thread and read in onPostExecute; the
	 * string "error" marks a call that threw.
	 */
	private Object object;
	private ProgressDialog pd;
	/**
	 * The running update check, kept so the progress dialog's cancel listener can stop it.
	 */
	private AsyncTask Task;
	/**
	 * Set once the user confirms logout on this screen; both exit paths read it to decide whether
	 * to open LoginAct.
	 */
	private boolean isLogOut = false;
	public static String myResult = null;
	private static final String PACKAGE_NAME =null;
	/**
	 * Intent extra that, when true and a logout happened here, sends the user to LoginAct on
	 * leaving this screen.
	 */
	public static final String EXTRA_ISREPORTS = "isreports";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
		
		// The application-wide report flag picks between two layouts, which may differ in which
		// rows they hold, so setting9 is null-checked below.
		boolean isReport = ((ZenrovelApplication) this.getApplication())
				.isReportOpen();
		if (isReport) {
			setContentView(R.layout.settings_report);
		} else {
			setContentView(R.layout.settings);
		}

		mToggleButton = (ToggleButton) findViewById(R.id.tglSound);
		// The listener is attached before setChecked below, so if the stored flag differs from the
		// button's initial state, the listener fires once, rewrites the same value and calls
		// resumePush or stopPush.
		mToggleButton.setOnCheckedChangeListener(this);
		textsize = (TextView) findViewById(R.id.textsize);
		filesize = (TextView) findViewById(R.id.filesize);
		setting1 = (RelativeLayout) findViewById(R.id.setting1);
		setting2 = (RelativeLayout) findViewById(R.id.setting2);
		setting3 = (RelativeLayout) findViewById(R.id.setting3);
		setting4 = (RelativeLayout) findViewById(R.id.setting4);
		setting5 = (RelativeLayout) findViewById(R.id.setting5);
		setting6 = (RelativeLayout) findViewById(R.id.setting6);
		setting7 = (RelativeLayout) findViewById(R.id.setting7);
		setting8 = (RelativeLayout) findViewById(R.id.setting8);
		View setting9 = findViewById(R.id.setting9);
		 

		// versionCode stays 0 if the package lookup fails, and that 0 is then what the update
		// check sends to the server.
		try {
			versionCode = this.getPackageManager()
					.getPackageInfo("com.zenrovel.souqi", 0).versionCode;
			Log.i("devlog7", versionCode + "");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		 
		get("push_setting");
		// The toggle is checked only when the push_setting content is exactly "true"; any other
		// text counts as off.
		if (content.equals("true")) {
			check = true;
		} else {
			check = false;
		}
		mToggleButton.setChecked(check);

		findViewById(R.id.back5).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
            // finish() only schedules the close, so LoginAct can still be started after it; the
            // login screen opens only when a logout happened on this visit and the caller set
            // EXTRA_ISREPORTS.
            if (isLogOut && getIntent().getBooleanExtra(EXTRA_ISREPORTS,false)) {
					
					Intent intent =new Intent(Settings.this, LoginAct.class);
					 startActivity(intent);
		       }
				
				overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);

			}
		});

		setting1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
			}
		});

		setting2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(Settings.this, PushContent.class);
				intent.putExtra("flag", "notice");
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			}
		});

		setting3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(Settings.this, TextSize.class);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			}
		});
		setting4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(Settings.this, FeedBack.class);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			}
		});

		setting5.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						Settings.this);
				// Not cancelable by back or an outside tap; only the two buttons close the dialog.
				builder.setMessage("确定清理缓存吗？")
						.setCancelable(false)
						.setPositiveButton("是",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										mydb = openOrCreateDatabase(
												"FirstDataBase.db",
												Context.MODE_PRIVATE, null);
										// A null where clause deletes every row of firstTable. The
										// label is set to 0KB directly because deleting rows does
										// not shrink the database file, and onResume will also
										// show 0KB since no collect_* rows remain.
										mydb.delete("firstTable", null, null);
										mydb.close();

										filesize.setText("0KB");
									}
								})
						.setNegativeButton("否",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.cancel();
									}
								});
				AlertDialog alert = builder.create();
				alert.show();

			}
		});

		setting6.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(Settings.this, MyFavorites.class);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			}
		});

		setting7.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						Settings.this);
				builder.setMessage("检查是否需要升级？")
						.setCancelable(false)
						.setPositiveButton("是",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										// 连接网络
										final ConnectivityManager con = (ConnectivityManager)
												getSystemService(Context.CONNECTIVITY_SERVICE);
										// devices without a given radio return null for that network type
										NetworkInfo wifiInfo = con.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
										NetworkInfo mobileInfo = con.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
										// Connected or connecting on either network type is enough
										// to try; a null info counts as offline.
										boolean wifi = wifiInfo != null && wifiInfo.isConnectedOrConnecting();
										boolean internet = mobileInfo != null && mobileInfo.isConnectedOrConnecting();

										if (wifi | internet) {
											pd = ProgressDialog.show(
													Settings.this, null,
													"正在检查…");
											// Cancelling the dialog cancels Task, and a cancelled
											// AsyncTask skips onPostExecute, so the dialog is not
											// dismissed a second time there.
											pd.setCancelable(true);

											pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
												@Override
												public void onCancel(
														DialogInterface dialog) {
													Task.cancel(true);
													Toast.makeText(
															getApplicationContext(),
															"您取消了操作！",
															Toast.LENGTH_SHORT)
															.show();
												}
											});

											Task = new AsyncTask<Void, Void, Void>() {

												@Override
												protected Void doInBackground(
														Void... params) {

													// update() returns a string, but the outcome is
													// judged from the object field it sets, which
													// onPostExecute reads after doInBackground has
													// finished.
													myResult = update(versionCode
															+ "");
													return null;
												}

												@Override
												protected void onPostExecute(
														Void result) {
													// Guards against a result arriving after cancel;
													// each branch below dismisses the progress dialog
													// itself.
													if (!isCancelled()) {
														// Outcomes: null or "[]" mean no newer version,
														// "error" means the SOAP call threw, and any other
														// reply hands control to
														// UpdateManager.checkUpdateInfo.
														if (object == null) {

															pd.dismiss();

															Toast.makeText(
																	getApplicationContext(),
																	"已经是最新版本！",
																	Toast.LENGTH_LONG)
																	.show();
														} else {
															if (object
																	.toString()
																	.equals("[]")) {
																pd.dismiss();
																Toast.makeText(
																		getApplicationContext(),
																		"已经是最新版本！",
																		Toast.LENGTH_LONG)
																		.show();
															} else {
																if (object
																		.toString()
																		.equals("error")) {
																	pd.dismiss();
																	Toast.makeText(
																			getApplicationContext(),
																			"网络异常，请重新检测！",
																			Toast.LENGTH_LONG)
																			.show();

																} else {
																	pd.dismiss();

																	mUpdateManager = new UpdateManager(
																			Settings.this,
																			null);
																	// 检查软件更新
																	mUpdateManager
																			.checkUpdateInfo();
																}
															}
														}
													}

												}
											}.execute();
										} else {
											Toast.makeText(
													getApplicationContext(),
													"网络连了么？请连接网络！",
													Toast.LENGTH_LONG).show();
										}
									}

								})
						.setNegativeButton("否",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.cancel();
									}
								});
				AlertDialog alert = builder.create();
				alert.show();
			}
		});
		

		setting8.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(Settings.this, AboutSoftware.class);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			}
		});
		
		// setting9 may be absent in the chosen layout, so its handler is attached only when the
		// view exists.
		if (setting9 != null) {
			setting9.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// A null token means no one is logged in, so the logout confirmation appears
					// only when a token exists.
					if (SharedAccount.getToken(getBaseContext()) == null) {

						Toast.makeText(getApplicationContext(), "您还没有登录！",
								Toast.LENGTH_LONG).show();
						
					}
					else{
					AlertDialog.Builder builder = new AlertDialog.Builder(
							Settings.this);
					builder.setMessage("确定注销帐户吗？")
							.setCancelable(false)
							.setPositiveButton("是",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int id) {
											SharedAccount.logout(getBaseContext());
											Toast.makeText(getApplicationContext(), "注销成功！",
													Toast.LENGTH_LONG).show();
											// The ACTION_LOGOUT broadcast lets registered
											// receivers react to the logout; isLogOut then makes
											// the exit paths open LoginAct.
											Intent i = new Intent("com.zenrovel.souqi.ACTION_LOGOUT");
								            sendBroadcast(i);
								            
								         isLogOut = true;
										}
									})
							.setNegativeButton("否",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int id) {
											dialog.cancel();
										}
									});
					AlertDialog alert = builder.create();
					alert.show();
					}

				}
			});
		}

	}
	

	/**
	 * Looks up the first firstTable row whose content equals the argument. It returns true when
	 * there is no such row or that row's name column is null, and false when a named row exists.
	 * FirstDataBase.db is opened and closed on every call.
	 */
	public boolean getCompany(String content) {

		mydb = openOrCreateDatabase("FirstDataBase.db", Context.MODE_PRIVATE,
				null);

		String selection = "content=?";
		String[] selectionArgs = { content };
		boolean flag;
		Cursor cur = mydb.query("firstTable", new String[] { "_id", "name",
				"content" }, selection, selectionArgs, null, null, null);

		if ((cur != null) && (cur.getCount() > 0)) {

			cur.moveToFirst();
			if (cur.getString(1) == null) {
				cur.close();
				mydb.close();
				flag = true;
			} else {
				cur.close();
				mydb.close();
				flag = false;
			}

		} else {
			if (cur != null) cur.close();
			mydb.close();
			flag = true;

		}
		return flag;

	}

	/**
	 * Same lookup as getCompany, used with the collect_notice key.
	 */
	public boolean getNotice(String content) {

		mydb = openOrCreateDatabase("FirstDataBase.db", Context.MODE_PRIVATE,
				null);

		String selection = "content=?";
		String[] selectionArgs = { content };
		boolean flag;
		Cursor cur = mydb.query("firstTable", new String[] { "_id", "name",
				"content" }, selection, selectionArgs, null, null, null);

		if ((cur != null) && (cur.getCount() > 0)) {

			cur.moveToFirst();
			if (cur.getString(1) == null) {
				cur.close();
				mydb.close();
				flag = true;
			} else {
				cur.close();
				mydb.close();
				flag = false;
			}

		} else {
			if (cur != null) cur.close();
			mydb.close();
			flag = true;

		}
		return flag;

	}

	/**
	 * Same lookup as getCompany, used with the collect_policy key.
	 */
	public boolean getPolicy(String content) {

		mydb = openOrCreateDatabase("FirstDataBase.db", Context.MODE_PRIVATE,
				null);

		String selection = "content=?";
		String[] selectionArgs = { content };
		boolean flag;
		Cursor cur = mydb.query("firstTable", new String[] { "_id", "name",
				"content" }, selection, selectionArgs, null, null, null);

		if ((cur != null) && (cur.getCount() > 0)) {

			cur.moveToFirst();
			if (cur.getString(1) == null) {
				cur.close();
				mydb.close();
				flag = true;
			} else {
				cur.close();
				mydb.close();
				flag = false;
			}

		} else {
			if (cur != null) cur.close();
			mydb.close();
			flag = true;

		}
		return flag;

	}

	/**
	 * Fires on user taps and on setChecked whenever the state changes; the flag is saved first,
	 * then JPush is resumed or stopped to match.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			updatePush("true");
			JPushInterface.resumePush(getApplicationContext());
		} else {
			updatePush("false");
			JPushInterface.stopPush(getApplicationContext());
		}
	}

	/**
	 * Rewrites the existing push_setting row in sizeTable. SQLiteDatabase.update never inserts, so
	 * if that row is missing the change is not stored.
	 */
	public void updatePush(String content) {
		sizedb = openOrCreateDatabase("SizeDataBase.db", Context.MODE_PRIVATE,
				null);
		ContentValues cv = new ContentValues();
		cv.put("name", "push_setting");
		cv.put("content", content);
		String selection = "name=?";
		String[] whereArgs = { "push_setting" };
		sizedb.update("sizeTable", cv, selection, whereArgs);

		sizedb.close();
	}

	/**
	 * Copies the first matching row's name and content into the fields; with no match both keep
	 * their earlier values, so callers read whatever the previous get left.
	 */
	public void get(String name) {
		sizedb = openOrCreateDatabase("SizeDataBase.db", Context.MODE_PRIVATE,
				null);
		String selection = "name=?";
		String[] selectionArgs = { name };
		Cursor cur = sizedb.query("sizeTable", new String[] { "_id", "name",
				"content" }, selection, selectionArgs, null, null, null);
		if ((cur != null) && cur.moveToFirst()) {

			this.name = cur.getString(1);
			content = cur.getString(2);

		}
		if (cur != null) cur.close();
		sizedb.close();
	}

	@Override
	protected void onResume() {
		super.onResume();

		get("textsize_setting");
		if (content.equals("huge")) {
			textsize.setText("超大");
		} else if (content.equals("big")) {
			textsize.setText("大");
		} else if (content.equals("middle")) {
			textsize.setText("中");
		} else if (content.equals("small")) {
			textsize.setText("小");
		}
		// Environment.getDataDirectory() is usually "/data", which gives
		// "/data/data/com.zenrovel.souqi/databases/FirstDataBase.db".
		DB_PATH = "/data" + Environment.getDataDirectory().getAbsolutePath()
				+ "/com.zenrovel.souqi/databases/FirstDataBase.db";

		dbFile = new File(DB_PATH);

		// The && stops at the first lookup that finds a named row. The label shows 0KB only when
		// none of the three collect_* rows has a name; otherwise it shows the whole file size,
		// e.g. 20480 bytes / 1024.0 gives "20.0KB".
		if (getCompany("collect_company") && getNotice("collect_notice")
				&& getPolicy("collect_policy")) {
			filesize.setText("0KB");
		} else {
			filesize.setText(dbFile.length() / 1024.0 + "KB");
			Log.i("devlog22", dbFile.length() + "");
		}

	}

	/**
	 * dbFile is set in onResume and versionCode in onCreate; both are declared here.
	 */
	File dbFile;
	int versionCode = 0;

	/**
	 * Calls the server's getAppVersion SOAP 1.1 operation with the version code as in0 and stores
	 * the raw reply in object, or "error" if any exception is thrown. It returns the reply as
	 * text, or null when the reply is null, "[]" or "error". It blocks on the network, and in this
	 * class it is called from doInBackground.
	 */
	public String update(String str) {
		String nameSpace = "http://xfire.firm.example";

		String methodName = "getAppVersion";
		String endPoint = ZenrovelApplication.serverUrl;
		String soapAction = "http://xfire.firm.example/getAppVersion";
		SoapObject rpc = new SoapObject(nameSpace, methodName);

		rpc.addProperty("in0", str);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);

		envelope.bodyOut = rpc;

		// Turns on ksoap2's .NET-compatible encoding for the request.
		envelope.dotNet = true;

		envelope.setOutputSoapObject(rpc);

		HttpTransportSE transport = new HttpTransportSE(endPoint);
		String result = null;

		try {
			transport.call(soapAction, envelope);
			object = envelope.getResponse();
			Log.i("devlog", "aa" + object);
		} catch (Exception e) {
			e.printStackTrace();
			object = "error";
		}
		if ((object == null) || object.toString().equals("[]")
				|| object.toString().equals("error")) {// 返回值为空
		} else {

			result = object.toString();

			Log.i("devlog", "bb" + result);

		}

		return result;
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
		finish();
		
		// Same exit path as the back arrow: close, open LoginAct after a logout when
		// EXTRA_ISREPORTS was set, and play the slide-out animation.
		if (isLogOut && getIntent().getBooleanExtra(EXTRA_ISREPORTS,false)) {
			
			Intent intent =new Intent(Settings.this, LoginAct.class);
			 startActivity(intent);
       }

		overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
	}

	 

}
