/*
 * Collects feedback text and an optional email, then sends them to a SOAP service off the UI
 * thread. The submit handler rejects blank content and checks that Wi-Fi or mobile data is
 * connected or connecting. It then shows a cancelable progress dialog and starts an AsyncTask
 * whose background step calls sendMessage. sendMessage stores the raw SOAP response in the shared
 * field object, and onPostExecute reads that field on the UI thread to choose the toast and decide
 * whether to close the screen.
 */
package com.zenrovel.souqi.settings;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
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
import android.widget.Toast;

import com.zenrovel.souqi.ZenrovelApplication;
import com.zenrovel.souqi.R;
import com.zenrovel.souqi.reports.model.SharedAccount;

import org.json.JSONArray;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * @descript 意见反馈界面
 */
public class FeedBack extends Activity{
	
	private ProgressDialog pd;
	/**
	 * Holds the running submit task so the progress dialog's cancel listener can cancel it.
	 */
	private AsyncTask Task;
	private EditText contentText;
	private EditText emailText;
	private String myResult;
	private JSONArray array;
	/**
	 * Written by sendMessage on the background thread and read by onPostExecute. The value "error"
	 * marks a call that threw.
	 */
	private Object object;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.feedback);
		
		findViewById(R.id.feedback_back).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
				overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
			}
		});
		contentText = (EditText)findViewById(R.id.feedback_editText1);
		emailText = (EditText)findViewById(R.id.feedback_editText2);
		
		findViewById(R.id.feedback_button).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Trimming makes content of only spaces count as empty.
				if(contentText.getText().toString().trim().equals("")){
					Toast.makeText(getApplicationContext(), "请输入反馈内容", Toast.LENGTH_SHORT).show();
				}else{
					ConnectivityManager con=(ConnectivityManager)getSystemService(Activity.CONNECTIVITY_SERVICE);
					// devices without a given radio return null for that network type
					NetworkInfo wifiInfo = con.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					NetworkInfo mobileInfo = con.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		            boolean wifi = wifiInfo != null && wifiInfo.isConnectedOrConnecting();
		            boolean internet = mobileInfo != null && mobileInfo.isConnectedOrConnecting();
		            // Either network is enough. A device with no radio of a type gets null info
		            // for it, which counts as not connected.
		            if(wifi | internet){
    					pd = ProgressDialog.show(FeedBack.this, null, "正在反馈…");
						pd.setCancelable(true);
						pd.setOnCancelListener(new OnCancelListener() {
							
							@Override
							public void onCancel(DialogInterface arg0) {
								// Task is assigned below before execute runs, so it is already set
								// by the time the user can cancel the dialog.
								Task.cancel(true);
								Toast.makeText(getApplicationContext(), "您取消了操作！", Toast.LENGTH_SHORT).show();
							}
						});
						Task = new AsyncTask<Void, Void, Void>(){
							@Override
							protected Void doInBackground(Void... params) {
								// Every submission from this screen sends flag "2" and two empty
								// product names. The EditText values are read here on the
								// background thread.
								myResult = sendMessage(SharedAccount.getCompanyID(FeedBack.this), contentText.getText().toString(), "2", "", "", emailText.getText().toString());
								return null;
							}
							
							@Override
							protected void onPostExecute(Void result) {
								// Skipped after a cancel, so a late response neither toasts nor
								// closes the screen.
								if(!isCancelled()){
									// A null response reports a server problem and "[]" asks the
									// user to retry. "error" (set by sendMessage when the call
									// throws) and "false" both report a network failure. Any other
									// value counts as success and closes the screen.
									if(object==null){
										pd.dismiss();
										Toast.makeText(getApplicationContext(), "服务器有问题！", Toast.LENGTH_LONG).show();
									}else if(object.toString().equals("[]")){
										pd.dismiss();
										Toast.makeText(getApplicationContext(), "反馈失败，请重试！", Toast.LENGTH_LONG).show();
									}else if(object.toString().equals("error") || object.toString().equals("false")){
										pd.dismiss();
										Toast.makeText(getApplicationContext(), "网络异常，反馈失败！", Toast.LENGTH_LONG).show();
									}else{
										pd.dismiss();
										Toast.makeText(getApplicationContext(), "反馈成功！", Toast.LENGTH_LONG).show();
										finish();
										overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
									}
								}
							}
						};
						Task.execute(new Void[0]);
					}else{
						Toast.makeText(getApplicationContext(), "网络连了么？请连接网络！", Toast.LENGTH_LONG).show();
					}	
				}
			}
		});		
	}


	/**
	 * Builds an RPC call whose six arguments go into positional parameters in0 to in5 and posts it
	 * to the application's server URL. It returns the response text, or null when the response is
	 * null, "[]" or "error".
	 */
	public String sendMessage(String companyid, String content, String flag, String productname_ch, String productname_en, String email){
		String _result=null;
		String namespace = "http://xfire.firm.example";
		String method_name = "sendMessage";
		String endPoint = ZenrovelApplication.serverUrl;
		// The SOAPAction value is the namespace and method name joined by a slash.
		String action = namespace+"/"+ method_name ;       
		SoapObject rpc = new SoapObject(namespace, method_name); 
		rpc.addProperty("in0", companyid);
		rpc.addProperty("in1", content);
		rpc.addProperty("in2", flag);
		rpc.addProperty("in3", productname_ch);
		rpc.addProperty("in4", productname_en);
		rpc.addProperty("in5", email);
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		soapEnvelope.bodyOut = rpc;
		// Switches ksoap2 to its .NET-style encoding of the request body.
		soapEnvelope.dotNet = true;
		soapEnvelope.setOutputSoapObject(rpc);
		HttpTransportSE ht = new HttpTransportSE(endPoint);
		try {
			ht.call(action, soapEnvelope);

			object = soapEnvelope.getResponse();
			Log.i("testuser","aa"+ object);
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, such as a network or parsing error, reaches onPostExecute as the string
			// "error" through the field.
			object = "error";
		} 

		// The empty branch leaves _result null for all three failure markers.
		if(object== null || object.toString().equals("[]") || object.toString().equals("error")){

		}else{
			_result = object.toString();
			Log.i("testuser","bb"+_result);
		}

		return _result;
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		switch (keyCode) {
		// Same handling as the on-screen back control: finish with the slide animation and consume
		// the key.
		case KeyEvent.KEYCODE_BACK:

			finish();
			overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
			flag = true;
			break;
		default:
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	
}
