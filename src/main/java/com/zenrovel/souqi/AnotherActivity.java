/*
 * Shows a list of notices fetched from a SOAP web service, with a keyword search box in the list
 * header and support for pull-to-refresh and load-more. The screen has two modes, and
 * browseMode_flag records which one is active. Browse results from getNotice go into the first set
 * of arrays and are shown by setList1; search results from searchNotice go into the arrays ending
 * in 1 and are shown by setList2. Each fetch runs in an AsyncTask and writes its reply to the
 * shared fields object and num, which onPostExecute then reads on the UI thread. Each list row is
 * marked when its title is found in a local push database, and its text size comes from a setting
 * stored in a second database.
 */
package com.zenrovel.souqi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrovel.souqi.settings.Settings;
import com.zenrovel.souqi.view.XListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Registers itself as the XListView listener, so the list calls onRefresh when pulled down and
 * onLoadMore when scrolled to the end.
 */
public class AnotherActivity extends Activity implements XListView.IXListViewListener{
	private XListView mListView;
	private SQLiteDatabase mydb = null,sizedb = null,pushdb = null;
	/**
	 * flag and flag1 mean another page may still exist in browse and search mode; a page with
	 * fewer than 10 entries clears them and stops further load-more fetches.
	 */
	private boolean flag = true,flag1 = true,browseMode_flag = true;
	private NoticeListAdapter listItemAdapter,listItemAdapter1;
	private EditText noticeEditText;
	private Button headButton;
	/**
	 * Holds the last SOAP reply, or the string "error" when the call threw; background fetches
	 * write it and onPostExecute reads it.
	 */
	private Object object;
	private ProgressDialog pd,pd1;
	private AsyncTask Task,Task1;
	private String sql_name,sql_content;
	private JSONArray array;
	/**
	 * num is the entry count of the last reply and is 0 for a null, "[]" or "error" reply. Page
	 * numbers start at 1, and page p fills array slots (p-1)*10 to (p-1)*10+9.
	 */
	private int pageNumber=1,pageNumber1=1,num;
	final ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
	/**
	 * Each array holds 500 slots, which is room for 50 pages of 10 entries; a row's data is kept
	 * at the same index in every array of its set.
	 */
	private String[] intertime = new String[500],source = new String[500],content = new String[500],title = new String[500],
			summary = new String[500],id = new String[500],intertime1 = new String[500],source1 = new String[500],content1 = new String[500],title1 = new String[500],
			summary1 = new String[500],id1 = new String[500];
	private View mListHeadView = null;
	/**
	 * One Bundle is reused for every row click, and each putString overwrites the value from the
	 * previous click.
	 */
	private Bundle bundle = new Bundle();
	/**
	 * Re-entry guards: each is false while its refresh or load-more task is running, so repeated
	 * triggers are ignored until onPostExecute resets it.
	 */
	private boolean loadmore_onice = true,fresh_onice = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.another);
		mListView = (XListView) findViewById(R.id.xListView1);
		mListView.setPullLoadEnable(true);
		// The search box and button form a header row, so list positions are shifted past it when
		// a data row is clicked.
		mListHeadView = getLayoutInflater().inflate(R.layout.noticesearch,null);
		noticeEditText = (EditText) mListHeadView.findViewById(R.id.notice_editText);
		headButton = (Button) mListHeadView.findViewById(R.id.notice_search);
		mListView.addHeaderView(mListHeadView);
		listItem.clear();
		listItemAdapter = new NoticeListAdapter(this, listItem,// 数据源
				R.layout.list_item2,// listItem的XML实现
				// 动态数组中与各TextView对应的子项
				new String[] { "ItemTitle", "ItemSummary", "ItemTime" },
				// list_item的XML文件里面的三个TextView ID
				new int[] {R.id.title2,R.id.summary2,R.id.titertime2});
		// Gone is called before any data exists; setList1 and setList2 later choose between Gone
		// and Visible based on the page size.
		mListView.Gone();
		mListView.setAdapter(listItemAdapter);
		mListView.setXListViewListener(this);
		
		// Fills the first 10 slots with "" so the first page reads empty strings, not null, before
		// the first fetch finishes.
		init();
			
		findViewById(R.id.settings3).setOnClickListener(new View.OnClickListener()
	    {
	        public void onClick(View v) { 
	        	Intent intent=new Intent();  
				// The activity has to be nested two levels deep: the grandparent starts Settings
				// and also plays the slide transition.
				intent.setClass(getParent().getParent(),Settings.class);  
				startActivity(intent);  
				getParent().getParent().overridePendingTransition(
						R.anim.in_from_right, R.anim.out_to_left);
	        }
	    });
		
		headButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//判断手机网络
				ConnectivityManager con=(ConnectivityManager)getSystemService(Activity.CONNECTIVITY_SERVICE);
				NetworkInfo wifiInfo=con.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				NetworkInfo mobileInfo=con.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				boolean wifi=wifiInfo!=null && wifiInfo.isConnectedOrConnecting();
				boolean internet=mobileInfo!=null && mobileInfo.isConnectedOrConnecting();
				// The search runs only when Wi-Fi or mobile data is connected or connecting;
				// otherwise only a toast is shown.
				if(wifi|internet){
				pd1 = ProgressDialog.show(getParent(),null,"正在帮您查找…");
				pd1.setCancelable(true);
				// Cancelling the dialog cancels Task1, and the isCancelled check in onPostExecute
				// then skips all list updates.
				pd1.setOnCancelListener(new DialogInterface.OnCancelListener(){
					@Override
					public void onCancel(DialogInterface dialog) {
						Task1.cancel(true);
						Toast.makeText(getApplicationContext(), "您取消了操作！", Toast.LENGTH_SHORT).show();
					}
				});
				Task1 = new AsyncTask<Void, Void, Void>() {
					protected Void doInBackground(Void... params) {
						// Always requests the first search page of 10 entries; "0" is passed as
						// the onlyIsPush argument.
						searchNotice(noticeEditText.getText().toString(),1,10,"0");
						return null;
					}
					protected void onPostExecute(Void result) {
						if (!isCancelled()) {
							// A completed search switches to search mode and resets both page
							// counters and more-pages flags, so later refresh, load-more and
							// clicks all use the search arrays.
							browseMode_flag = false;
							pageNumber = 1;
							pageNumber1 = 1;
							flag = true;
							flag1 = true;
							if(object==null)
							{
								pd1.dismiss();
								Toast.makeText(getApplicationContext(), "服务器有问题！", Toast.LENGTH_LONG).show();
								setList2();
							}else
							if(object.toString().equals("[]"))
							{
								pd1.dismiss();
								Log.i("trace","trace"+object);
								Toast.makeText(getApplicationContext(), "没有通知！", Toast.LENGTH_LONG).show();
								setList2();
							}else
							if(object.toString().equals("error"))
							{
								pd1.dismiss();
								Toast.makeText(getApplicationContext(), "网络异常！", Toast.LENGTH_LONG).show();
								setList2();
							}else{
								pd1.dismiss();
								setList2();
							}
							// setList2 builds a new adapter but does not attach it, so the adapter
							// has to be set here, after it.
							mListView.setAdapter(listItemAdapter);
							mListView.setXListViewListener(AnotherActivity.this);
						}
					}
				};
				Task1.execute(new Void[0]);
			} else {
				Toast.makeText(getApplicationContext(), "网络连了么？请连接网络！", Toast.LENGTH_LONG).show();}
			}
		});
		
		// The first browse page is loaded as soon as the screen is created, using a cancellable
		// progress dialog.
		pd = ProgressDialog.show(getParent(),null,"加载中…");
		pd.setCancelable(true);
		pd.setOnCancelListener(new DialogInterface.OnCancelListener(){
			@Override
			public void onCancel(DialogInterface dialog) {
				Task.cancel(true);
				Toast.makeText(getApplicationContext(), "您取消了操作！", Toast.LENGTH_SHORT).show();
			}
		});
		Task = new AsyncTask<Void, Void, Void>() {
			protected Void doInBackground(Void... params) {
				// An empty time with "down" asks for the newest 10 notices; onLoadMore later
				// passes the time of the last entry shown.
				getNotice("", "down", 10);
				return null;
			}
			protected void onPostExecute(Void result) {
				if (!isCancelled()) {
					if(object==null)
					{
						pd.dismiss();
						Toast.makeText(getApplicationContext(), "服务器有问题！", Toast.LENGTH_LONG).show();
						setList1();
					}else
					if(object.toString().equals("[]"))
					{
						pd.dismiss();
						Toast.makeText(getApplicationContext(), "没有通知！", Toast.LENGTH_LONG).show();
						setList1();
					}else
					if(object.toString().equals("error"))
					{
						pd.dismiss();
						Toast.makeText(getApplicationContext(), "网络异常！", Toast.LENGTH_LONG).show();
						setList1();
					}else{
						pd.dismiss();
						setList1();
					}
					mListView.setAdapter(listItemAdapter);
					mListView.setXListViewListener(AnotherActivity.this);
				}
			}
		};
		Task.execute(new Void[0]);
    }
	
	public void init(){
		// Only slots 0 to 9 are blanked; later slots stay null until a fetch fills them.
		for(int i=0;i<10;i++)
		{
			intertime[i]="";
			source[i]="";
			content[i]="";
			title[i]="";
			summary[i]="";
			id[i]="";
			
			intertime1[i]="";
			source1[i]="";
			content1[i]="";
			title1[i]="";
			summary1[i]="";
			id1[i]="";
		}
	}

	public void setList1(){
		//生成动态数组，并且转入数据
		clear();
		// Rebuilds the list from slot 0, reading the first num browse entries, which is all one
		// page holds after a page-1 fetch.
		for(int i=0;i<num;i++)
		{
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ItemTitle", title[i]);
			map.put("ItemSummary", summary[i]);  
			map.put("ItemTime", intertime[i]);  
			listItem.add(map);
		}
		//生成适配器的Item和动态数组对应的元素
		listItemAdapter = new NoticeListAdapter(this, listItem,// 数据源
				R.layout.list_item2,// listItem的XML实现
				// 动态数组中与各TextView对应的子项
				new String[] { "ItemTitle", "ItemSummary", "ItemTime" },
				// list_item的XML文件里面的三个TextView ID
				new int[] {R.id.title2,R.id.summary2,R.id.titertime2});
		// Fewer than 10 results means this is the last page, so flag is cleared and onLoadMore
		// stops fetching in browse mode.
		if(num<10)
		{
			mListView.Gone();
			flag = false;
		}else{
			mListView.Visible();
		}
	}
	
	public void setList2(){
		//生成动态数组，并且转入数据
		clear();
		// Same as setList1, but reads the search arrays and clears flag1 on a short page.
		for(int i=0;i<num;i++)
		{
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ItemTitle", title1[i]);
			map.put("ItemSummary", summary1[i]);  
			map.put("ItemTime", intertime1[i]);  
			listItem.add(map);
		}
		//生成适配器的Item和动态数组对应的元素
		listItemAdapter = new NoticeListAdapter(this, listItem,// 数据源
				R.layout.list_item2,// listItem的XML实现
				// 动态数组中与各TextView对应的子项
				new String[] { "ItemTitle", "ItemSummary", "ItemTime" },
				// list_item的XML文件里面的三个TextView ID
				new int[] {R.id.title2,R.id.summary2,R.id.titertime2});
		if(num<10)
		{
			mListView.Gone();
			flag1 = false;
		}else{
			mListView.Visible();
		}
	}
	
	public void onResume() {
		super.onResume();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
				// Positions 0 and 1 are not data rows, so data row k is at position k+2; for
				// example, tapping position 2 opens array slot 0.
				if (position>1) {
					// browseMode_flag is true while the list shows getNotice results and false
					// after a search. It picks which array set is read.
					if(browseMode_flag){
						Intent intent=new Intent();  
						intent.setClass(getParent().getParent(),noticeInformation.class);  
						// The array set is picked by mode, so a click after a search opens the
						// search result at that slot, not the browse entry.
						bundle.putString("intertime", intertime[position-2]);
						bundle.putString("source", source[position-2]);
						bundle.putString("content", content[position-2]);
						bundle.putString("title",title[position-2]);
						bundle.putString("summary", summary[position-2]);
						bundle.putString("id", id[position-2]);
						// When the notice's title is in the push table, opening it deletes that
						// row, so its push mark goes away the next time the list is drawn.
						if(getPushcontent(title[position-2])){
								delete_pushcontent(title[position-2]);
						}
						intent.putExtras(bundle);  
						startActivity(intent);  
						getParent().getParent().overridePendingTransition(
								R.anim.in_from_right, R.anim.out_to_left);}
					else{
						Intent intent1=new Intent();  
						intent1.setClass(getParent().getParent(),noticeInformation.class);  
						bundle.putString("intertime", intertime1[position-2]);
						bundle.putString("source", source1[position-2]);
						bundle.putString("content", content1[position-2]);
						bundle.putString("title",title1[position-2]);
						bundle.putString("summary", summary1[position-2]);
						bundle.putString("id", id1[position-2]);
						if(getPushcontent(title1[position-2])){
								delete_pushcontent(title1[position-2]);
						}
						intent1.putExtras(bundle);  
						startActivity(intent1);  
						getParent().getParent().overridePendingTransition(
								R.anim.in_from_right, R.anim.out_to_left);
					}}
			}
		});
		get("textsize_setting");
		// The text size setting is reloaded first, so the adapter's redraw uses a size changed
		// while this screen was in the background.
		if(listItemAdapter!=null){
			listItemAdapter.notifyDataSetChanged();	
		}
		if(listItemAdapter1!=null){
			listItemAdapter1.notifyDataSetChanged();	
		}
	}
	
	public void get(String name)
	{
		// Looks up one row of sizeTable by name and copies its name and content columns into the
		// fields that setSize reads.
		sizedb = openOrCreateDatabase("SizeDataBase.db", MODE_PRIVATE, null);
		Cursor cur = sizedb.query("sizeTable", new String[]{"_id","name","content"}, "name=?", new String[]{name},null,null,null );
		if(cur!=null)
		{
			// When no row matches, sql_name and sql_content keep whatever values they had before.
			if (cur.moveToFirst()) {
				sql_name = cur.getString(1);
				sql_content = cur.getString(2);
			}
			cur.close();
		}
		sizedb.close();
	}
	
	public void delete_pushcontent(String name){
		pushdb = openOrCreateDatabase("PushDataBase.db", MODE_PRIVATE, null);
		// Deletes every pushTable row whose name equals the given title.
		pushdb.delete("pushTable","name=?",  new String[] { name });
		pushdb.close();
	}
	
	/**
	 * Returns true only when pushTable has a row named title and its name column is non-null; the
	 * local sql_name and flag hide the fields with the same names.
	 */
	public boolean getPushcontent(String title){
		pushdb = openOrCreateDatabase("PushDataBase.db", MODE_PRIVATE, null);
		String sql_name=null,sql_content=null;
		boolean flag = false;
		Cursor cur = pushdb.query("pushTable", new String[]{"_id","name","content"}, "name=?", new String[]{title},null,null,null);
		if(cur!=null){
			if(cur.moveToFirst()){
				sql_name = cur.getString(1);
				sql_content = cur.getString(2);                  
			}
			cur.close();
			pushdb.close();
			Log.i("devlog9",sql_name+sql_content);
			if(sql_name!=null){flag=true;}
		}else{
			pushdb.close();
		}
		return flag;
	}
	
	/**
	 * Blocking SOAP call, so it must run off the UI thread; it stores the reply in object and num
	 * and writes entries into the browse arrays at the slots of the current pageNumber field.
	 */
	public void getNotice(String time,String updown,int number)
	{
		String namespace = "http://xfire.firm.service.example";
		String methodname = "getNotice";
		String url = ZenrovelApplication.serverUrl;
		String soapAction = "http://xfire.firm.service.example/getNotice";
		
		SoapObject soapobject = new SoapObject(namespace,methodname);
		
		soapobject.addProperty("in0", time);
		soapobject.addProperty("in1", updown);
		soapobject.addProperty("in2", number);
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11); // 用于序列化和反序列化
		envelope.bodyOut = soapobject;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(soapobject);
	    HttpTransportSE transport = new HttpTransportSE(url);
		try {   
			transport.call(soapAction, envelope);
			// The reply's string form is parsed as JSON below; any exception from the call is
			// turned into the marker "error".
			object = envelope.getResponse();
		  } catch (Exception e) {
		   e.printStackTrace();
		   object = "error";
		  }
		// null, "[]" and "error" each set num to 0, which tells callers that nothing was added.
		if(object==null){
		   num = 0;
		  }else{
			  if(object.toString().equals("[]")){
			   num = 0;
			  }else{
				  if(object.toString().equals("error")){
				   num = 0; 
				  }else{
					  String out = object.toString();
					  Log.i("devlog",out+"");
					  try {   
						   array = new JSONArray(out);
						   num = array.length();
						   for(int i=0;i<num;i++)
						   {
							   JSONObject json = array.getJSONObject(i);
							   // The slot is (pageNumber-1)*number+i; for example, page 2 with
							   // number 10 writes entries 0 to 9 to slots 10 to 19.
							   intertime[((pageNumber-1)*number+i)] = json.getString("news_intertime");
							   source[((pageNumber-1)*number+i)] = json.getString("news_source");
							   content[((pageNumber-1)*number+i)] = json.getString("news_content");
							   title[((pageNumber-1)*number+i)] = json.getString("news_title");
							   summary[((pageNumber-1)*number+i)] = json.getString("news_summary");
							   id[((pageNumber-1)*number+i)] = json.getString("news_id");
						   }
						  } catch (JSONException e) {       
						   // When the reply text is not a JSON array, num keeps its previous value
						   // and no slots are written.
						   e.printStackTrace();   
						  }   
					  }
				  }           
			  }
	}
	public void clear(){
		listItem.clear();
	}
	/**
	 * Reloads page 1 in whichever mode is active, replacing the list; it does not call Gone or
	 * Visible itself, since setList1 and setList2 decide that.
	 */
	public void onRefresh() {
		Log.i("devlog0", "ffff");
		if(fresh_onice){
			fresh_onice = false;
		new AsyncTask<Void, Void, Void>() {
			protected Void doInBackground(Void... params) {
				// Page counters and more-pages flags are reset before the fetch, because getNotice
				// reads pageNumber to choose slots 0 to 9.
				pageNumber = 1;
				pageNumber1 = 1;
				flag = true;
				flag1 = true;
				if(browseMode_flag)
					getNotice("", "down", 10);
				else
					searchNotice(noticeEditText.getText().toString(),1,10,"0");
				return null;
			}
			protected void onPostExecute(Void result) {
				if(browseMode_flag)
					if(object==null)
					{
						Toast.makeText(getApplicationContext(), "服务器有问题！", Toast.LENGTH_LONG).show();
						setList1();
					}else
					if(object.toString().equals("[]"))
					{
						Toast.makeText(getApplicationContext(), "没有通知！", Toast.LENGTH_LONG).show();
						setList1();
					}else
					if(object.toString().equals("error"))
					{
						Toast.makeText(getApplicationContext(), "网络异常！", Toast.LENGTH_LONG).show();
						setList1();
					}else{
						setList1();
					}
				else
					if(object==null)
					{
						Toast.makeText(getApplicationContext(), "服务器有问题！", Toast.LENGTH_LONG).show();
						setList2();
					}else
					if(object.toString().equals("[]"))
					{
						Toast.makeText(getApplicationContext(), "没有通知！", Toast.LENGTH_LONG).show();
						setList2();
					}else
					if(object.toString().equals("error"))
					{
						Toast.makeText(getApplicationContext(), "网络异常！", Toast.LENGTH_LONG).show();
						setList2();
					}else{
						setList2();
					}
				// The rebuilt adapter is attached here, and then onLoad closes the pull-to-refresh
				// header.
				mListView.setAdapter(listItemAdapter);
				onLoad();
				// Cleared only after the list is updated, so a second pull during the fetch starts
				// no overlapping task.
				fresh_onice = true;
			}
		}.execute(null, null, null);
		}
	}

	/**
	 * Appends the next page to the current list without rebuilding the adapter; nothing is fetched
	 * once flag or flag1 is false.
	 */
	public void onLoadMore() {
		Log.i("devlog0","eeee");
		if(loadmore_onice){
			loadmore_onice = false;
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				if(browseMode_flag)
				{  if(flag){
					Log.i("devlog","ff");
					// Slot of the last entry on the current page; for example, on page 1 it is
					// slot 9, and its time is sent so the server returns the next 10 older
					// notices, which are written to slots 10 to 19.
					int i = 9 + (pageNumber-1)*10;
					pageNumber++;
					getNotice(intertime[i], "down", 10);}
				}
				else{
					if(flag1){
						Log.i("devlog","ff");
						pageNumber1++;
						// Search paging is done by page number on the server, not by time, so only
						// the counter moves.
						searchNotice(noticeEditText.getText().toString(),pageNumber1,10,"0");}
				}
				return null;
			}

			protected void onPostExecute(Void result) {
				if(browseMode_flag){
					if(flag){
					// Nothing came: the next load asks for this page again.
					if(num==0) pageNumber--;
					if(object==null)
					{
						Toast.makeText(getApplicationContext(), "服务器有问题！", Toast.LENGTH_LONG).show();
					}else
					if(object.toString().equals("[]"))
					{
						Toast.makeText(getApplicationContext(), "没有通知！", Toast.LENGTH_LONG).show();
					}else
					if(object.toString().equals("error"))
					{
						Toast.makeText(getApplicationContext(), "网络异常！", Toast.LENGTH_LONG).show();
					}else{
						// Appends only the rows from the page just fetched, read from slots
						// (pageNumber-1)*10 onward.
						for(int i=0;i<num;i++)
						{
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("ItemTitle", title[i+(pageNumber-1)*10]);
							map.put("ItemSummary", summary[i+(pageNumber-1)*10]);  
							map.put("ItemTime", intertime[i+(pageNumber-1)*10]);  
							listItem.add(map);
						}
						if(num<10)
						{
							mListView.Gone();
							flag = false;	
						}else{
							mListView.Visible();
						}
					}
					}
				}
				else{if(flag1){
					// Undoes the increment when nothing came, as in browse mode.
					if(num==0) pageNumber1--;
					if(object==null)
					{
						Toast.makeText(getApplicationContext(), "服务器有问题！", Toast.LENGTH_LONG).show();
					}else
					if(object.toString().equals("[]"))
					{
						Toast.makeText(getApplicationContext(), "没有通知！", Toast.LENGTH_LONG).show();
					}else
					if(object.toString().equals("error"))
					{
						Toast.makeText(getApplicationContext(), "网络异常！", Toast.LENGTH_LONG).show();
					}else{
						for(int i=0;i<num;i++)
						{
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("ItemTitle", title1[i+(pageNumber1-1)*10]);
							map.put("ItemSummary", summary1[i+(pageNumber1-1)*10]);  
							map.put("ItemTime", intertime1[i+(pageNumber1-1)*10]);  
							listItem.add(map);
						}
						if(num<10)
						{
							mListView.Gone();
							flag1 = false;
						}else{
							mListView.Visible();
						}
						}}
				}
				// listItem was changed in place and the adapter holds that list, so a notify is
				// enough and no new adapter is needed.
				listItemAdapter.notifyDataSetChanged();
				onLoad();
				loadmore_onice = true;
			}
		}.execute(null, null, null);
		}
	}
	
	/**
	 * Stops both the refresh and the load-more indicators and shows the current local time as the
	 * last refresh time.
	 */
	private void onLoad() {  
		  
        String curTime = new Date().toLocaleString();  
        mListView.stopRefresh();  
        mListView.stopLoadMore(); 
        mListView.setRefreshTime(curTime);  
    }
	
	/**
	 * Same flow as getNotice, but it uses its own pageNumber and pageSize parameters and writes to
	 * the search arrays.
	 */
	public void searchNotice(String keywords,int pageNumber,int pageSize,String onlyIsPush)
	{
		String namespace = "http://xfire.firm.service.example";
		String methodname = "searchNotice";
		String url = ZenrovelApplication.serverUrl;
		String soapAction = "http://xfire.firm.service.example/searchNotice";
		
		SoapObject soapobject = new SoapObject(namespace,methodname);
		
		soapobject.addProperty("in0", keywords);
		soapobject.addProperty("in1", pageNumber);
		soapobject.addProperty("in2", pageSize);
		soapobject.addProperty("in3", onlyIsPush);
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11); // 用于序列化和反序列化
		envelope.bodyOut = soapobject;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(soapobject);
	    HttpTransportSE transport = new HttpTransportSE(url);
		try {   
		    transport.call(soapAction, envelope); 
		    object = envelope.getResponse();
		    Log.i("devlog444", "1--" + object);
		  } //调用Web服务  
		  catch (Exception e) {
		   e.printStackTrace();
		   object = "error";
		  }
		if(object==null){
			   num = 0;
			  }else{
				  if(object.toString().equals("[]")){
				   num = 0;
				  }else{
					  if(object.toString().equals("error")){
					   num = 0; 
					  }else{
						  Log.i("trace","trace4");
						  String out = object.toString();
						  Log.i("devlog",out+"");
						  try {   
							   array = new JSONArray(out);
							   num = array.length();
							   for(int i=0;i<num;i++)
							   {
								   JSONObject json = array.getJSONObject(i);
								   // The slot is (pageNumber-1)*pageSize+i with the parameter
								   // values, so page 3 of size 10 fills slots 20 to 29.
								   intertime1[((pageNumber-1)*pageSize+i)] = json.getString("news_intertime");
								   source1[((pageNumber-1)*pageSize+i)] = json.getString("news_source");
								   content1[((pageNumber-1)*pageSize+i)] = json.getString("news_content");
								   title1[((pageNumber-1)*pageSize+i)] = json.getString("news_title");
								   summary1[((pageNumber-1)*pageSize+i)] = json.getString("news_summary");
								   id1[((pageNumber-1)*pageSize+i)] = json.getString("news_id");
							   }
							  } catch (JSONException e) {       
							   e.printStackTrace();   
							  }   
						  }
					  }           
				  }
	}

	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
	    // Back opens a confirmation dialog on the parent activity; only "是" finishes this
	    // activity.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {  
	     AlertDialog.Builder builder = new AlertDialog.Builder(getParent());  
	     builder.setMessage("确定退出吗？")  
	       .setCancelable(false)  
	       .setPositiveButton("是", new DialogInterface.OnClickListener() {  
	        public void onClick(DialogInterface dialog, int id) {  
	         AnotherActivity.this.finish();  
	        }  
	       })  
	       .setNegativeButton("否", new DialogInterface.OnClickListener() {  
	        public void onClick(DialogInterface dialog, int id) {  
	         //不退出，只关闭对话框
	         dialog.cancel();  
	        }  
	       });  
	     AlertDialog alert = builder.create();  
	     alert.show();
	     // Returning true consumes the key, so the default back handling does not run.
	     return true;
	    } 
	    return super.onKeyDown(keyCode, event);  
	}
	
	/**
	 * A SimpleAdapter that binds ItemTitle, ItemSummary and ItemTime to the three TextViews, and
	 * also sets the push mark and text size on every row.
	 */
	class NoticeListAdapter extends SimpleAdapter {
		public NoticeListAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from,
				int[] to) {
			super(context, data, resource, from, to);
		}
		@Override
		public void setViewText(TextView v, String text) {
			super.setViewText(v, text);
		}
		
		/**
		 * Caches a row's views in the view tag, so reused rows skip findViewById.
		 */
		private class Holder {
			TextView title;
			TextView summary;
			TextView titertime;
			ImageView push_flag;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = super.getView(position, convertView, parent);
			try {
				// A holder is attached only to views created just now; a reused view already
				// carries the holder from when it was first created.
				if ( convertView == null) {
					Holder h = new Holder();
					h.title = (TextView) v.findViewById(R.id.title2);
					h.summary = (TextView) v.findViewById(R.id.summary2);
					h.titertime = (TextView) v.findViewById(R.id.titertime2);
					h.push_flag = (ImageView) v.findViewById(R.id.push_flag2);
					v.setTag(h);
				}
				//获取该项的标题
				String name = (String) ((HashMap<String, Object>) getItem(position)).get("ItemTitle");
				// Any exception here, such as from the database lookup or from setSize, is
				// printed, and the row is returned as the superclass built it.
				Holder h = (Holder) v.getTag();
				//判断是否是推送数据库内容
				Log.i("devlog9","1"+name);
				Log.i("devlog9","2"+getPushcontent(name));
				// Opens the push database for every row drawn, and shows the mark only when the
				// row's title is found there.
				if (getPushcontent(name)) {
					h.push_flag.setVisibility(View.VISIBLE);
				} else {
					h.push_flag.setVisibility(View.GONE);
				}

				// Sizes are set on every getView call, because reused rows may still have the
				// sizes from an earlier setting.
				setSize(h);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return v;
		}
		
		public void setSize(Holder h){
			// Maps the stored setting to title, summary and time sizes, for example "middle" gives
			// 14, 13 and 13; any other value leaves the sizes unchanged.
			if(sql_content.equals("huge"))
			{
				Log.i("devlog", "a");
				h.title.setTextSize(20);
				h.summary.setTextSize(19);
				h.titertime.setTextSize(19);
			}else
			if(sql_content.equals("big"))
			{
				Log.i("devlog", "b");
				h.title.setTextSize(17);
				h.summary.setTextSize(16);
				h.titertime.setTextSize(16);
			}else
			if(sql_content.equals("middle"))
			{
				Log.i("devlog", "c");
				h.title.setTextSize(14);
				h.summary.setTextSize(13);
				h.titertime.setTextSize(13);
			}else
			if(sql_content.equals("small"))
			{
				Log.i("devlog", "d");
				h.title.setTextSize(11);
				h.summary.setTextSize(10);
				h.titertime.setTextSize(10);
			}
		}
	}
}
