/*
 * Shows the company search results handed over by SouqiActivity as raw JSON text, and pages
 * further results from a SOAP service. Each result row is stored in nine parallel String arrays,
 * and the list rows are rebuilt from them. Pull-down refresh and pull-up load more each run a
 * background AsyncTask. The task's doInBackground calls searchCompany, which sets the shared
 * fields object, num1 and the array slots, and its onPostExecute then reads them on the UI thread.
 * Text size comes from a local SQLite settings table, read in onResume and applied per row by the
 * adapter.
 */
package com.zenrovel.souqi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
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
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/** 搜索结果界面 
 * Android在UI组件中，与列表相关的组件是ListView、GridView、Spinner
 *     (一)ListView（需要通过适配器指定要显示的数据和被显示的数据显示在屏幕上所使用的布局）
 *     			           更高级的适配器有ArrayAdapter、SimpleAdapter等。
 *     			ArrayAdapter：ArrayAdapter更适合显示简单的文本型列表项；
 *                             适用通过ArrayAdapter显示简单的文本列表。
 *          
 *          SimpleAdapter：  SimpleAdapter适合包含复杂列表项的样式(例如要在列表项中包含
 *                                                多个ImageView和多个TextView)；
 *                                                适用包含复杂列表项样式的文本列表。
 */
public class SearchActivity extends Activity implements XListView.IXListViewListener{
    
