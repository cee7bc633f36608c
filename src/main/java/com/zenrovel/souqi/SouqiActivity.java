/*
 * Search screen: rejects blank input, checks for a Wi-Fi or mobile connection, then fetches page 1
 * (10 rows) with a SOAP call on a background task, behind a cancellable progress dialog. The reply
 * is kept in the object field. On a JSON reply, the raw text and the keywords go to SearchActivity
 * through the parent BaseGroupActivity; empty, null or failed replies only show a Toast. Back asks
 * for confirmation before finishing.
 */
package com.zenrovel.souqi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.zenrovel.souqi.settings.Settings;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * 搜索界面
 */
public class SouqiActivity extends Activity {
	private EditText edittext1;
	private ProgressDialog pd;
	/**
	 * SOAP reply set by searchCompany; the string "error" marks an exception during the call.
	 */
	private Object object;
	private String search_result;
	/**
	 * Kept in a field so that the dialog's cancel listener can cancel the running search.
	 */
	private AsyncTask Task;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//设置无标题
		setContentView(R.layout.main);//设置main布局文件
		edittext1=(EditText) findViewById(R.id.editText3);//获得输入框构件
		//设置按钮点击事件
		findViewById(R.id.settings).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {//设置界面的Activity
				Intent intent=new Intent(SouqiActivity.this.getParent().getParent(),
					                     Settings.class);
				startActivity(intent);
				getParent().getParent().overridePendingTransition(R.anim.in_from_right,
						  R.anim.out_to_left);
			}
		});
		//设置搜索按钮点击事件
		findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Whitespace-only input is rejected before any keyboard or network work.
				if (edittext1.getText().toString().trim().equals("")) {//判断查询条件你为否空，若为空则弹出弹窗
					Toast.makeText(getApplicationContext(), "请输入关键字",
							Toast.LENGTH_SHORT).show();
				} else {//否则进行查询操作
					// A failure while hiding the keyboard is printed and the search goes on.
					try {//把键盘隐藏
						edittext1.clearFocus();
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(edittext1
									.getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
					} catch (Exception e) {
						e.printStackTrace();
					}
					//判断网络是否异常
					ConnectivityManager con = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
					//网络直接查看 判断是否正在连接状态即可
					NetworkInfo wifiInfo = con.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					// getNetworkInfo gives null when the device has no network of that type, hence
					// the null check.
					boolean wifi = wifiInfo != null && wifiInfo.isConnectedOrConnecting();
					//网络流量同上
					NetworkInfo mobileInfo = con.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
					boolean internet = mobileInfo != null && mobileInfo.isConnectedOrConnecting();
					//只要其中一个有网就继续，否则只弹窗提醒
					if (wifi | internet) {//网络异常处理
						// Shown on the parent activity, as are the other dialogs and transitions
						// of this screen.
						pd = ProgressDialog.show(SouqiActivity.this.getParent(), null,
								"正在帮您查找…");//设置搜索框
						pd.setCancelable(true);//设置为可取消
						pd.setOnCancelListener(new DialogInterface.OnCancelListener() {//取消弹窗时取消查询任务
							@Override
							public void onCancel(DialogInterface dialog) {
								// cancel(true) may interrupt the background SOAP call; isCancelled
								// in onPostExecute then skips every result branch.
								Task.cancel(true);
								Toast.makeText(getApplicationContext(),
										"您取消了操作！", Toast.LENGTH_SHORT)
										.show();
							}
						});
						//异步执行与服务器的交互，查询数据
						Task = new AsyncTask<Void, Void, Void>() {
							@Override
							protected Void doInBackground(Void... params) {
								// Page 1 with 10 rows per page, matching the 10-per-page slot
								// arithmetic in SearchActivity.
								searchCompany(edittext1.getText().toString(),1,10);
								return null;
							}
							@Override
							protected void onPostExecute(Void result) {
								//判断是否被点击取消
								if(!isCancelled()){
								    if(object==null){//如果服务器没数据
										pd.dismiss();
										Toast.makeText(getApplicationContext(), R.string.no_company, Toast.LENGTH_LONG).show();
									}
									else if(object.toString().equals("[]")){//如果服务器没数据
										search_result=null;
										pd.dismiss();
										Toast.makeText(getApplicationContext(), R.string.no_company, Toast.LENGTH_LONG).show();
									}
									else if(object.toString().equals("error")){//如果服务器出现问题
										search_result=null;
										pd.dismiss();
										Toast.makeText(getApplicationContext(), "网络异常！", Toast.LENGTH_LONG).show();
									}
									else{//查询成功，数据正确
										// The extras "input" and "keywords" are read by
										// SearchActivity.onCreate; the parent swaps that screen in
										// with the given animations.
										pd.dismiss();
										search_result=object.toString();
										//把查询数据和key 传给下一个activity
										BaseGroupActivity parent = (BaseGroupActivity) getParent();
										Intent i=new Intent(SouqiActivity.this,SearchActivity.class);
										i.putExtra("input", search_result);
										i.putExtra("keywords", edittext1.getText().toString());
										parent.switchActivity("SearchActivity", i, R.anim.push_right_in,R.anim.push_left_out);								
									}
								}
								
							}
						}.execute();
					}
					else{
						Toast.makeText(getApplicationContext(), "网络连了么？请连接网络！", Toast.LENGTH_LONG).show();
					}
				}
			}
		});
	}
	//调用接口搜索数据
	public void searchCompany(String input,int pagenumber,int pagecount){
	    // Builds the SOAP 1.1 request with keywords, pageNumber and pageCount, and only stores the
	    // reply in object; the caller's onPostExecute sorts out the result.
	    String nameSpace = "http://xfire.firm.example";
	    String methodName = "searchCompany";//调用方法名称
	    String endPoint =ZenrovelApplication.serverUrl;//自己服务器的URL（WSDL地址）
	    String soap_action = "http://xfire.firm.example/searchCompany";//调用的方法地址
	    SoapObject soapObject = new SoapObject(nameSpace, methodName);//创建SoapObject，并设置方法和命名空间
	    //添加所需要的参数 一般参数名字要和服务器一致
	    soapObject.addProperty("keywords", input);
	    soapObject.addProperty("pageNumber", pagenumber);
	    soapObject.addProperty("pageCount", pagecount);
	    //创建SoapSerializationEnvelope对象，同时指定Soap版本号（Soap v1.1）
	    //设置Web服务指定的soap请求消息头  
	    SoapSerializationEnvelope envelope= new SoapSerializationEnvelope(SoapEnvelope.VER11);
	    envelope.bodyOut = soapObject;
	    envelope.dotNet = true;    // .net开发的网站要加上这句
	    envelope.setOutputSoapObject(soapObject);
	    HttpTransportSE httpTransport = new HttpTransportSE(endPoint);
	    try {
	    	 httpTransport.call(soap_action, envelope);// 调用WebService
             object = envelope.getResponse();// 接受服务器传递过来的返回的信息
             Log.i("applog3",object+"");
	    } catch (Exception e) {
	    	 e.printStackTrace();
	    	 // This sentinel is matched by the "error" branch in onPostExecute.
	    	 object="error";
	    }
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Not cancelable, so the user has to choose: "是" finishes this activity, and "否"
			// closes the dialog.
			AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
			builder.setMessage("确定退出吗？").setCancelable(false)
					.setPositiveButton("是",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
							    	finish();
								}
							})
					.setNegativeButton("否", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});
			AlertDialog alert = builder.create();
			alert.show();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
