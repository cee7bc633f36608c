package com.zenrovel.souqi.settings;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrovel.souqi.ZenrovelApplication;
import com.zenrovel.souqi.R;
import com.zenrovel.souqi.noticeInformation;
import com.zenrovel.souqi.policyInformation;
import com.zenrovel.souqi.view.XListView;

import java.util.ArrayList;
import java.util.Date;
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

/**
 * Shows the latest notices or policies in one XListView, switched by two radio tabs, with
 * pull-to-refresh and paged load-more. Each page holds 10 items from the SOAP service.
 */
public class PushContent extends Activity implements XListView.IXListViewListener{
	private RadioGroup  radioGroup;
    private RadioButton notice_button,policy_button;
    private XListView mListView; 
    private ProgressDialog pd,pd1,pd2,pd3;
    private AsyncTask Task,Task1,Task2,Task3;
    private SQLiteDatabase mydb=null,sizedb=null,pushdb=null;
    
    /**
     * Raw response of the most recent search, or the string "error" after a failed call. It is
     * shared by every task, so its value belongs to whichever search finished last.
     */
    private Object object;
    private NoticeAdapter listItemAdapter1;
    private PolicyAdapter listItemAdapter2;
    private JSONArray array;
    /**
     * Number of rows in the most recent response page; it is 0 for an empty, null or failed
     * response.
     */
    private int num;
    /**
     * Notice fields, indexed by an item's absolute position across all loaded pages.
     */
    private String[] intertime=new String[500],source=new String[500],
    		content=new String[500],title=new String[500],summary=new String[500],id=new String[500];
    
    /**
     * Policy fields, indexed the same way as the notice arrays.
     */
    private String[] intertime1=new String[500],source1=new String[500],
            content1=new String[500],title1=new String[500],id1=new String[500];
    
    private String[] prompt1=new String[500],potyname1=new String[500];
    
    /**
     * flag and flag1 say whether more notice or policy pages may still be requested. button_flag
     * picks the tab loaded at start.
     */
    private boolean flag=true,flag1=true,button_flag=true;
    