	/**
	 * Parallel arrays share one index per result: page n fills slots (n-1)*10 to (n-1)*10+9, so
	 * page 3 lands in slots 20 to 29. A tapped row reads all its detail fields from the same slot.
	 */
	private String[] name=new String[500];
	private String[] address=new String[500];
	private String[] phonenumber=new String[500];
	private String[] vocation=new String[500];
	private String[] postcode=new String[500];
	private String[] introduce=new String[500];
	private String[] posx=new String[500];
	private String[] posy=new String[500];
	private String[] id=new String[500];
	/**
	 * Reused across clicks; each click overwrites all nine keys before the bundle is attached to
	 * the intent.
	 */
	private Bundle bundle=new Bundle();
	private JSONArray array;
	/**
	 * num is the row count of the list shown: the result passed in from SouqiActivity, or the
	 * page 1 that a refresh fetched; num1 is the row count of the latest page fetched.
	 */
	private int num;
	private int num1;
	/**
	 * Last page fetched; load more advances it before fetching and steps it back when the fetch
	 * brings no rows.
	 */
	private int page=1;
	/**
	 * True while further pages may exist; cleared when a page has fewer than 10 rows, and set
	 * again by refresh.
	 */
	private boolean flag=true;
	/**
	 * Raw SOAP response, written by searchCompany on a background thread and read in
	 * onPostExecute; the string "error" marks a failed call.
	 */
	private Object object;
	private SearchResultAdapter listItemAdapter;
	private String firstPage;
	private String keywords;
	private SQLiteDatabase mydb=null;
	private SQLiteDatabase sizedb=null;
	/**
	 * Both are filled by get() from the settings table; content selects the text size in setSize.
	 */
	private String myname;
	private  String content;
	private XListView mListView;
	ArrayList<HashMap<String, Object>> listItem =new ArrayList<HashMap<String, Object>>();
	/**
	 * Ends up as the firm_count of the last row parsed by getresult, or stays "0" if no row was
	 * parsed.
	 */
	private String count="0";
	/**
	 * Gates that keep only one load more and one refresh task running at a time. Each is cleared
	 * when its task starts and set again at the end of its onPostExecute.
	 */
	private boolean loadmore_onice=true;
	private boolean fresh_onice=true;
	//oncreate 方法
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//设置无标题
		setContentView(R.layout.search);//设置result布局文件
		init();//初始化数据
		//返回按钮处理逻辑
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				BaseGroupActivity parent = (BaseGroupActivity) getParent();
				parent.back();
			}
		});
		//设置按钮处理逻辑
		findViewById(R.id.settings1).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(SearchActivity.this.getParent().getParent(),
	                     Settings.class);
		    	startActivity(intent);
	    		getParent().getParent().overridePendingTransition(R.anim.in_from_right,
	    			R.anim.out_to_left);
			}
		});
        //接受上个搜索界面传过来的数据
        Intent intent=getIntent();
        // input is the first page as JSON text; keywords is kept so that refresh and load more can
        // repeat the same query.
        firstPage=intent.getStringExtra("input");
        keywords=intent.getStringExtra("keywords");
        // Must run before the Toast and setList, which read count, num and slots 0 to num-1.
        getresult(firstPage);//解析JSON
        //此处测试个弹窗
        Toast.makeText(getApplicationContext(), "共"+count+"条", Toast.LENGTH_LONG).show();
        //初始化控件
        mListView=(XListView) findViewById(R.id.xListView);
        // mListView has to be assigned before setList, because setList calls Gone or Visible on
        // it.
        mListView.setPullLoadEnable(true);//上拉加载设定可用
        setList();//设置表列
        // setList has just built a new adapter, so it is attached only after that call.
        mListView.setAdapter(listItemAdapter);//列表添加适配器
        mListView.setXListViewListener(this);//列表处理 上拉下拉
	}
	
	public void init(){
		//初始化数组数据
		for(int i=0;i<10;i++){
			name[i]="";
			address[i]="";
			phonenumber[i]="";
			vocation[i]="";
			postcode[i]="";
			introduce[i]="";
			posx[i]="";
			posy[i]="";
			id[i]="";	
		}
	}

	public void clear(){
		//清空表列
		listItem.clear();
	}
 
	public void setList(){
		//设置表列
		clear();
		// Rebuilds rows 0 to num-1 from the arrays under the keys that the adapter's from array
		// maps to the three TextViews.
		for(int i=0;i<num;i++){
	    	HashMap<String, Object> map=new HashMap<String, Object>();
	    	map.put("ItemName", name[i]);
	    	map.put("ItemPhone", phonenumber[i]);
	    	map.put("ItemAddress", address[i]);
	    	listItem.add(map);	
	    }
		//使用新的适配器
	    listItemAdapter=new SearchResultAdapter(this, listItem, R.layout.list_item,
	    		new String[]{"ItemName","ItemPhone","ItemAddress"}, new int[]{R.id.name,R.id.phone,R.id.address});
	    //判断是否上拉隐藏
	    if(num<10){
	    	mListView.Gone();//上拉设置未不可用
	    	flag=false;//不分页显示
	    }
	    else{
	    	mListView.Visible();//上拉设置为可用
	    }
	}

	//从数据库读取指定设置项（如字号大小）
	public void get(String arg){
		// Opens and closes the database on each call; if no row has this name, myname and content
		// keep their previous values.
		sizedb=openOrCreateDatabase("SizeDataBase.db",Context.MODE_PRIVATE,null);
		String selection="name=?";
		String[] selectionArgs={arg};
		Cursor cur=sizedb.query("sizeTable", new String[]{"_id","name","content"}, selection, selectionArgs, null,
				null, null);
		if(cur!=null&&cur.moveToFirst()){
			myname=cur.getString(1);
			content=cur.getString(2);
		}
		cur.close();
		sizedb.close();
	}
 
	//对每一个item进行单独处理
	class SearchResultAdapter extends SimpleAdapter {
		/*意思是构造一个适配器
		 * @param context 你要显示的列表所在的环境(上下文)，一般是this
		 * @param data    是一个Map类型Collection，该数组用于存储列表中需要显示的数据
		 * @param resource 代表一个布局的资源ID。
		 * @param from     一个字符串类型的数组，应与数组data的类型一致，因为在初始化时会将data下的相关数据映射到from中，代表一行的数据。
		 * @param to       该数组也是一行数据，但是是to对应的列表中的一行。它只能是两种类型的元素：TextView或ImageView
		 *                       用于显示或加载from中的数据。
		 */
		public SearchResultAdapter(Context context, List<? extends Map<String, ?>> data,
				int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
		}
		@Override
		public void setViewText(TextView v, String text) {
			//对TextView的处理
			super.setViewText(v, text);
		}
		/**
		 * The holder caches the five TextViews on the row's tag, so a recycled row skips the
		 * findViewById lookups.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// SimpleAdapter binds the three mapped texts here; this method only adds the text
			// sizing.
			View v = super.getView(position, convertView, parent);
			try {
				//只有新建视图时才创建Holder
				if (convertView == null) {
					Holder h = new Holder();
					h.name = (TextView) v.findViewById(R.id.name);
					h.phone = (TextView) v.findViewById(R.id.phone);
					h.address=(TextView) v.findViewById(R.id.address);
					h.phone_flag=(TextView) v.findViewById(R.id.phone_flag);
					h.address_flag=(TextView) v.findViewById(R.id.address_flag);
					v.setTag(h);
				}
				Holder h = (Holder) v.getTag();
				// Reads content, which get() loads in onResume; any exception is printed and the
				// row is still returned, with its text sizes left unchanged.
				setSize(h);//设置文字大小
			} catch (Exception e) {
				e.printStackTrace();
			}
			return v;
		}
		
		private class Holder {
			TextView name;
			TextView phone;
			TextView address;
			TextView phone_flag;
			TextView address_flag;
		}
		
		/**
		 * The name is always one unit larger than the other four fields; for example, "big" gives
		 * 17 for the name and 16 for the rest. Any other content value leaves the sizes unchanged.
		 */
		public void setSize(Holder h){
			if(content.equals("huge")){//不同大小设置不同字号
				Log.i("applog","a");
				h.name.setTextSize(20);
				h.phone.setTextSize(19);
				h.address.setTextSize(19);
				h.phone_flag.setTextSize(19);
				h.address_flag.setTextSize(19);
			}
			else if(content.equals("big")){
				Log.i("applog","b");
				h.name.setTextSize(17);
				h.phone.setTextSize(16);
				h.address.setTextSize(16);
				h.phone_flag.setTextSize(16);
				h.address_flag.setTextSize(16);
			}
			else if(content.equals("middle")){
                 Log.i("applog","c");
                 h.name.setTextSize(14);
				h.phone.setTextSize(13);
				h.address.setTextSize(13);
				h.phone_flag.setTextSize(13);
				h.address_flag.setTextSize(13);
			}
			else if(content.equals("small")){
				Log.i("applog","d");
				h.name.setTextSize(11);
				h.phone.setTextSize(10);
				h.address.setTextSize(10);
				h.phone_flag.setTextSize(10);
				h.address_flag.setTextSize(10);
			}	
		}
	}
 
	@Override
	public void onResume() {
		super.onResume();
		//对表列中的每个item都添加点击事件
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Intent intent1=new Intent(SearchActivity.this.getParent().getParent(),InformationActivity.class);
				//将点击的item中数据保存在bundle中，一起传给下一个详细信息activity
				bundle.putString("name",name[arg2-1]);
				bundle.putString("address", address[arg2-1]);
				bundle.putString("phonenumber", phonenumber[arg2-1]);
				bundle.putString("vocation", vocation[arg2-1]);
				bundle.putString("introduce", introduce[arg2-1]);
				bundle.putString("postcode", postcode[arg2-1]);
				bundle.putString("pos_x", posx[arg2-1]);
				bundle.putString("pos_y", posy[arg2-1]);
				bundle.putString("id", id[arg2-1]);
				intent1.putExtras(bundle);
				startActivity(intent1);
	    		getParent().getParent().overridePendingTransition(R.anim.in_from_right,
	    			R.anim.out_to_left);
			}
	    });
		get("textsize_setting");//获得系统设置大小数据，并改变显示
	    listItemAdapter.notifyDataSetChanged();//对适配器中item进行操作
	}
 
	/**
	 * Sends keywords, pageNumber and pageCount as a SOAP 1.1 call and stores the reply in object.
	 * A JSON array reply is parsed into the page's slots, and num1 is set to its row count.
	 */
	public void searchCompany(String input,int pagenumber,int pagecount){
	    String nameSpace = "http://xfire.firm.example";
	    String methodName = "searchCompany";//调用方法名称
	    String endPoint =ZenrovelApplication.serverUrl;//自己服务器的URL（WSDL地址）
	    String soap_action = "http://xfire.firm.example/searchCompany";//调用的方法地址
	    SoapObject soapObject = new SoapObject(nameSpace, methodName);//创建SoapObject，并设置方法和命名空间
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
             object=envelope.getResponse();// 接受服务器传递过来的返回的信息
	    } catch (Exception e) {
	    	 e.printStackTrace();
	    	 // The sentinel string lets callers tell a failed call apart from an empty "[]" reply.
	    	 object="error";
	    }
	    // Null, "[]" and "error" each set num1 to 0 and write no slots, so earlier data stays in
	    // the arrays.
	    if(object==null){//如果服务器没数据
			num1=0;
		}
		else if(object.toString().equals("[]")){//如果服务器没数据
			num1=0;
		}
		else if(object.toString().equals("error")){//如果web服务出现异常（网络错误之类）
			num1=0;
		}
		else {
			String result=object.toString();
			try {
				array=new JSONArray(result);//获取服务器传来的JSON对象数据
				num1=array.length();
				for(int i=0;i<num1;i++){
					JSONObject object=array.getJSONObject(i);
					//将数据保存在数组中
					name[(pagenumber-1)*10+i]=object.getString("firm_name");
					address[(pagenumber-1)*10+i]=object.getString("firm_address");
					phonenumber[(pagenumber-1)*10+i]=object.getString("firm_phone");
					vocation[(pagenumber-1)*10+i]=object.getString("firm_vocation");
					postcode[(pagenumber-1)*10+i]=object.getString("firm_postcode");
					introduce[(pagenumber-1)*10+i]=object.getString("firm_introduce");
					posx[(pagenumber-1)*10+i]=object.getString("pos_x");
					posy[(pagenumber-1)*10+i]=object.getString("pos_y");
					id[(pagenumber-1)*10+i]=object.getString("user_id");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
    /**
     * Parses the first page into slots from 0 upward; num is set from the array length before any
     * row is read.
     */
    public void getresult(String result){
        try {
			array=new JSONArray(result);
			num=array.length();
			for(int i=0;i<num;i++){
				JSONObject object=array.getJSONObject(i);
				name[i]=object.getString("firm_name");
    			address[i]=object.getString("firm_address");
    			phonenumber[i]=object.getString("firm_phone");
    			vocation[i]=object.getString("firm_vocation");
    			postcode[i]=object.getString("firm_postcode");
    			introduce[i]=object.getString("firm_introduce");
    			posx[i]=object.getString("pos_x");
				posy[i]=object.getString("pos_y");
				id[i]=object.getString("user_id");
				count=object.getString("firm_count");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} 
	}
	//捕获返回键，做出相应的退出等操作，返回键的相应处理逻辑一致
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.i("applog","4");
			// Back is handled by the parent group activity, in the same way as the back button.
			BaseGroupActivity parent = (BaseGroupActivity) getParent();
			parent.back();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	//结束刷新和加载提示，并更新刷新时间
	private void onLoad() {
		//获取当前时间为现在的时间
        Date now = new Date();
        // Shown in the list header as the last refresh time.
        String CurrentTime = now.toLocaleString();
        mListView.stopRefresh();//停止提示信息
        mListView.stopLoadMore();//停止提示信息
        mListView.setRefreshTime(CurrentTime);//修改时间
	}
 
	@Override
	public void onRefresh() {
		Log.i("applog0","ffff");
		if(fresh_onice){//刷新进行中时不再响应新的刷新，所以加一变量控制
			fresh_onice=false;
			//由于上拉下拉控制的是表列，所以利用异步操作添加，用于刷新UI，串行操作
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				// Resetting page and flag makes a later load more continue from page 2.
				page=1;//表示重新刷新数据，第一页
				flag=true;//同时为可以响应分页
				searchCompany(keywords,1,10);
				return null;
			}
 
			@Override
			protected void onPostExecute(Void result) {
				// On any failure, setList rebuilds the list from the old num and arrays. On
				// success, num becomes the new page's row count and only page 1 is shown.
				if(object==null){//如果服务器没数据
					Toast.makeText(getApplicationContext(), "服务器有问题！", Toast.LENGTH_LONG).show();
					setList();
				}
				else if(object.toString().equals("[]")){//如果服务器没数据
					Toast.makeText(getApplicationContext(), "没有企业！", Toast.LENGTH_LONG).show();
					setList();
				}
				else if(object.toString().equals("error")){//如果web服务出现异常（网络错误之类）
					Toast.makeText(getApplicationContext(), "网络异常！", Toast.LENGTH_LONG).show();
					setList();
				}
				else{
					num=num1;
					setList();
				}
				// Reattached because setList replaced the adapter.
				mListView.setAdapter(listItemAdapter);
				onLoad();//结束刷新提示
				fresh_onice=true;
			}
		}.execute();
		}
	}
 
	@Override
	public void onLoadMore() {
		Log.i("applog0","eeee");
		if(loadmore_onice){//加载进行中时不再响应新的加载，加一个变量控制这段时间
			loadmore_onice=false;
		//由于上拉下拉控制的是表列，所以利用异步操作添加，用于刷新UI，串行操作
		new AsyncTask<Void, Void, Void>() {
 
			@Override
			protected Void doInBackground(Void... params) {
				// When flag is false, nothing is fetched and onPostExecute only stops the footer
				// indicator.
				if(flag){//flag 表示是否还可以继续分页加载
					Log.i("applog","ff");
					page=page+1;//表示要加载下一页数据
					searchCompany(keywords,page,10);
				}
				return null;
			}
			@Override
			protected void onPostExecute(Void result) {
				if(flag){
					// num1 is 0 for every failure and for an empty page; for example, a failed
					// page 3 returns page to 2, so the next pull asks for page 3 again.
					if(num1==0)page=page-1;//失败的页下次重新加载
					if(object==null){//如果服务器没数据
	    				Toast.makeText(getApplicationContext(), "服务器有问题！", Toast.LENGTH_LONG).show();
	    			}
	    			else if(object.toString().equals("[]")){//如果服务器没数据
	    				Toast.makeText(getApplicationContext(), "没有企业！", Toast.LENGTH_LONG).show();
	    			}
	    			else if(object.toString().equals("error")){//如果web服务出现异常（网络错误之类）
	    				Toast.makeText(getApplicationContext(), "网络异常！", Toast.LENGTH_LONG).show();
	    			}
	    			else{
						// Appends the page's slots to the rows already shown; page 2 with 10 rows
						// adds slots 10 to 19.
						for(int i=0;i<num1;i++){
				    		HashMap<String, Object> map=new HashMap<String, Object>();
				    		map.put("ItemName", name[(page-1)*10+i]);//添加到listitem中
				    		map.put("ItemPhone", phonenumber[(page-1)*10+i]);
				    		map.put("ItemAddress", address[(page-1)*10+i]);
				    		listItem.add(map);
				    	}
						// A short page ends paging for this query until the next refresh.
						if(num1<10){//如果服务器没返回数据或者数据不足10条，对上拉进行处理
							mListView.Gone();
							flag=false;
						}
						else{
							mListView.Visible();
						}
	    			}				
				}
				// listItem was appended in place, so the existing adapter is notified rather than
				// replaced.
				listItemAdapter.notifyDataSetChanged();
				onLoad();//结束加载提示
				loadmore_onice=true;
			}
		}.execute();
		}
	}
}
