/*
 * Shows the user's saved favorites from a local SQLite table as a list, and lets each one be
 * opened or removed. On every resume the three query methods fill the shared name and category
 * arrays in a fixed order (companies, notices, then policies), each writing after the rows already
 * stored, and the list is rebuilt from those names. Tapping a row checks connectivity and then
 * runs a background SOAP search keyed by the saved name. The search fills per-field arrays and the
 * shared response object, which the UI-thread callback checks before opening a detail screen with
 * the first result. Row text size comes from a second database read by get, which runs before the
 * rows are bound because setSize reads what it loads.
 */
package com.zenrovel.souqi.settings;

import android.app.Activity;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrovel.souqi.ZenrovelApplication;
import com.zenrovel.souqi.InformationActivity;
import com.zenrovel.souqi.R;
import com.zenrovel.souqi.noticeInformation;
import com.zenrovel.souqi.policyInformation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class MyFavorites extends Activity{
	private ListView mListView ;
	/**
	 * One task field per category, so each progress dialog's cancel listener reaches the task it
	 * started.
	 */
	private AsyncTask Task; 
	private AsyncTask Task1; 
	private AsyncTask Task2;
	/**
	 * Each database method reopens this handle and closes it before returning, so no connection
	 * stays open between calls.
	 */
	private SQLiteDatabase mydb = null;
	private SQLiteDatabase sizedb = null;
	/**
	 * Parallel arrays indexed by list position: sql_name holds the saved name and sql_content its
	 * category string, with companies first, then notices, then policies.
	 */
	private String [] sql_name = new String[500];
	private String [] sql_content= new String[500];
	private CollectAdapter listItemAdapter;
	/**
	 * Backing list of the adapter; it is cleared and refilled in place, so the adapter keeps the
	 * same list reference.
	 */
	ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
	private ProgressDialog companyDialog;
	private ProgressDialog noticeDialog;
	private ProgressDialog policyDialog;
	/**
	 * Response of the most recent SOAP search, written on a background thread and read in
	 * onPostExecute; null means no response body, and the string "error" marks an exception during
	 * the call.
	 */
	private Object object;
	/**
	 * Company fields filled by searchCompany, one index per JSON entry; only index 0 is passed on
	 * to the detail screen.
	 */
	private String[] name0 = new String [500];
	private String[] address0 = new String [500];
	private String[] phonenumber0 = new String [500];
	private String[] vocation0 = new String [500];
	private String[] postcode0 = new String [500];
	private String[] introduce0 = new String [500];
	private String[] posx0 = new String [500];
	private String[] posy0 = new String [500];
	private String[] id0 = new String [500];
	/**
	 * Notice fields filled by searchNotice, one index per JSON entry.
	 */
	private String[] intertime1 = new String [500];
	private String[] source1 = new String [500];
	private String[] content1 = new String [500];
	private String[] title1 = new String[500];
	private String[] summary1 = new String[500];
	private String[] id1 = new String [500];
	/**
	 * Policy fields filled by searchPolicy, one index per JSON entry.
	 */
	private String[] intertime2 = new String [500];
	private String[] source2 = new String [500];
	private String[] content2 = new String [500];
	private String[] title2 = new String[500];
	private String[] prompt2 = new String[500];
	private String[] id2 = new String [500];
	private String[] potyname2 = new String [500];
	/**
	 * Set by get from the size database; getcontent holds the text-size keyword that setSize
	 * compares.
	 */
	private String getname;
	private String getcontent;
	private JSONArray array;
	/**
	 * These bundles are reused across taps; each tap overwrites the same keys before the intent is
	 * sent.
	 */
	private Bundle bundle0 = new Bundle();
	private Bundle bundle1 = new Bundle();
	private Bundle bundle2 = new Bundle();
	/**
	 * Number of rows each query stored; together they give the offsets into sql_name and
	 * sql_content.
	 */
	private int companyCount = 0;
	private int noticeCount = 0;
	private int policyCount = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, otherwise Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.myfavorites);		
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// The table may have changed while another screen was shown, so the list and counts are
		// reset; without zeroing, the queries would append after stale rows.
		listItem.clear();
		companyCount = 0;
		noticeCount = 0;
		policyCount = 0;
		    // The order is required: getNotice writes from index companyCount and getPolicy from
		    // companyCount + noticeCount. For example, 2 companies and 3 notices put the notices
		    // at 0-based indices 2 to 4 and the first policy at 5.
		    getCompany("collect_company");
			getNotice("collect_notice");
			getPolicy("collect_policy");
			// With no stored rows, the list is hidden and the background view is shown instead.
			if(companyCount == 0 && noticeCount == 0 && policyCount == 0)
			{
				findViewById(R.id.mListView).setVisibility(View.GONE);
				findViewById(R.id.background).setVisibility(View.VISIBLE);
			}else{
				findViewById(R.id.mListView).setVisibility(View.VISIBLE);
				findViewById(R.id.background).setVisibility(View.GONE);
			}
			mListView = (ListView) findViewById(R.id.mListView);  
		    
		    // One map per stored name, in the same order as sql_name, so a list position is also
		    // an index into sql_content.
		    for(int i=0;i<companyCount + noticeCount + policyCount;i++)
		    {
		    	 HashMap<String, Object> map = new HashMap<String, Object>();  
			     map.put("ItemName", sql_name[i]);  
			     listItem.add(map);
		    }
			// A new adapter is built on each resume and bound to the freshly filled listItem.
			listItemAdapter = new CollectAdapter(this,listItem,R.layout.collent_list_item,          //ListItem的XML实现 								
					new String[] {"ItemName"},         
					new int[] {R.id.collent_name} 
					);
			mListView.setAdapter(listItemAdapter); 
			 
		
		// Closes with the same slide animation that onKeyDown uses for the Back key.
		findViewById(R.id.myfavorites_back).setOnClickListener(new OnClickListener(){
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);		
			}
			
		});
		
		mListView.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position,long id) {
				// The row's stored category string selects which search runs; each row holds one
				// category, so at most one of the three blocks fires.
				if (sql_content[position].equals("collect_company")) {
					ConnectivityManager con=(ConnectivityManager) getSystemService(Activity.CONNECTIVITY_SERVICE);//获取系统服务

					NetworkInfo wifiInfo=con.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					NetworkInfo mobileInfo=con.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
					// The device counts as online if either Wi-Fi or mobile data is connected or
					// connecting.
					boolean wifi=wifiInfo != null && wifiInfo.isConnectedOrConnecting();
					boolean internet=mobileInfo != null && mobileInfo.isConnectedOrConnecting();

					if(wifi|internet){
						// The dialog is cancelable, and the cancel listener cancels Task and shows
						// a toast so the user knows the search stopped.
						companyDialog = ProgressDialog.show(MyFavorites.this,null,"正在帮您查找…");
						companyDialog.setCancelable(true);
						companyDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){

							@Override
							public void onCancel(DialogInterface d) {
								// The listener reads the Task field when cancel happens, by which
								// time the task created just below has been assigned to it.
								Task.cancel(true);
								Toast.makeText(getApplicationContext(),"您取消了操作！",Toast.LENGTH_SHORT).show();
							}
						});
						
						Task = new AsyncTask<Void, Void, Void>(){
							@Override
							protected Void doInBackground(Void... params) {
								// Searches by the saved name, page 1 with 10 rows per page; the
								// results land in the company arrays and in object.
								searchCompany(sql_name[position],1,10);
								return null;
							}
							
							@Override
							protected void onPostExecute(Void result) {
								// The outcome is read from the shared object: null shows a
								// server-problem toast, "[]" an empty-result toast, "error" a
								// network toast, and anything else opens the detail screen.
								if(!isCancelled()){
									if(object==null){
										companyDialog.dismiss();
										Toast.makeText(getApplicationContext(),"服务器有问题！",Toast.LENGTH_LONG).show();
									}else if(object.toString().equals("[]")){
										companyDialog.dismiss();
										Toast.makeText(getApplicationContext(),"没有通知！",Toast.LENGTH_LONG).show();	
									}else if(object.toString().equals("error")){
										companyDialog.dismiss();
										Toast.makeText(getApplicationContext(),"网络异常！",Toast.LENGTH_LONG).show();
									}else{
										companyDialog.dismiss();
												
										// Only the first match, index 0, is passed on, even when
										// the search returned several entries.
										Intent intent0 = new Intent(MyFavorites.this,InformationActivity.class);
												
										bundle0.putString("name", name0[0]);
										bundle0.putString("address", address0[0]);
										bundle0.putString("phonenumber", phonenumber0[0]);
										bundle0.putString("vocation", vocation0[0]);
										bundle0.putString("introduce", introduce0[0]);
										bundle0.putString("postcode", postcode0[0]);
										bundle0.putString("pos_x", posx0[0]);
										bundle0.putString("pos_y", posy0[0]);
										bundle0.putString("id", id0[0]);
												
										intent0.putExtras(bundle0);
										startActivity(intent0);
										overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
									}
								}
							}					
						}.execute();
					}else{
						Toast.makeText(getApplicationContext(),"网络连了么？请连接网络！",Toast.LENGTH_LONG).show();
					}
				}
				// Same flow as the company branch, but it uses searchNotice, noticeDialog, Task1
				// and opens the notice detail screen.
				if (sql_content[position].equals("collect_notice")) {
					ConnectivityManager con=(ConnectivityManager) getSystemService(Activity.CONNECTIVITY_SERVICE);//获取系统服务
							
					NetworkInfo wifiInfo=con.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					NetworkInfo mobileInfo=con.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
					boolean wifi=wifiInfo != null && wifiInfo.isConnectedOrConnecting();
					boolean internet=mobileInfo != null && mobileInfo.isConnectedOrConnecting();
							
					if(wifi|internet){
						noticeDialog = ProgressDialog.show(MyFavorites.this,null,"正在帮您查找…");
						noticeDialog.setCancelable(true);
						noticeDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
								
							@Override
							public void onCancel(DialogInterface d) {
								Task1.cancel(true);
								Toast.makeText(getApplicationContext(),"您取消了操作！",Toast.LENGTH_SHORT).show();
							}
						});
								
						Task1 = new AsyncTask<Void, Void, Void>(){
							@Override
							protected Void doInBackground(Void... params) {
								// Page 1, 10 rows, and "0" as the fourth (in3) argument of the
								// notice search.
								searchNotice(sql_name[position],1,10,"0");
								return null;
							}
								
							@Override
							protected void onPostExecute(Void result) {
								if(!isCancelled()){
									if(object==null){
										noticeDialog.dismiss();
										Toast.makeText(getApplicationContext(),"服务器有问题！",Toast.LENGTH_LONG).show();
									}else if(object.toString().equals("[]")){
										noticeDialog.dismiss();
										Toast.makeText(getApplicationContext(),"没有通知！",Toast.LENGTH_LONG).show();	
									}else if(object.toString().equals("error")){
										noticeDialog.dismiss();
										Toast.makeText(getApplicationContext(),"网络异常！",Toast.LENGTH_LONG).show();
									}else{
										noticeDialog.dismiss();
												
										Intent intent1 = new Intent(MyFavorites.this,noticeInformation.class);
												
										bundle1.putString("intertime", intertime1[0]);
										bundle1.putString("source", source1[0]);
										bundle1.putString("content", content1[0]);
										bundle1.putString("title", title1[0]);
										bundle1.putString("summary", summary1[0]);
										bundle1.putString("id", id1[0]);
												
										intent1.putExtras(bundle1);
										startActivity(intent1);
										overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
									}
								}
							}					
						}.execute();
					}else{
						Toast.makeText(getApplicationContext(),"网络连了么？请连接网络！",Toast.LENGTH_LONG).show();
					}
				}
				// Same flow again for policies, using searchPolicy, policyDialog and Task2.
				if (sql_content[position].equals("collect_policy")) {
					
					ConnectivityManager con=(ConnectivityManager) getSystemService(Activity.CONNECTIVITY_SERVICE);//获取系统服务
							
					NetworkInfo wifiInfo=con.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					NetworkInfo mobileInfo=con.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
					boolean wifi=wifiInfo != null && wifiInfo.isConnectedOrConnecting();
					boolean internet=mobileInfo != null && mobileInfo.isConnectedOrConnecting();
							
					if(wifi|internet){
						policyDialog = ProgressDialog.show(MyFavorites.this,null,"正在帮您查找…");
						policyDialog.setCancelable(true);
						policyDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
								
							@Override
							public void onCancel(DialogInterface d) {
								Task2.cancel(true);
								Toast.makeText(getApplicationContext(),"您取消了操作！",Toast.LENGTH_SHORT).show();
							}
						});
								
						Task2 = new AsyncTask<Void, Void, Void>(){
							@Override
							protected Void doInBackground(Void... params) {
								// Page 1 and 10 rows, with null sent for both the push flag and
								// the policy type.
								searchPolicy(sql_name[position],1,10,null,null);
								return null;
							}
								
							@Override
							protected void onPostExecute(Void result) {
								if(!isCancelled()){
									if(object==null){
										policyDialog.dismiss();
										Toast.makeText(getApplicationContext(),"服务器有问题！",Toast.LENGTH_LONG).show();
									}else if(object.toString().equals("[]")){
										policyDialog.dismiss();
										Toast.makeText(getApplicationContext(),"没有通知！",Toast.LENGTH_LONG).show();	
									}else if(object.toString().equals("error")){
										policyDialog.dismiss();
										Toast.makeText(getApplicationContext(),"网络异常！",Toast.LENGTH_LONG).show();
									}else{
										policyDialog.dismiss();
												
										Intent intent2 = new Intent(MyFavorites.this,policyInformation.class);
												
										bundle2.putString("intertime", intertime2[0]);
										bundle2.putString("source", source2[0]);
										bundle2.putString("content", content2[0]);
										bundle2.putString("title", title2[0]);
										// The policy prompt goes under the key "summary", which the
										// detail screen does not read.
										bundle2.putString("summary", prompt2[0]);
										bundle2.putString("id", id2[0]);
										// The policy type name is the one extra field this screen
										// carries compared with the notice bundle.
										bundle2.putString("potyname", potyname2[0]);
												
										intent2.putExtras(bundle2);
										startActivity(intent2);
										overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
									}
								}
							}					
						}.execute();
					}else{
						Toast.makeText(getApplicationContext(),"网络连了么？请连接网络！",Toast.LENGTH_LONG).show();
					}
				}
			}
			
		});
		get("textsize_setting");
		// By this point get has loaded getcontent, which setSize reads when getView binds each
		// row.
		listItemAdapter.notifyDataSetChanged();
			    
	}
	
	/**
	 * A SimpleAdapter that also serves as the click listener for every row's button; each button's
	 * tag carries the name shown in its row.
	 */
	class CollectAdapter extends SimpleAdapter implements OnClickListener {
		public CollectAdapter(Context c, List<? extends Map<String, ?>> data,
				int resource, String[] from, int[] to) {
			super(c, data, resource, from, to);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// If super.getView throws, the exception is only printed and null is returned for that
			// row.
			View v = null;
			try {

				v = super.getView(position, convertView, parent);
				// A holder and listener are attached only to newly inflated rows; recycled rows
				// already carry their holder in the tag.
				if (convertView == null) {
					Holder h = new Holder();
					h.collent_name = (TextView) v.findViewById(R.id.collent_name);
					h.collent_button = (Button) v.findViewById(R.id.collent_button);
					h.collent_button.setOnClickListener(this);
					v.setTag(h);
				}
				Holder h = (Holder) v.getTag();
				@SuppressWarnings("unchecked")
				String name = (String) ((HashMap<String, String>) getItem(position))
						.get("ItemName");
				// The tag is set again on every bind, because a recycled row may now show a
				// different name.
				h.collent_button.setTag(name);
				setSize(h);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return v;
		}
		/**
		 * Deletes every stored row with the tagged name, then rebuilds the arrays and listItem the
		 * same way onResume does; notifyDataSetChanged redraws through the existing adapter.
		 */
		@Override
		public void onClick(View v) {
			Object o = v.getTag();
			if(o == null){
				return;
			}
			// Tags that are not strings are ignored, so only name-tagged buttons delete anything.
			if(o instanceof String){
				String name = (String) o;
				delete(name);
				listItem.clear();
				companyCount = 0;
				noticeCount = 0;
				policyCount = 0;
				    getCompany("collect_company");
					getNotice("collect_notice");
					getPolicy("collect_policy");
					if(companyCount == 0 && noticeCount == 0 && policyCount == 0)
					{
						findViewById(R.id.mListView).setVisibility(View.GONE);
						findViewById(R.id.background).setVisibility(View.VISIBLE);
					}else{
						findViewById(R.id.mListView).setVisibility(View.VISIBLE);
						findViewById(R.id.background).setVisibility(View.GONE);
					}
					mListView = (ListView) findViewById(R.id.mListView);  
				    
				    for(int i=0;i<companyCount + noticeCount + policyCount;i++)
				    {
				    	 HashMap<String, Object> map = new HashMap<String, Object>();  
					     map.put("ItemName", sql_name[i]);  
					     listItem.add(map);
				    }
					
					listItemAdapter.notifyDataSetChanged();
					
			}
		}
		
		private class Holder {
			TextView collent_name;
			Button collent_button;
		}
		
		
		/**
		 * Maps the keyword to a size: huge gives 20, big 17, middle 14 and small 11. Any other
		 * value leaves the view's current size unchanged; setTextSize(float) uses scaled pixels.
		 */
		public void setSize(Holder h)
		{
			if(getcontent.equals("huge"))
			{
				Log.i("MyFavorites", "a");
				h.collent_name.setTextSize(20);
			}else if(getcontent.equals("big")){
				Log.i("MyFavorites", "b");
				h.collent_name.setTextSize(17);
			}else if(getcontent.equals("middle")){
				Log.i("MyFavorites", "c");
				h.collent_name.setTextSize(14);
			}else if(getcontent.equals("small")){
				Log.i("MyFavorites", "d");
				h.collent_name.setTextSize(11);
			}
		}
		
	}
	
	/**
	 * Removes every firstTable row whose name matches, whatever its category; the name is bound as
	 * a parameter rather than put into the SQL text.
	 */
	public void delete(String name){
		mydb = openOrCreateDatabase("FirstDataBase.db",Context.MODE_PRIVATE,null);
		final String whereClause = "name=?";
		final String[] whereArgs = {name};
		 mydb.delete("firstTable", whereClause, whereArgs);
		 mydb.close();
	}
	
	/**
	 * Rewrites name and content on every row whose name matches the given name.
	 */
	public void update(String name, String content){
		mydb = openOrCreateDatabase("FirstDataBase.db",Context.MODE_PRIVATE,null);
		final ContentValues cv = new ContentValues();
		cv.put("name",name);
		cv.put("content",content);
		final String whereClause = "name=?";
		final String[] whereArgs = {name};
		mydb.update("firstTable", cv, whereClause, whereArgs);
		mydb.close();
	}
	
	
	/**
	 * Selects the rows whose content column equals the given category and appends their names from
	 * index companyCount onward.
	 */
	public void getCompany(String content){
		mydb = openOrCreateDatabase("FirstDataBase.db", Context.MODE_PRIVATE, null);
		final String selection = "content=?";
		final String [] selectionArgs = {content};
		final Cursor cur = mydb.query("firstTable", new String []{"_id","name","content"},selection,selectionArgs,null,null,null);
		// getCount is checked first, because on an empty result there is no first row to read.
		if(cur != null && cur.getCount()>0)
		{
			cur.moveToFirst();
			if(cur.getString(1) !=null)
			{
				do{
					// Rows with a null name are skipped and not counted, so indices stay packed
					// with no gaps.
					if(cur.getString(1) != null){
						sql_name[companyCount] = cur.getString(1);
						sql_content[companyCount] = cur.getString(2);
						companyCount++;
					}
				}while (cur.move(1));
			}
		}
		// The cursor and database are closed on each call, so the three queries can run back to
		// back.
		if(cur != null) cur.close();
		mydb.close();
	}
	
	public void getNotice(String content){
		mydb = openOrCreateDatabase("FirstDataBase.db", Context.MODE_PRIVATE, null);
		final String selection = "content=?";
		final String [] selectionArgs = {content};
		final Cursor cur = mydb.query("firstTable", new String []{"_id","name","content"},selection,selectionArgs,null,null,null);
		if(cur != null && cur.getCount()>0)
		{
			cur.moveToFirst();
			if(cur.getString(1) !=null)
			{
				do{
					if(cur.getString(1) != null){
						// The offset by companyCount places notices right after the companies
						// stored by the earlier call.
						sql_name[noticeCount+companyCount] = cur.getString(1);
						sql_content[noticeCount+companyCount] = cur.getString(2);
						noticeCount++;
					}
				}while (cur.move(1));
			}
		}
		if(cur != null) cur.close();
		mydb.close();
	}
	
	public void getPolicy(String content){
		mydb = openOrCreateDatabase("FirstDataBase.db", Context.MODE_PRIVATE, null);
		final String selection = "content=?";
		final String [] selectionArgs = {content};
		final Cursor cur = mydb.query("firstTable", new String []{"_id","name","content"},selection,selectionArgs,null,null,null);
		if(cur != null && cur.getCount()>0)
		{
			cur.moveToFirst();
			if(cur.getString(1) !=null)
			{
				do{
					if(cur.getString(1) != null){
						// The offset by both earlier counts places policies last in the shared
						// arrays.
						sql_name[policyCount+noticeCount+companyCount] = cur.getString(1);
						sql_content[policyCount+noticeCount+companyCount] = cur.getString(2);
						policyCount++;
					}
				}while (cur.move(1));
			}
		}
		if(cur != null) cur.close();
		mydb.close();
	}
	
	/**
	 * Reads the first sizeTable row with the given name; if there is none, getname and getcontent
	 * keep their previous values.
	 */
	public void get(String name){
		sizedb = openOrCreateDatabase("SizeDataBase.db",Context.MODE_PRIVATE,null);
		final String selection = "name=?";
		final String[] selectionArgs = {name};
		final Cursor cur = sizedb.query("sizeTable", new String []{"_id","name","content"}, selection, selectionArgs, null,null,null);
		if(cur != null && cur.moveToFirst())
		{
			getname = cur.getString(1);
			getcontent = cur.getString(2);
		}
		if(cur != null) cur.close();
		sizedb.close();
	}
	
	/**
	 * Adds a row with the given name and content without checking for an existing one, so the same
	 * name can be stored more than once; delete removes all such rows.
	 */
	public void insert(String name,String content){
        mydb = openOrCreateDatabase("FirstDataBase.db",Context.MODE_PRIVATE,null);
        
        final ContentValues cv = new ContentValues();
        cv.put("name",name);
        cv.put("content",content);
        cv.put("content",content);
        mydb.insert("firstTable", null, cv);
        mydb.close();
    }
	
	//获取公司信息 的值
	public void searchCompany(String keywords, int page, int row){
		String nameSpace = "http://xfire.firm.example";
		String methodName = "searchCompany";
		String endPoint=ZenrovelApplication.serverUrl;
		String soapAction = "http://xfire.firm.example/"+methodName ;
		// Builds a SOAP 1.1 request carrying the keyword, page number and page size.
		final SoapObject rpc = new SoapObject(nameSpace, methodName);
		rpc.addProperty("keywords", keywords);
		rpc.addProperty("pageNumber", page);
		rpc.addProperty("pageCount", row);

		final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);  
		envelope.bodyOut = rpc; 
		envelope.dotNet = true;
		envelope.setOutputSoapObject(rpc);
		
		HttpTransportSE transport = new HttpTransportSE(endPoint);
		
		
		try {
			// The call blocks on the network, so it runs from doInBackground; any exception there
			// sets object to "error".
			transport.call(soapAction, envelope);
			object = envelope.getResponse();	
		} catch (Exception e) {
			e.printStackTrace();
			object = "error";	
		}
		
		// Only a non-null response that is neither "[]" nor "error" is parsed as a JSON array.
		if(object!=null&&!object.toString().equals("[]")&&!object.toString().equals("error")){		
			String result = object.toString();
			try {
				array = new JSONArray(result);		
				for (int i = 0; i < array.length(); i++){
					final JSONObject json_data = array.getJSONObject(i);
					// Each element fills the same index in every company array; for example, two
					// firms fill indices 0 and 1. A missing key throws JSONException, which stops
					// the loop and keeps the entries already copied.
					name0[i] = json_data.getString("firm_name");
					address0[i] = json_data.getString("firm_address");
					phonenumber0[i] = json_data.getString("firm_phone");
					vocation0[i] = json_data.getString("firm_vocation");
					postcode0[i] = json_data.getString("firm_postcode");
					introduce0[i] = json_data.getString("firm_introduce");
					posx0[i] = json_data.getString("pos_x");
					posy0[i] = json_data.getString("pos_y");
					id0[i] = json_data.getString("user_id");
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}		
	}
	
	//获取通知信息 的值
	public void searchNotice(String keywords, int mypageNumber, int pageCount, String ispush ){
		String nameSpace = "http://xfire.firm.example";
		String methodName = "searchNotice";
		String endPoint=ZenrovelApplication.serverUrl;
		String soapAction = "http://xfire.firm.example/"+methodName ;
		final SoapObject rpc = new SoapObject(nameSpace, methodName);
		// The notice service takes positional parameters in0 to in3: keyword, page, page size and
		// push flag.
		rpc.addProperty("in0", keywords);
		rpc.addProperty("in1", mypageNumber);
		rpc.addProperty("in2", pageCount);
		rpc.addProperty("in3", ispush);

		final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);  
		envelope.bodyOut = rpc; 
		envelope.dotNet = true;
		envelope.setOutputSoapObject(rpc);
		
		HttpTransportSE transport = new HttpTransportSE(endPoint);
		
		
		try {
			transport.call(soapAction, envelope);
			object = envelope.getResponse();	
		} catch (Exception e) {
			e.printStackTrace();
			object = "error";	
		}
		
		if(object!=null&&!object.toString().equals("[]")&&!object.toString().equals("error")){		
			String result = object.toString();
			Log.i("MyFavorites",""+result);
			try {   
				array = new JSONArray(result);
				// Each element's fields are copied into the notice arrays at the element's index.
				for (int i = 0; i < array.length(); i++){
					final JSONObject json_data = array.getJSONObject(i);
						intertime1[i] = json_data.getString("news_intertime");
						source1[i] = json_data.getString("news_source");
						content1[i] = json_data.getString("news_content");
						title1[i] = json_data.getString("news_title");
						summary1[i] = json_data.getString("news_summary");
						id1[i] = json_data.getString("news_id");
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}		
	}
	
	
	//获取政策信息 的值
	public void searchPolicy(String keywords, int mypageNumber, int pageCount, String isPush, String policytype ){
		String nameSpace = "http://xfire.firm.example";
		String methodName = "searchPolicy";
		String endPoint=ZenrovelApplication.serverUrl;
		String soapAction = "http://xfire.firm.example/"+methodName ;
		final SoapObject rpc = new SoapObject(nameSpace, methodName);
		// The policy service adds a fifth positional parameter, in4, for the policy type.
		rpc.addProperty("in0", keywords);
		rpc.addProperty("in1", mypageNumber);
		rpc.addProperty("in2", pageCount);
		rpc.addProperty("in3", isPush);
		rpc.addProperty("in4", policytype);

		final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);  
		envelope.bodyOut = rpc; 
		envelope.dotNet = true;
		envelope.setOutputSoapObject(rpc);
		
		HttpTransportSE transport = new HttpTransportSE(endPoint);
		
		
		try {
			transport.call(soapAction, envelope);
			object = envelope.getResponse();	
		} catch (Exception e) {
			e.printStackTrace();
			object = "error";	
		}
		
		if(object!=null&&!object.toString().equals("[]")&&!object.toString().equals("error")){		
			String result = object.toString();
			Log.i("MyFavorites",""+result);
			try {   
				array = new JSONArray(result);
				for (int i = 0; i < array.length(); i++){
					final JSONObject json_data = array.getJSONObject(i);
						intertime2[i] = json_data.getString("poli_intertime");
						// The source is read from the key "poli_poli_source", exactly as written
						// here.
						source2[i] = json_data.getString("poli_poli_source");
						content2[i] = json_data.getString("poli_content");
						title2[i] = json_data.getString("poli_title");
						prompt2[i] = json_data.getString("poli_prompt");
						id2[i] = json_data.getString("poli_id");
						potyname2[i] = json_data.getString("poty_name");
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}		
	}
	
	 /**
	  * Back finishes the screen with the slide animation and returns true to consume the key;
	  * every other key falls through to the default handling.
	  */
	 @Override
	 public boolean onKeyDown(final int keyCode, final KeyEvent event) {  
	        boolean flag = false;  
	          
	        if (keyCode == KeyEvent.KEYCODE_BACK) {  
	            this.finish();  
	            overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
	            flag = true;  
	        } else {  
	            flag = super.onKeyDown(keyCode, event);  
	        }  
	          
	        return flag;  
	    }  
}