    private boolean searchMode_flag = true;/* flag  true搜索公告，flag false搜索政策*/
    /**
     * The last page fetched for notices and for policies. Both are 1-based.
     */
    private int pageNumber=1,pageNumber1=1;
    private Bundle bundle1=new Bundle(),bundle2=new Bundle();
    private String sql_name,sql_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pushcontent);
		
		
		radioGroup=(RadioGroup)findViewById(R.id.add_tab_group);
	    notice_button=(RadioButton)findViewById(R.id.main_tab_notice);
	    policy_button=(RadioButton)findViewById(R.id.main_tab_policy);
	    
	    notice_button.setChecked(true);
		
	    Intent intent=this.getIntent();
		String flag_name = intent.getStringExtra("flag");
		
		// A "flag" extra other than "notice" or "policy" keeps the notice tab and the notice load.
		if(flag_name.equals("notice"))
		{
			notice_button.setChecked(true);
		    button_flag=true;
			this.searchMode_flag=true;
		}
		if(flag_name.equals("policy"))
		{
			policy_button.setChecked(true);
		    button_flag=false;
			this.searchMode_flag=false;
		}
		mListView = (XListView) findViewById(R.id.xListView_push);
        mListView.setPullLoadEnable(true);
    
        //提供返回键
		findViewById(R.id.pushcontent_back).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.out_to_right,R.anim.in_from_left);
			}
		});
		//make启动后，点击按钮切换
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch(checkedId)
				{
			        case R.id.main_tab_notice://最新公告
			        	// Switching tabs restarts at page 1 and re-enables load-more for that tab.
			        	flag=true;
			        	searchMode_flag=true;
			        	pageNumber=1;
			        	pd=ProgressDialog.show(PushContent.this, null, "加载中…");
				        pd.setCancelable(true);
				        pd.setOnCancelListener(new DialogInterface.OnCancelListener(){ 	
				        	public void onCancel(DialogInterface dialog) {
				        		// Cancelling the dialog cancels the task. The isCancelled check
				        		// below then skips the list and adapter update.
				        		Task.cancel(true); 
					        	Toast.makeText(getApplicationContext(), "您取消了操作！", Toast.LENGTH_SHORT).show(); 		
							}
				        });
				        Task=new AsyncTask<Void,Void,Void>(){
					       	@Override
							protected Void doInBackground(Void... params) {
								searchNotice("",1,10,"1");	return null;
							}
					        @Override
							protected void onPostExecute(Void result) {
								if(!isCancelled())
								{
									if(object==null)
								   {
										pd.dismiss();
										Toast.makeText(getApplicationContext(), "服务器有问题！", Toast.LENGTH_LONG).show();
										setList1(); 
								   }
								   else if(object.toString().equals("[]"))
								   {
									   pd.dismiss();
									   Toast.makeText(getApplicationContext(), "没有通知！", Toast.LENGTH_LONG).show(); 
									   setList1(); 
								   }
								   else if(object.toString().equals("error"))
								   {
									   pd.dismiss();
									   Toast.makeText(getApplicationContext(), "网络异常！", Toast.LENGTH_LONG).show(); 
									   setList1(); 
								   }
								   else
								   {
									   pd.dismiss();
									   setList1();	   
								   }
								   mListView.setAdapter(listItemAdapter1);
								   mListView.setXListViewListener(PushContent.this);
								}   	
							}
						};
						Task.execute(new Void[0]);
					    break;
				    case R.id.main_tab_policy://最新政策
				    	flag1=true;
				    	searchMode_flag=false;
				    	pageNumber1=1;
				    	pd1=ProgressDialog.show(PushContent.this, null, "加载中…");
				        pd1.setCancelable(true);
				        pd1.setOnCancelListener(new DialogInterface.OnCancelListener(){  	
				        	public void onCancel(DialogInterface dialog) {    
				        		Task1.cancel(true); 
					        	Toast.makeText(getApplicationContext(), "您取消了操作！", Toast.LENGTH_SHORT).show(); 		
							}});  
				     
				       Task1=new AsyncTask<Void,Void,Void>(){
								@Override
								protected Void doInBackground(Void... params) {
								searchPolicy("",1,10,"1",null);	return null;
								}
								@Override
								protected void onPostExecute(Void result) {
									if(!isCancelled())
									{
									 if(object==null)
									   {
										pd1.dismiss();
										Toast.makeText(getApplicationContext(), "服务器有问题！", Toast.LENGTH_LONG).show();
										setList2(); 
									   }
									   else if(object.toString().equals("[]"))
									   {
										   pd1.dismiss();
										   Toast.makeText(getApplicationContext(), "没有政策！", Toast.LENGTH_LONG).show(); 
										   setList2(); 
									   }
									   else if(object.toString().equals("error"))
									   {
										   pd1.dismiss();
										   Toast.makeText(getApplicationContext(), "网络异常！", Toast.LENGTH_LONG).show(); 
										   setList2(); 
									   }
									   else
									   {
										    pd1.dismiss();
											setList2();        						   
									   }
										mListView.setAdapter(listItemAdapter2);
										mListView.setXListViewListener(PushContent.this);
									  }
								}	
								};
							Task1.execute(new Void[0]);
				    	break;
				    default:
				    	break;
				}
			}
		});	 
		
		if(button_flag==true)
		{
			pd2=ProgressDialog.show(this, null, "加载中…");
	        pd2.setCancelable(true);
	        pd2.setOnCancelListener(new DialogInterface.OnCancelListener(){	
	 			@Override
				public void onCancel(DialogInterface dialog) {
					Task2.cancel(true);
					Toast.makeText(getApplicationContext(), "您取消了操作！", Toast.LENGTH_SHORT).show();
				}});  
	     
		       Task2=new AsyncTask<Void,Void,Void>(){
						@Override
						protected Void doInBackground(Void... params) {
						searchNotice("",1,10,"1");	return null;
						}
						@Override
						protected void onPostExecute(Void result) {
							if(!isCancelled())
							{
							 if(object==null)
							   {
								pd2.dismiss();
								Toast.makeText(getApplicationContext(), "服务器有问题！", Toast.LENGTH_LONG).show();
								setList1(); 
							   }
							   else if(object.toString().equals("[]"))
							   {
								   pd2.dismiss();
								   Toast.makeText(getApplicationContext(), "没有通知！", Toast.LENGTH_LONG).show(); 
								   setList1(); 
							   }
							   else if(object.toString().equals("error"))
							   {
								   pd2.dismiss();
								   Toast.makeText(getApplicationContext(), "网络异常！", Toast.LENGTH_LONG).show(); 
								   setList1(); 
							   }
							   else
							   {
								    pd2.dismiss();
									setList1();        						   
							   }
								mListView.setAdapter(listItemAdapter1);
								mListView.setXListViewListener(PushContent.this);
							  }
						}	
						};
					Task2.execute(new Void[0]);
		}
		else {
			pd3=ProgressDialog.show(this, null, "加载中…");
	        pd3.setCancelable(true);
	        pd3.setOnCancelListener(new DialogInterface.OnCancelListener(){	
	 			@Override
				public void onCancel(DialogInterface dialog) {
					Task3.cancel(true);
					Toast.makeText(getApplicationContext(), "您取消了操作！", Toast.LENGTH_SHORT).show();   		
				}});  
	     
		       Task3=new AsyncTask<Void,Void,Void>(){
						@Override
						protected Void doInBackground(Void... params) {
						searchPolicy("",1,10,"1",null);	return null;
						}
						@Override
						protected void onPostExecute(Void result) {
							if(!isCancelled())
							{
							 if(object==null)
							   {
								pd3.dismiss();
								Toast.makeText(getApplicationContext(), "服务器有问题！", Toast.LENGTH_LONG).show();
								setList2(); 
							   }
							   else if(object.toString().equals("[]"))
							   {
								   pd3.dismiss();
								   Toast.makeText(getApplicationContext(), "没有政策！", Toast.LENGTH_LONG).show(); 
								   setList2(); 
							   }
							   else if(object.toString().equals("error"))
							   {
								   pd3.dismiss();
								   Toast.makeText(getApplicationContext(), "网络异常！", Toast.LENGTH_LONG).show(); 
								   setList2(); 
							   }
							   else
							   {
								    pd3.dismiss();
									setList2();        						   
							   }
								mListView.setAdapter(listItemAdapter2);
								mListView.setXListViewListener(PushContent.this);
							  }
						}	
						};
					Task3.execute(new Void[0]);
		}	
	}
   
	@Override
	public void onResume()
	{
		super.onResume();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
				
				// Data row i is shown at list position i+1, and position 0 is never treated as an
				// item, so every array read below uses position-1.
				if(position>0)
				{
					if(searchMode_flag)
					{
						Intent intent=new Intent(PushContent.this,noticeInformation.class);
						bundle1.putString("intertime",intertime[position-1]);
						bundle1.putString("source", source[position-1]);
						bundle1.putString("content", content[position-1]);
						bundle1.putString("title", title[position-1]);
						bundle1.putString("summary", summary[position-1]);
						bundle1.putString("id", id[position-1]);
						// Opening an item removes its pushTable row. On the next getView, after
						// onResume refreshes the adapters, its push_flag marker is hidden.
						if(getPushcontent(title[position-1])==true)
							delete_pushcontent(title[position-1]);
						intent.putExtras(bundle1);
					    startActivity(intent);
						overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);	    
					}
					else
					{
						Intent intent=new Intent(PushContent.this,policyInformation.class);
						bundle2.putString("intertime",intertime1[position-1]);
						bundle2.putString("source", source1[position-1]);
						bundle2.putString("content", content1[position-1]);
						bundle2.putString("title", title1[position-1]);
						bundle2.putString("summary", prompt1[position-1]);
						bundle2.putString("id", id1[position-1]);
						bundle2.putString("potyname",potyname1[position-1]);
						if(getPushcontent(title1[position-1])==true)
							delete_pushcontent(title1[position-1]);
						intent.putExtras(bundle2);
						startActivity(intent);
						overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);	
					}
				}
			}} );
		
		get("textsize_setting");
		if(listItemAdapter1 != null)
		listItemAdapter1.notifyDataSetChanged();
		if(listItemAdapter2 != null)
		listItemAdapter2.notifyDataSetChanged();
		
	}
	
	public void delete_pushcontent(String title)
	{
		pushdb=openOrCreateDatabase("PushDataBase.db",Context.MODE_PRIVATE,null);
	    String where = "name=?";
		String[] whereValue ={title};	
		pushdb.delete("pushTable", where, whereValue); //参考database的delete方法使用规则
		pushdb.close();
	}
	
	/**
	 * Returns true when pushTable holds a row named title. Only the first matching row is read.
	 */
	public boolean getPushcontent(String title)
	{
	   pushdb=openOrCreateDatabase("PushDataBase.db",
			                     Context.MODE_PRIVATE,null);
		  
	   String Columns[] = new String[] { "_id", "name", "content" }; //可以理解为表格的标题
	   String push_name=null,push_content=null;
	   String selection = "name=?"; // 查询条件，理解为SQL语句中的where
	   String[] selectionArgs = { title }; //查询条件的具体值
		
	   Cursor mCursor = pushdb.query("pushTable",Columns,selection,selectionArgs,null,null,null);// 执行查询，返回一个cursor
	   boolean flag=false;
	   if (null != mCursor)
	   {
			if (mCursor.moveToFirst())
			{
				push_name= mCursor.getString(1); //取具体的值
		        push_content= mCursor.getString(2);
			}
				mCursor.close();
				pushdb.close();
				Log.i("devlog9", push_name + push_content);
				
				if(push_name!=null)
					flag=true;
		   }
	     	
	   return flag; 
   }
	
	/**
	 * This matches on the content column, not name, and returns how many rows match.
	 */
	public int getPushcontentCount(String title)
	{
		pushdb=openOrCreateDatabase("PushDataBase.db",
                Context.MODE_PRIVATE,null);		  
		String Columns[] = new String[] { "_id", "name", "content" }; //可以理解为表格的标题
		String selection = "content=?"; // 查询条件，理解为SQL语句中的where
		String[] selectionArgs = { title }; //查询条件的具体值
		Cursor mCursor = pushdb.query("pushTable",Columns,selection,selectionArgs,null,null,null);
		int count=mCursor.getCount();	
		mCursor.close();
		pushdb.close();
		return count;
	}
	
    /**
     * Loads the row named name from sizeTable into sql_name and sql_content. When no row matches,
     * both keep their previous values.
     */
    public void get(String name)   //get功能
    {
   		sizedb=openOrCreateDatabase("SizeDataBase.db",
   				Context.MODE_PRIVATE,null);
   		  
   		String Columns[] = new String[] { "_id", "name", "content" }; //可以理解为表格的标题
   		String selection = "name=?"; // 查询条件，理解为SQL语句中的where
   		String[] selectionArgs = { name }; //查询条件的具体值
   		
   		Cursor mCursor = sizedb.query("sizeTable",Columns,selection,selectionArgs,
   				null,null,null);
   		   	 
   	    if (null != mCursor)
   		{
   			if (mCursor.moveToFirst())
   			{
   				sql_name= mCursor.getString(1); //取具体的值
   				sql_content= mCursor.getString(2);
   			}
   			mCursor.close();
      }
   	    sizedb.close();
    }  
    
    /**
     * Removes every firstTable row whose name equals name.
     */
    public void delete(String name)  //delete功能
    {
 		   mydb=openOrCreateDatabase("FirstDataBase.db",
				 Context.MODE_PRIVATE,null);
		   
		    String where = "name=?";    
		    String[] whereValue ={name};
		    
		    mydb.delete("firstTable", where, whereValue); //参考database的delete方法使用规则
		    mydb.close();
	} 
    
    public void clear()
    {
    	listItem.clear();
    }
    
    final ArrayList<HashMap<String,Object>> listItem=
    		new ArrayList<HashMap<String,Object>>();
	   
	/**
	 * This rebuilds the list from indices 0 to num-1 only, which is page 1. It is called only
	 * after a page-1 fetch, and it replaces the adapter while reusing the same listItem list.
	 */
	public void setList1()
	{
		clear();
		for(int i=0;i<num;i++)
	    {
		   HashMap<String,Object> map=new HashMap<String,Object>(); 
		   map.put("ItemTitle",title[i]);
		   map.put("ItemSummary",summary[i]);
		   map.put("ItemTime",intertime[i]);
		   listItem.add(map);
	    }
		 listItemAdapter1=new NoticeAdapter(this,listItem,R.layout.list_item2,
				   new String[]{"ItemTitle","ItemSummary","ItemTime"},
                   new int[]{R.id.title2,R.id.summary2,R.id.titertime2}
		     );
	     // Fewer than 10 rows means this was the last page. Clearing flag stops onLoadMore from
	     // asking for more pages until a refresh or tab switch sets it back to true.
	     if(num<10)
			{
				mListView.Gone();
				flag=false;
			}	
			else mListView.Visible();
	}	
	
	/**
	 * This is the policy version of setList1. It adds the type name to each row and uses the
	 * policy layout.
	 */
	public void setList2()
	{
		clear();
		for(int i=0;i<num;i++)
		 {
		   HashMap<String,Object> map=new HashMap<String,Object>(); 
		   map.put("ItemTitle",title1[i]);
		   map.put("ItemSummary",prompt1[i]);
		   map.put("ItemTime",intertime1[i]);
		   map.put("ItemPotyname",potyname1[i]);
		   listItem.add(map);
		 }
		 listItemAdapter2=new PolicyAdapter(this,listItem,R.layout.list_item1,
				   new String[]{"ItemTitle","ItemSummary","ItemTime","ItemPotyname"},
                   new int[]{R.id.title,R.id.summary,R.id.titertime,R.id.potyname}
		     );
		 if(num<10)
			{
				mListView.Gone();
				flag1=false;
			}	
			else mListView.Visible();
	}  
	
	/**
	 * The request properties in0 to in3 are keyword, page number (1-based), page size and isPush,
	 * sent as a SOAP 1.1 call. The fields of each result go into the notice arrays.
	 */
	public void searchNotice(String keyword,int pageNumber,int count,String isPush)
	{
		String NAMESPACE="http://xfire.service.example";
		String METHOD_NAME="searchNotice";
		String URL = ZenrovelApplication.serverUrl;
		String SOAP_ACTION="http://xfire.service.example/searchNotice";
		SoapObject obj=new SoapObject(NAMESPACE,METHOD_NAME);
		obj.addProperty("in0",keyword);
		obj.addProperty("in1",pageNumber);
		obj.addProperty("in2",count);
		obj.addProperty("in3",isPush);	
		 
		SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.bodyOut=obj;
		envelope.dotNet=true;
		envelope.setOutputSoapObject(obj);
		HttpTransportSE ht=new HttpTransportSE(URL);
		try
		{
			ht.call(SOAP_ACTION, envelope);
			object = envelope.getResponse(); 	
		}catch (Exception e) 
			{
				e.printStackTrace();
				object = "error";
			}
	 
	      // A null response, an empty JSON array "[]" and a thrown exception all leave num at 0,
	      // so callers build an empty list. The "error" string is the marker set by the catch
	      // block above, and callers compare against it to show a network toast.
	      if(object==null)
		    num=0;
		  else if(object.toString().equals("[]"))
		    num=0;
		  else if(object.toString().equals("error"))
		    num=0;
		  else
		  {
			  String result=object.toString();
			Log.i("devlog", ""+result);
			  try 
			  {
				array=new JSONArray(result);
				// num is the row count of this page only, not the total across pages. Callers use
				// it both to append rows and to detect the last page.
				num=array.length();
				for(int i=0;i<num;i++)
				{
					 JSONObject jsonObject=array.getJSONObject(i);	
					 // Page p with page size count lands at absolute index (p-1)*count + i. For
					 // example, page 3 at count 10 fills indices 20 to 29, so all fetched pages
					 // sit side by side. The 500-slot arrays hold up to 50 pages of 10.
					 intertime[(pageNumber-1)*count + i]=jsonObject.getString("news_intertime");
					 source[(pageNumber-1)*count + i]=jsonObject.getString("news_source");
					 content[(pageNumber-1)*count + i]=jsonObject.getString("news_content");
					 title[(pageNumber-1)*count + i]=jsonObject.getString("news_title");
					 summary[(pageNumber-1)*count + i]=jsonObject.getString("news_summary");
					 id[(pageNumber-1)*count + i]=jsonObject.getString("news_id");
				}//for循环结束
			  } catch (JSONException e) 
			      {
				   e.printStackTrace();
	              }
   	  } 
		
	}
   	
	/**
	 * Same call pattern as searchNotice, with poitid sent as in4. The results fill the policy
	 * arrays.
	 */
	public void searchPolicy(String keyword,int pageNumber,int count,String isPush,String poitid)
    {
		String NAMESPACE="http://xfire.service.example";
		String METHOD_NAME="searchPolicy";
		String URL = ZenrovelApplication.serverUrl;
		String SOAP_ACTION="http://xfire.service.example/searchPolicy";
		SoapObject obj=new SoapObject(NAMESPACE,METHOD_NAME);
		obj.addProperty("in0",keyword);
		obj.addProperty("in1",pageNumber);
		obj.addProperty("in2",count);
		obj.addProperty("in3",isPush);
		obj.addProperty("in4",poitid);	
		 
		SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.bodyOut=obj;
		envelope.dotNet=true;
		envelope.setOutputSoapObject(obj);
		HttpTransportSE ht=new HttpTransportSE(URL);
		try
		{
			ht.call(SOAP_ACTION, envelope);
			object = envelope.getResponse(); 	
		}catch (Exception e) 
			{
				e.printStackTrace();
				object = "error";
			}
	 
	      if(object==null)
		     num=0;
		  else if(object.toString().equals("[]"))
		    num=0;
		  else if(object.toString().equals("error"))
		    num=0;
		  
		  else
		  {
			  String result=object.toString();
			  Log.i("devlog", ""+result);
			  try 
			  {
				array=new JSONArray(result);
				num=array.length();
				for(int i=0;i<num;i++)
				{
					 JSONObject jsonObject=array.getJSONObject(i);	
					 intertime1[(pageNumber-1)*count + i]=jsonObject.getString("poli_intertime");
					 source1[(pageNumber-1)*count + i]=jsonObject.getString("poli_poli_source");
					 content1[(pageNumber-1)*count + i]=jsonObject.getString("poli_content");
					 title1[(pageNumber-1)*count + i]=jsonObject.getString("poli_title");
					 prompt1[(pageNumber-1)*count + i]=jsonObject.getString("poli_prompt");
					 id1[(pageNumber-1)*count + i]=jsonObject.getString("poli_id");	 
					 potyname1[(pageNumber-1)*count + i]=jsonObject.getString("poty_name");
				} //for循环结束
			  } catch (JSONException e) {
					e.printStackTrace();
		      }
      }
   }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Back leaves with the same slide animation as the on-screen back button.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	finish();
	    	overridePendingTransition(R.anim.out_to_right,R.anim.in_from_left);
	        return true;
	      }
	return super.onKeyDown(keyCode, event);
	  }
    
    //listview定义下拉刷新和加载刷新**************************************************************************
	private void onLoad() {
		String currentDate = new Date().toLocaleString() ;
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(currentDate);
	}
	
	private boolean fresh_onice=true;
	@Override
	public void onRefresh() 
	{
	    // fresh_onice blocks a second refresh while one is in flight. It is reset only at the end
	    // of onPostExecute.
	    if (fresh_onice == true) {
			fresh_onice=false;
			new AsyncTask<Void,Void,Void>(){
				
				@Override
				protected Void doInBackground(Void... params) {
					if(searchMode_flag)
					{
						flag=true;
						// Refresh always goes back to page 1 and turns load-more back on for the
						// current tab.
						pageNumber=1;
						searchNotice("",1,10,"1");
					}
					else
					{
						flag1=true;
						pageNumber1=1;
						searchPolicy("",1,10,"1",null);	
					}
					return null;
				}
				@Override
				protected void onPostExecute(Void result) {
					if(searchMode_flag)
					{
						if(object==null)
						   {
							   Toast.makeText(getApplicationContext(), "服务器有问题！", Toast.LENGTH_LONG).show(); 
							   setList1();
						   }
						   else if(object.toString().equals("[]"))
						   {
							   Toast.makeText(getApplicationContext(), "没有通知！", Toast.LENGTH_LONG).show(); 
							   setList1(); 
						   }
						   else if(object.toString().equals("error"))
						   {
							   Toast.makeText(getApplicationContext(), "网络异常！", Toast.LENGTH_LONG).show(); 
							   setList1(); 
						   }
						   else
						   {
							    setList1();
						   }
						   mListView.setAdapter(listItemAdapter1);
					}
					else
					{
						if(object==null)
						   {
							   Toast.makeText(getApplicationContext(), "服务器有问题！", Toast.LENGTH_LONG).show(); 
							   setList2();
						   }
						   else if(object.toString().equals("[]"))
						   {
							   Toast.makeText(getApplicationContext(), "没有政策！", Toast.LENGTH_LONG).show(); 
							   setList2(); 
						   }
						   else if(object.toString().equals("error"))
						   {
							   Toast.makeText(getApplicationContext(), "网络异常！", Toast.LENGTH_LONG).show(); 
							   setList2(); 
						   }
						   else
						   {
							    setList2();
						   }
						   mListView.setAdapter(listItemAdapter2);
					}
					       onLoad();
						   fresh_onice=true;
		    }}.execute(); }
	}
	   
	private boolean loadmore_onice=true;   
	@Override
	public void onLoadMore() 
	{
		// loadmore_onice stops overlapping page requests, so pageNumber is advanced only once per
		// completed load.
		if(loadmore_onice ==true) {
		loadmore_onice=false;
		new AsyncTask<Void,Void,Void>(){
			@Override
			protected Void doInBackground(Void... params) {
				if(searchMode_flag)
				{
					// When flag is false the last page was already reached, so no request is sent.
					// onPostExecute checks the same flag and appends nothing.
					if(flag==true)
					{
						Log.i("devlog","ff");
						pageNumber=pageNumber+1;
						searchNotice("",pageNumber,10,"1");
					}
				}
				else 
				{
					if(flag1==true)
					{
						Log.i("devlog","ff");
						pageNumber1=pageNumber1+1;
						searchPolicy("",pageNumber1,10,"1",null);
					}
				}
					return null;
				}
				@Override
				protected void onPostExecute(Void result) {
					
				if(searchMode_flag)
				{
					if(flag==true)
						{
						// Nothing came: the next load asks for this page again.
						if(num==0) pageNumber--;
						if(object==null)
						{
							Toast.makeText(getApplicationContext(), "服务器有问题！", Toast.LENGTH_LONG).show(); 
						}
						else if(object.toString().equals("[]"))
						{
							Toast.makeText(getApplicationContext(), "没有通知！", Toast.LENGTH_LONG).show(); 
							// An empty page ends the list as a short page does.
							mListView.Gone();
							flag=false;
						}
						else if(object.toString().equals("error"))
						    {
						  		Toast.makeText(getApplicationContext(), "网络异常！", Toast.LENGTH_LONG).show(); 
						    }	
						else 
							{
								for(int i=0;i<num;i++)
								    {
									   HashMap<String,Object> map=new HashMap<String,Object>();
									   // This index must use the same page size, 10, that
									   // searchNotice was called with. Otherwise it reads slots
									   // other than the ones just written; page 2 reads indices 10
									   // to 19.
									   map.put("ItemTitle",title[(pageNumber-1)*10 + i]);
									   map.put("ItemSummary",summary[(pageNumber-1)*10 + i]);
									   map.put("ItemTime",intertime[(pageNumber-1)*10 + i]);
									   listItem.add(map);
								    }
								if(num<10)
									{
									    mListView.Gone();
									    flag=false;
									}	
								else 
									mListView.Visible();
								// The new maps go into listItem, the same list the current adapter
								// was built on, so notifying the adapter is enough to show them.
								listItemAdapter1.notifyDataSetChanged(); 	
						     }
					     }	
				}
				else
				{
					if(flag1==true)
						{
						if(num==0) pageNumber1--;
						if(object==null)
						{
							Toast.makeText(getApplicationContext(), "服务器有问题！", Toast.LENGTH_LONG).show(); 
						}
						else if(object.toString().equals("[]"))
						{
							Toast.makeText(getApplicationContext(), "没有政策！", Toast.LENGTH_LONG).show(); 
							mListView.Gone();
							flag1=false;
						}
						else if(object.toString().equals("error"))
						    {
						  		Toast.makeText(getApplicationContext(), "网络异常！", Toast.LENGTH_LONG).show(); 
						    }	
						else 
							{
								for(int i=0;i<num;i++)
								    {
									   HashMap<String,Object> map=new HashMap<String,Object>();
									   // This uses the same 10-per-page index as searchPolicy, so
									   // page 2 reads indices 10 to 19 of the policy arrays.
									   map.put("ItemTitle",title1[(pageNumber1-1)*10 + i]);
									   map.put("ItemSummary",prompt1[(pageNumber1-1)*10 + i]);
									   map.put("ItemTime",intertime1[(pageNumber1-1)*10 + i]);
									   map.put("ItemPotyname", potyname1[(pageNumber1-1)*10 + i]);
									   listItem.add(map);
								    }
								if(num<10)
									{
									    mListView.Gone();
									    flag1=false;
									}	
								else 
									mListView.Visible();
								listItemAdapter2.notifyDataSetChanged(); 	
						     }
					     }	
				}
					    onLoad();
						loadmore_onice=true;
			    }}.execute();
		 }
	}

	class NoticeAdapter extends SimpleAdapter
	{
		public NoticeAdapter(Context context,List<? extends Map<String, ?>> data,int resource, String[] from, int[] to)
		{
			super(context,data,resource,from,to);
			
		}
	
		@Override
		public void setViewText(TextView v, String text) {
			super.setViewText(v, text);
		}
		
		@Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        View v = super.getView(position, convertView, parent);
	        try {
	            Holder h = null;
	            // A holder is built only for a fresh view. Recycled views keep the holder in their
	            // tag from the first inflation.
	            if (convertView == null) 
	            {
	            	h = new Holder();
	                h.title2=(TextView)v.findViewById(R.id.title2);
	                h.summary2=(TextView)v.findViewById(R.id.summary2);
	                h.titertime2=(TextView)v.findViewById(R.id.titertime2);
	            	h.push_flag = (ImageView) v.findViewById(R.id.push_flag2);	         
	            	v.setTag(h);
	            } 	            
	            @SuppressWarnings("unchecked")
	            HashMap<String, Object> map = (HashMap<String, Object>) getItem(position);
	            String title = (String) map.get("ItemTitle");
	            h = (Holder) v.getTag();	            
	            // The marker shows only when pushTable has a row whose name equals this item's
	            // title, so matching is by title text, not by id.
	            if (getPushcontent(title)) 
	            { //收到消息
	            	h.push_flag.setVisibility(View.VISIBLE);
	            } else {
	            h.push_flag.setVisibility(View.GONE);
	            }
	            
	            setSize(h);         
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	        return v;
	    }
	    
		/**
		 * Each size name maps the title to one point above the summary and the time. For example,
		 * "big" gives 17, 16 and 16. Any other value leaves the layout sizes unchanged.
		 */
		public void setSize(Holder h)   //Size功能
    	{
    			if(sql_content.equals("huge"))
    			{
    				Log.i("devlog","a");
    				h.title2.setTextSize(20);
    				h.summary2.setTextSize(19);
    				h.titertime2.setTextSize(19);
    			}
    			else if(sql_content.equals("big"))
    			{
    				Log.i("devlog","b");
    				h.title2.setTextSize(17);
    				h.summary2.setTextSize(16);
    				h.titertime2.setTextSize(16);
    			}
    			else if(sql_content.equals("middle"))
    			{
    				Log.i("devlog","c");
    				h.title2.setTextSize(14);
    				h.summary2.setTextSize(13);
    				h.titertime2.setTextSize(13);
    			}
    			else if(sql_content.equals("small"))
    			{
    				Log.i("devlog","d");
    				h.title2.setTextSize(11);
    				h.summary2.setTextSize(10);
    				h.titertime2.setTextSize(10);
    			}
    	}
		
	    private class Holder {
	        TextView title2,summary2,titertime2;
	    	ImageView push_flag;
	    }	    
	}
	
	class PolicyAdapter extends SimpleAdapter
	{
		public PolicyAdapter(Context context,List<? extends Map<String, ?>> data,int resource, String[] from, int[] to)
		{
			super(context,data,resource,from,to);
			
		}
	
		@Override
		public void setViewText(TextView v, String text) {
			super.setViewText(v, text);
		}
		
		@Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        View v = super.getView(position, convertView, parent);
	        try {
	            Holder h = null;
	            if (convertView == null) 
	            {
	            	h = new Holder();
	                h.title=(TextView)v.findViewById(R.id.title);
	                h.summary=(TextView)v.findViewById(R.id.summary);
	                h.titertime=(TextView)v.findViewById(R.id.titertime);
	                h.potyname=(TextView)v.findViewById(R.id.potyname);
	            	h.push_flag = (ImageView) v.findViewById(R.id.push_flag);	         
	            	v.setTag(h);
	            } 	            
	            @SuppressWarnings("unchecked")
	            HashMap<String, Object> map = (HashMap<String, Object>) getItem(position);
	            String title = (String) map.get("ItemTitle");
	            String potyname=(String) map.get("ItemPotyname");
	            Log.i("devlog6",""+title);
	            h = (Holder) v.getTag();	
	            
	            if (getPushcontent(title)) 
	            { //收到消息
	            	h.push_flag.setVisibility(View.VISIBLE);
	            } else {
	            h.push_flag.setVisibility(View.GONE);
	            }
	            
	            // The policy type name is folded into the title in colour. The separate potyname
	            // view is then emptied so the name does not appear twice.
	            String newcontent = "<font color=#eb7d0f>"+"["+potyname+"]"+"</font >"+title;
				Spanned text = Html.fromHtml(newcontent);
				h.potyname.setText("");
				h.title.setText(text);  
	            setSize(h);
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	        return v;
	    }
	    
		public void setTitle(String title,String potyname)
		{
		}
		
		/**
		 * Same mapping as NoticeAdapter, with potyname matching the title size.
		 */
		public void setSize(Holder h)   //Size功能
    	{
    			if(sql_content.equals("huge"))
    			{
    				Log.i("devlog","a");
    				h.title.setTextSize(20);
    				h.summary.setTextSize(19);
    				h.titertime.setTextSize(19);
    				h.potyname.setTextSize(20);
    			}
    			else if(sql_content.equals("big"))
    			{
    				Log.i("devlog","b");
    				h.title.setTextSize(17);
    				h.summary.setTextSize(16);
    				h.titertime.setTextSize(16);
    				h.potyname.setTextSize(17);
    			}
    			else if(sql_content.equals("middle"))
    			{
    				Log.i("devlog","c");
    				h.title.setTextSize(14);
    				h.summary.setTextSize(13);
    				h.titertime.setTextSize(13);
    				h.potyname.setTextSize(14);
    			}
    			else if(sql_content.equals("small"))
    			{
    				Log.i("devlog","d");
    				h.title.setTextSize(11);
    				h.summary.setTextSize(10);
    				h.titertime.setTextSize(10);
    				h.potyname.setTextSize(11);
    			}
    	}
		
	    private class Holder {
	        TextView title,summary,titertime,potyname;
	    	ImageView push_flag;
	    }	    
	}
}
