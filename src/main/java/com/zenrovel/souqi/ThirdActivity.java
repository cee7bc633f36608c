/*
 * Shows a paged list of policy entries fetched from a SOAP web service, either browsed by one of
 * four type tabs through getPolicy or matched by a keyword search through searchPolicy. Each
 * request runs in an AsyncTask whose background part stores the raw reply in object, the entry
 * count in num and the parsed fields in one of two sets of 500-slot parallel arrays. Its
 * onPostExecute then toasts the outcome and rebuilds listItem through setList1 or setList2.
 * browseMode_flag decides which service call and which array set the tabs, pull-to-refresh,
 * load-more and item clicks use, while pageNumber, pageNumber1, flag and flag1 track paging per
 * set. Two local SQLite databases supply the row text size and a table of pushed titles that
 * badges rows and is pruned when a row is opened.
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
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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

/**
 * 政策信息
 * 
 */
public class ThirdActivity extends Activity implements XListView.IXListViewListener {

	/**
	 * Search box in the list header; its text is read again by every search request, including
	 * those started by tab changes, refresh and load-more.
	 */
	private EditText policyEditText;
	private Button headButton;
	/**
	 * JSON array parsed from the last reply that was not null, "[]" or "error"; overwritten by
	 * each getPolicy and searchPolicy call.
	 */
	private JSONArray array;
	/**
	 * Raw result of the last service call: null when the service returned nothing, the string
	 * "error" when the call threw, otherwise the reply whose text is checked for "[]" or parsed as
	 * JSON. Background tasks write it and onPostExecute reads it, so it holds only the latest
	 * request's answer.
	 */
	private Object object;
	/**
	 * Entry count of the last reply, 0 for null, "[]" or "error"; setList1, setList2 and
	 * onLoadMore use it as the number of rows to add.
	 */
	private int num;
	/**
	 * Task is the first load, Task1 the search button, and Task2 to Task9 the tab changes, with
	 * even numbers browsing and odd numbers searching. Each is kept in a field so its progress
	 * dialog's cancel listener can reach it.
	 */
	private AsyncTask Task, Task1, Task2, Task3, Task4, Task5, Task6, Task7,
			Task8, Task9;
	/**
	 * Each dialog is paired with the task of the same suffix and is dismissed in that task's
	 * onPostExecute.
	 */
	private ProgressDialog pd, pd1, pd2, pd3, pd4, pd5, pd6, pd7, pd8, pd9;
	private RadioGroup radioGroup;
	private RadioButton button1;
	private RadioButton button2;
	private RadioButton button3;
	private RadioButton button4;
	private SQLiteDatabase mydb = null;
	/**
	 * Opened and closed within get().
	 */
	private SQLiteDatabase sizedb = null;
	/**
	 * Opened and closed within each push-table method.
	 */
	private SQLiteDatabase pushdb = null;
	/**
	 * Columns of the row last read by get(); sql_content picks the text size in setSize.
	 */
	private String sql_name, sql_content;
	/**
	 * One-based count of browse pages held in the plain arrays; page k fills indices (k - 1) * 10
	 * to (k - 1) * 10 + 9.
	 */
	private int pageNumber = 1;
	/**
	 * Same page count for the suffix-1 arrays filled by searchPolicy.
	 */
	private int pageNumber1 = 1;
	/**
	 * Browse results as parallel arrays indexed by an entry's position in the list; 500 slots hold
	 * 50 pages of 10.
	 */
	private String intertime[] = new String[500];
	private String source[] = new String[500];
	private String content[] = new String[500];
	private String title[] = new String[500];
	private String id[] = new String[500];
	private String prompt[] = new String[500];
	private String potyname[] = new String[500];

	/**
	 * Search results, laid out like the plain arrays but written only by searchPolicy.
	 */
	private String intertime1[] = new String[500];
	private String source1[] = new String[500];
	private String content1[] = new String[500];
	private String title1[] = new String[500];
	private String id1[] = new String[500];
	private String prompt1[] = new String[500];
	private String potyname1[] = new String[500];
	/**
	 * True while another browse page may exist; cleared when a page of fewer than 10 arrives and
	 * set again on each fresh load.
	 */
	private boolean flag = true;
	/**
	 * Same rule for search pages.
	 */
	private boolean flag1 = true;
	/**
	 * Type string sent with requests, set from flag_type inside background tasks.
	 */
	private String type;
	/**
	 * true while browsing by type with getPolicy, false once a search has answered.
	 */
	private boolean browseMode_flag = true;
	/**
	 * Rows backing the adapter, each map keyed by ItemTitle, ItemSummary, ItemTime and
	 * ItemPotyname. The list object is never replaced, only cleared and refilled, so each new
	 * adapter wraps this same list.
	 */
	final ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
	private PolicyItemAdapter listItemAdapter;
	private XListView mListView = null;
	private View mListHeadView = null;
	/**
	 * One bundle reused for every item click; each click overwrites all seven keys before the
	 * bundle goes into the intent.
	 */
	private Bundle bundle = new Bundle();

	/**
	 * Selected tab, 0 to 3 in the order of the four radio buttons; the search, refresh and
	 * load-more tasks map it to the type string.
	 */
	private int flag_type = 0;

	/**
	 * Lets only one load-more task run at a time; cleared when one starts and set again in its
	 * onPostExecute.
	 */
	private boolean loadmore_onice = true;
	/**
	 * Same guard for pull-to-refresh.
	 */
	private boolean fresh_onice = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to come before setContentView to take effect.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.third);

		/* get the listView */
		mListView = (XListView) findViewById(R.id.xListView1);

		/* pull to refresh and load more */
		mListView.setPullLoadEnable(true);

		/* policy search */
		mListHeadView = getLayoutInflater().inflate(R.layout.policysearch, null);
		policyEditText = (EditText) mListHeadView.findViewById(R.id.policy_editText);
		headButton = (Button) mListHeadView.findViewById(R.id.policy_search);
		// Added before setAdapter below; on older platform versions a ListView accepts header
		// views only before its adapter is set.
		mListView.addHeaderView(mListHeadView);
		listItem.clear();
		// This first adapter binds three keys and no potyname; setList1 and setList2 later replace
		// it with one that also binds potyname.
		listItemAdapter = new PolicyItemAdapter(
				this,
				listItem,// 数据源
				R.layout.list_item1,// ListItem的XML实现
				// 动态数组与ImageItem对应的子项
				new String[] { "ItemTitle", "ItemSummary", "ItemTime" },
				// 子项对应的TextView ID
				new int[] { R.id.title, R.id.summary, R.id.titertime });
		// The load-more footer starts hidden. setList1 shows it again only when a full page of 10
		// arrives.
		mListView.Gone();
		mListView.setAdapter(listItemAdapter);
		// Routes the list's pull-to-refresh and load-more gestures to onRefresh and onLoadMore of
		// this class.
		mListView.setXListViewListener(this);

		radioGroup = (RadioGroup) findViewById(R.id.add_tab_group1);
		button1 = (RadioButton) findViewById(R.id.main_tab_gaoxin);
		button2 = (RadioButton) findViewById(R.id.main_tab_xian);
		button3 = (RadioButton) findViewById(R.id.main_tab_shan);
		button4 = (RadioButton) findViewById(R.id.main_tab_country);
		// The radio listener is installed in onResume, after this line, so this check starts no
		// load; the first load further down fetches this tab's type directly.
		button1.setChecked(true);

		init();

		findViewById(R.id.settings4).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Intents, dialogs and transitions go through getParent() or
				// getParent().getParent(), so this activity works only while hosted two levels
				// inside parent activities.
				Intent intent = new Intent(getParent().getParent(),
						Settings.class);
				startActivity(intent);
				getParent().getParent().overridePendingTransition(
						R.anim.in_from_right, R.anim.out_to_left);
			}
		});

		headButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.i("policylog", "policylog");
				// The search runs only when Wi-Fi or mobile data reports connected or connecting;
				// a null NetworkInfo counts as not connected.
				ConnectivityManager con = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo wifiInfo = con.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				NetworkInfo mobileInfo = con.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				boolean wifi = wifiInfo != null && wifiInfo.isConnectedOrConnecting();
				boolean internet = mobileInfo != null && mobileInfo.isConnectedOrConnecting();
				if (wifi | internet) {
					pd1 = ProgressDialog.show(getParent(), null, "正在帮您查找…");
					pd1.setCancelable(true);
					// Cancelling the dialog cancels Task1; a cancelled AsyncTask skips
					// onPostExecute, so the list stays as it was.
					pd1.setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							Task1.cancel(true);
							Toast.makeText(getApplicationContext(),
									"您取消了操作！", Toast.LENGTH_SHORT).show();
						}
					});
					Task1 = new AsyncTask<Void, Void, Void>() {
						@Override
						protected Void doInBackground(Void... params) {
							// Maps the selected tab to its type string; flag_type only ever holds
							// 0 to 3 here, so one branch always matches.
							if (flag_type == 0) {
								type = "高新区惠企政策";
							} else if (flag_type == 1) {
								type = "西安市惠企政策";
							} else if (flag_type == 2) {
								type = "陕西省惠企政策";
							} else if (flag_type == 3) {
								type = "国家惠企政策";
							}
							// Always asks for page 1 of 10 with a null push value, so results land
							// in the suffix-1 arrays at indices 0 to 9.
							searchPolicy(policyEditText.getText().toString(),
									1, 10, null, type);
							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
							if (!isCancelled()) {
								// The search's answer switches the screen to search mode and
								// restarts paging of both array sets at page 1.
								browseMode_flag = false;
								pageNumber = 1;
								pageNumber1 = 1;
								flag = true;
								flag1 = true;
								// Each outcome dismisses the dialog and calls setList2; in the
								// three failure outcomes num is 0, so the list is emptied.
								if (object == null) {
									pd1.dismiss();
									Toast.makeText(getApplicationContext(),
											"服务器有问题！", Toast.LENGTH_LONG).show();
									setList2();
								} else if (object.toString().equals("[]")) {
									pd1.dismiss();
									Toast.makeText(getApplicationContext(),
											"没有政策！", Toast.LENGTH_LONG).show();
									setList2();
								} else if (object.toString().equals("error")) {
									pd1.dismiss();
									Toast.makeText(getApplicationContext(),
											"网络异常！", Toast.LENGTH_LONG).show();
									setList2();
								} else {
									pd1.dismiss();
									setList2();
								}
								// setList2 built a new adapter, so it has to be attached here or
								// the list would keep showing the old one.
								mListView.setAdapter(listItemAdapter);
								mListView.setXListViewListener(ThirdActivity.this);
							}
						}
					}.execute();
				} else {
					Toast.makeText(getApplicationContext(), "网络连了么？请连接网络！",
							Toast.LENGTH_LONG).show();
				}

			}
		});

		// First load of the first tab's type, shown by default; it skips the network check used by
		// the search button, so a missing network surfaces as the "error" outcome.
		pd = ProgressDialog.show(getParent(), null, "加载中…");
		pd.setCancelable(true);
		pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				Task.cancel(true);
				Toast.makeText(getApplicationContext(), "您取消了操作！",
						Toast.LENGTH_SHORT).show();
			}
		});
		Task = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				// An empty time with "down" and count 10 asks for the first page; pageNumber is
				// still 1, so entries land at indices 0 to 9.
				getPolicy("", "down", 10, "高新区惠企政策");
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				if (!isCancelled()) {
					// Same four outcomes as the search task, but rendered from the plain arrays
					// through setList1.
					if (object == null) {
						pd.dismiss();
						Toast.makeText(getApplicationContext(), "服务器有问题！",
								Toast.LENGTH_LONG).show();
						setList1();
					} else if (object.toString().equals("[]")) {
						pd.dismiss();
						Toast.makeText(getApplicationContext(), "没有政策！",
								Toast.LENGTH_LONG).show();
						setList1();
					} else if (object.toString().equals("error")) {
						pd.dismiss();
						Toast.makeText(getApplicationContext(), "网络异常！",
								Toast.LENGTH_LONG).show();
						setList1();
					} else {
						pd.dismiss();
						setList1();
					}
					mListView.setAdapter(listItemAdapter);
					mListView.setXListViewListener(ThirdActivity.this);
				}
			}
		}.execute();
	}

	// initialize the entries of the first page
	public void init() {
		// Only the first 10 slots of each array are blanked; the rest stay null until a reply
		// fills them.
		for (int i = 0; i < 10; i++) {
			intertime[i] = "";
			source[i] = "";
			content[i] = "";
			title[i] = "";
			prompt[i] = "";
			id[i] = "";
			potyname[i] = "";

			intertime1[i] = "";
			source1[i] = "";
			content1[i] = "";
			title1[i] = "";
			prompt1[i] = "";
			id1[i] = "";
			potyname1[i] = "";
		}
	}

	// set the first list
	public void setList1() {
		// Empties the shared listItem before it is refilled.
		clear();
		// Reads indices 0 to num - 1, where a page-1 load wrote its entries. Example: num 7 adds
		// rows from indices 0 to 6 and, being below 10, hides the footer and clears flag.
		for (int i = 0; i < num; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ItemTitle", title[i]);
			map.put("ItemSummary", prompt[i]);
			map.put("ItemTime", intertime[i]);
			map.put("ItemPotyname", potyname[i]);
			listItem.add(map);
		}
		// The new adapter wraps the same listItem; each caller then passes listItemAdapter to
		// setAdapter.
		listItemAdapter = new PolicyItemAdapter(this, listItem,// 数据源
				R.layout.list_item1,// ListItem的XML实现
				// 动态数组与ImageItem对应的子项
				new String[] { "ItemTitle", "ItemSummary", "ItemTime",
						"ItemPotyname" },
				// 子项对应的TextView ID
				new int[] { R.id.title, R.id.summary, R.id.titertime,
						R.id.potyname });
		// A page shorter than 10 means there is nothing more to fetch. flag is cleared so
		// onLoadMore skips the request, and the load-more footer is hidden; a full page shows it.
		if (num < 10) {
			mListView.Gone();
			flag = false;
		} else {
			mListView.Visible();
		}
	}

	// set the second list
	public void setList2() {
		// Mirror of setList1 over the suffix-1 arrays; a short page clears flag1 instead of flag.
		clear();
		for (int i = 0; i < num; i++) {
			HashMap<String, Object> map1 = new HashMap<String, Object>();
			map1.put("ItemTitle", title1[i]);
			map1.put("ItemSummary", prompt1[i]);
			map1.put("ItemTime", intertime1[i]);
			map1.put("ItemPotyname", potyname1[i]);
			listItem.add(map1);
		}
		listItemAdapter = new PolicyItemAdapter(this, listItem,// 数据源
				R.layout.list_item1,// ListItem的XML实现
				// 动态数组与ImageItem对应的子项
				new String[] { "ItemTitle", "ItemSummary", "ItemTime",
						"ItemPotyname" },
				// 子项对应的TextView ID
				new int[] { R.id.title, R.id.summary, R.id.titertime,
						R.id.potyname });
		if (num < 10) {
			mListView.Gone();
			flag1 = false;
		} else {
			mListView.Visible();
		}
	}

	/**
	 * Listeners and text size are set here rather than in onCreate, so each return to this
	 * activity rereads the size setting and redraws rows with it.
	 */
	public void onResume() {
		super.onResume();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View arg1,
					int position, final long arg3) {
				// Data rows start at position 2, so position 2 opens entry 0 and position 11 opens
				// entry 9.
				if (position > 1) {
					// The click must read the same array set that filled the list. browseMode_flag
					// true means the rows came from getPolicy and the plain arrays. false means
					// they came from searchPolicy and the suffix-1 arrays.
					if(browseMode_flag){
						Intent intent = new Intent(getParent().getParent(),
								policyInformation.class);
						bundle.putString("intertime",
								intertime[position - 2]);
						bundle.putString("source", source[position - 2]);
						bundle.putString("content", content[position - 2]);
						bundle.putString("title", title[position - 2]);
						bundle.putString("summary", prompt[position - 2]);
						bundle.putString("id", id[position - 2]);
						bundle.putString("potyname", potyname[position - 2]);
						// If the push table holds a row for this title it is deleted, so the row's
						// badge is gone the next time the list redraws.
						if (getPushcontent(title[position - 2])) {
							delete_pushcontent(title[position - 2]);
						}
						intent.putExtras(bundle);
						startActivity(intent);
						getParent().getParent().overridePendingTransition(
								R.anim.in_from_right, R.anim.out_to_left);
					}else{
						Intent intent = new Intent(getParent().getParent(),
								policyInformation.class);
						bundle.putString("intertime",
								intertime1[position - 2]);
						bundle.putString("source", source1[position - 2]);
						bundle.putString("content", content1[position - 2]);
						bundle.putString("title", title1[position - 2]);
						bundle.putString("summary", prompt1[position - 2]);
						bundle.putString("id", id1[position - 2]);
						bundle.putString("potyname", potyname1[position - 2]);
						if (getPushcontent(title1[position - 2])) {
							delete_pushcontent(title1[position - 2]);
						}
						intent.putExtras(bundle);
						startActivity(intent);
						getParent().getParent().overridePendingTransition(
								R.anim.in_from_right, R.anim.out_to_left);
					}
				}
			}
		});

		// Any tab change restarts paging of both array sets and reloads page 1 of the chosen type
		// in the current mode.
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup arg0, int arg1) {
						pageNumber = 1;
						pageNumber1 = 1;
						flag = true;
						flag1 = true;
						// The four cases differ only in flag_type, the type string and the task
						// and dialog pair; each either browses with getPolicy and setList1 or
						// reruns the current search with searchPolicy and setList2.
						switch (arg1) {
						case R.id.main_tab_gaoxin:
							flag_type = 0;
							// In browse mode the tab reloads with getPolicy; otherwise the current
							// search text is searched again under the new type.
							if (browseMode_flag) {
								browseMode_flag = true;
								pd2 = ProgressDialog.show(getParent(),null, "加载中…");
								pd2.setCancelable(true);
								pd2.setOnCancelListener(new DialogInterface.OnCancelListener() {
									@Override
									public void onCancel(DialogInterface dialog) {
										Task2.cancel(true);
										Toast.makeText(getApplicationContext(),
												"您取消了操作！",
												Toast.LENGTH_SHORT).show();
									}
								});
								Task2 = new AsyncTask<Void, Void, Void>() {
									@Override
									protected Void doInBackground(Void... params) {
										getPolicy("", "down", 10, "高新区惠企政策");
										return null;
									}

									@Override
									protected void onPostExecute(Void result) {
										if (!isCancelled()) {
											if (object == null) {
												pd2.dismiss();
												Toast.makeText(
														getApplicationContext(),
														"服务器有问题！",
														Toast.LENGTH_LONG).show();
												setList1();
											} else if (object.toString()
													.equals("[]")) {
												pd2.dismiss();
												Toast.makeText(
														getApplicationContext(),
														"没有政策！",
														Toast.LENGTH_LONG).show();
												setList1();
											} else if (object.toString()
													.equals("error")) {
												pd2.dismiss();
												Toast.makeText(
														getApplicationContext(),
														"网络异常！",
														Toast.LENGTH_LONG).show();
												setList1();
											} else {
												pd2.dismiss();
												setList1();
											}
											mListView
													.setAdapter(listItemAdapter);
											mListView
													.setXListViewListener(ThirdActivity.this);
										}
									}
								}.execute();
							} else {
								browseMode_flag = false;
								pd3 = ProgressDialog.show(getParent(),
										null, "加载中…");
								pd3.setCancelable(true);
								pd3.setOnCancelListener(new DialogInterface.OnCancelListener() {
									@Override
									public void onCancel(DialogInterface dialog) {
										Task3.cancel(true);
										Toast.makeText(getApplicationContext(),
												"您取消了操作！",
												Toast.LENGTH_SHORT).show();
									}
								});
								Task3 = new AsyncTask<Void, Void, Void>() {
									@Override
									protected Void doInBackground(Void... params) {
										// Uses the text in the search box now, which may differ
										// from the text of the search that switched to search
										// mode.
										searchPolicy(policyEditText.getText().toString(),1,10,null, "高新区惠企政策");
										return null;
									}

									@Override
									protected void onPostExecute(Void result) {
										if (!isCancelled()) {
											if (object == null) {
												pd3.dismiss();
												Toast.makeText(
														getApplicationContext(),
														"服务器有问题！",
														Toast.LENGTH_LONG).show();
												setList2();
											} else if (object.toString()
													.equals("[]")) {
												pd3.dismiss();
												Toast.makeText(
														getApplicationContext(),
														"没有政策！",
														Toast.LENGTH_LONG).show();
												setList2();
											} else if (object.toString()
													.equals("error")) {
												pd3.dismiss();
												Toast.makeText(
														getApplicationContext(),
														"网络异常！",
														Toast.LENGTH_LONG).show();
												setList2();
											} else {
												pd3.dismiss();
												setList2();
											}
											mListView
													.setAdapter(listItemAdapter);
											mListView
													.setXListViewListener(ThirdActivity.this);
										}
									}
								}.execute();
							}
							break;
						case R.id.main_tab_xian:
							flag_type = 1;
							if (browseMode_flag) {
								browseMode_flag = true;
								pd4 = ProgressDialog.show(getParent(), null,
										"加载中…");
								pd4.setCancelable(true);
								pd4.setOnCancelListener(new DialogInterface.OnCancelListener() {
									@Override
									public void onCancel(DialogInterface dialog) {
										Task4.cancel(true);
										Toast.makeText(getApplicationContext(),
												"您取消了操作！",
												Toast.LENGTH_SHORT).show();
									}
								});
								Task4 = new AsyncTask<Void, Void, Void>() {
									@Override
									protected Void doInBackground(Void... params) {
										getPolicy("", "down", 10, "西安市惠企政策");
										return null;
									}

									@Override
									protected void onPostExecute(Void result) {
										if (!isCancelled()) {
											if (object == null) {
												pd4.dismiss();
												Toast.makeText(
														getApplicationContext(),
														"服务器有问题！",
														Toast.LENGTH_LONG).show();
												setList1();
											} else if (object.toString()
													.equals("[]")) {
												pd4.dismiss();
												Toast.makeText(
														getApplicationContext(),
														"没有政策！",
														Toast.LENGTH_LONG).show();
												setList1();
											} else if (object.toString()
													.equals("error")) {
												pd4.dismiss();
												Toast.makeText(
														getApplicationContext(),
														"网络异常！",
														Toast.LENGTH_LONG).show();
												setList1();
											} else {
												pd4.dismiss();
												setList1();
											}
											mListView
													.setAdapter(listItemAdapter);
											mListView
													.setXListViewListener(ThirdActivity.this);
										}
									}
								}.execute();
							} else {
								browseMode_flag = false;
								pd5 = ProgressDialog.show(getParent(),
										null, "加载中…");
								pd5.setCancelable(true);
								pd5.setOnCancelListener(new DialogInterface.OnCancelListener() {
									@Override
									public void onCancel(DialogInterface dialog) {
										Task5.cancel(true);
										Toast.makeText(getApplicationContext(),
												"您取消了操作！",
												Toast.LENGTH_SHORT).show();
									}
								});
								Task5 = new AsyncTask<Void, Void, Void>() {
									@Override
									protected Void doInBackground(Void... params) {
										searchPolicy(policyEditText.getText().toString(),1,10,null, "西安市惠企政策");
										return null;
									}

									@Override
									protected void onPostExecute(Void result) {
										if (!isCancelled()) {
											if (object == null) {
												pd5.dismiss();
												Toast.makeText(
														getApplicationContext(),
														"服务器有问题！",
														Toast.LENGTH_LONG).show();
												setList2();
											} else if (object.toString()
													.equals("[]")) {
												pd5.dismiss();
												Toast.makeText(
														getApplicationContext(),
														"没有政策！",
														Toast.LENGTH_LONG).show();
												setList2();
											} else if (object.toString()
													.equals("error")) {
												pd5.dismiss();
												Toast.makeText(
														getApplicationContext(),
														"网络异常！",
														Toast.LENGTH_LONG).show();
												setList2();
											} else {
												pd5.dismiss();
												setList2();
											}
											mListView
													.setAdapter(listItemAdapter);
											mListView
													.setXListViewListener(ThirdActivity.this);
										}
									}
								}.execute();
							}
							break;
						case R.id.main_tab_shan:
							flag_type = 2;
							if (browseMode_flag) {
								browseMode_flag = true;
								pd6 = ProgressDialog.show(getParent(), null,
										"加载中…");
								pd6.setCancelable(true);
								pd6.setOnCancelListener(new DialogInterface.OnCancelListener() {
									@Override
									public void onCancel(DialogInterface dialog) {
										Task6.cancel(true);
										Toast.makeText(getApplicationContext(),
												"您取消了操作！",
												Toast.LENGTH_SHORT).show();
									}
								});
								Task6 = new AsyncTask<Void, Void, Void>() {
									@Override
									protected Void doInBackground(Void... params) {
										getPolicy("", "down", 10, "陕西省惠企政策");
										return null;
									}

									@Override
									protected void onPostExecute(Void result) {
										if (!isCancelled()) {
											if (object == null) {
												pd6.dismiss();
												Toast.makeText(
														getApplicationContext(),
														"服务器有问题！",
														Toast.LENGTH_LONG).show();
												setList1();
											} else if (object.toString()
													.equals("[]")) {
												pd6.dismiss();
												Toast.makeText(
														getApplicationContext(),
														"没有政策！",
														Toast.LENGTH_LONG).show();
												setList1();
											} else if (object.toString()
													.equals("error")) {
												pd6.dismiss();
												Toast.makeText(
														getApplicationContext(),
														"网络异常！",
														Toast.LENGTH_LONG).show();
												setList1();
											} else {
												pd6.dismiss();
												setList1();
											}
											mListView
													.setAdapter(listItemAdapter);
											mListView
													.setXListViewListener(ThirdActivity.this);
										}
									}
								}.execute();
							} else {
								browseMode_flag = false;
								pd7 = ProgressDialog.show(getParent(),null, "加载中…");
								pd7.setCancelable(true);
								pd7.setOnCancelListener(new DialogInterface.OnCancelListener() {
									@Override
									public void onCancel(DialogInterface dialog) {
										Task7.cancel(true);
										Toast.makeText(getApplicationContext(),
												"您取消了操作！",
												Toast.LENGTH_SHORT).show();
									}
								});
								Task7 = new AsyncTask<Void, Void, Void>() {
									@Override
									protected Void doInBackground(Void... params) {
										searchPolicy(policyEditText.getText().toString(),1,10,null, "陕西省惠企政策");
										return null;
									}

									@Override
									protected void onPostExecute(Void result) {
										if (!isCancelled()) {
											if (object == null) {
												pd7.dismiss();
												Toast.makeText(
														getApplicationContext(),
														"服务器有问题！",
														Toast.LENGTH_LONG).show();
												setList2();
											} else if (object.toString()
													.equals("[]")) {
												pd7.dismiss();
												Toast.makeText(
														getApplicationContext(),
														"没有政策！",
														Toast.LENGTH_LONG).show();
												setList2();
											} else if (object.toString()
													.equals("error")) {
												pd7.dismiss();
												Toast.makeText(
														getApplicationContext(),
														"网络异常！",
														Toast.LENGTH_LONG).show();
												setList2();
											} else {
												pd7.dismiss();
												setList2();
											}
											mListView
													.setAdapter(listItemAdapter);
											mListView
													.setXListViewListener(ThirdActivity.this);
										}
									}
								}.execute();
							}
							break;
						case R.id.main_tab_country:
							flag_type = 3;
							if (browseMode_flag) {
								browseMode_flag = true;
								pd8 = ProgressDialog.show(getParent(), null,
										"加载中…");
								pd8.setCancelable(true);
								pd8.setOnCancelListener(new DialogInterface.OnCancelListener() {
									@Override
									public void onCancel(DialogInterface dialog) {
										Task8.cancel(true);
										Toast.makeText(getApplicationContext(),
												"您取消了操作！",
												Toast.LENGTH_SHORT).show();
									}
								});
								Task8 = new AsyncTask<Void, Void, Void>() {
									@Override
									protected Void doInBackground(Void... params) {
										getPolicy("", "down", 10, "国家惠企政策");
										return null;
									}

									@Override
									protected void onPostExecute(Void result) {
										if (!isCancelled()) {
											if (object == null) {
												pd8.dismiss();
												Toast.makeText(
														getApplicationContext(),
														"服务器有问题！",
														Toast.LENGTH_LONG).show();
												setList1();
											} else if (object.toString()
													.equals("[]")) {
												pd8.dismiss();
												Toast.makeText(
														getApplicationContext(),
														"没有政策！",
														Toast.LENGTH_LONG).show();
												setList1();
											} else if (object.toString()
													.equals("error")) {
												pd8.dismiss();
												Toast.makeText(
														getApplicationContext(),
														"网络异常！",
														Toast.LENGTH_LONG).show();
												setList1();
											} else {
												pd8.dismiss();
												setList1();
											}
											mListView
													.setAdapter(listItemAdapter);
											mListView
													.setXListViewListener(ThirdActivity.this);
										}
									}
								}.execute();
							} else {
								browseMode_flag = false;
								pd9 = ProgressDialog.show(getParent(),
										null, "加载中…");
								pd9.setCancelable(true);
								pd9.setOnCancelListener(new DialogInterface.OnCancelListener() {
									@Override
									public void onCancel(DialogInterface dialog) {
										Task9.cancel(true);
										Toast.makeText(getApplicationContext(),
												"您取消了操作！",
												Toast.LENGTH_SHORT).show();
									}
								});
								Task9 = new AsyncTask<Void, Void, Void>() {
									@Override
									protected Void doInBackground(Void... params) {
										searchPolicy(policyEditText.getText().toString(),1,10,null, "国家惠企政策");
										return null;
									}

									@Override
									protected void onPostExecute(Void result) {
										if (!isCancelled()) {
											if (object == null) {
												pd9.dismiss();
												Toast.makeText(
														getApplicationContext(),
														"服务器有问题！",
														Toast.LENGTH_LONG).show();
												setList2();
											} else if (object.toString()
													.equals("[]")) {
												pd9.dismiss();
												Toast.makeText(
														getApplicationContext(),
														"没有政策！",
														Toast.LENGTH_LONG).show();
												setList2();
											} else if (object.toString()
													.equals("error")) {
												pd9.dismiss();
												Toast.makeText(
														getApplicationContext(),
														"网络异常！",
														Toast.LENGTH_LONG).show();
												setList2();
											} else {
												pd9.dismiss();
												setList2();
											}
											mListView
													.setAdapter(listItemAdapter);
											mListView
													.setXListViewListener(ThirdActivity.this);
										}
									}
								}.execute();
							}
							break;
						}
					}
				});
		get("textsize_setting");
		// Forces the rows to rebind, so getView applies the size just read.
		if (listItemAdapter != null) {
			listItemAdapter.notifyDataSetChanged();
		}
	}

	// get text size from the sqlite
	public void get(String name) {
		// Reads the sizeTable row whose name equals the argument; when no row matches, sql_name
		// and sql_content keep their previous values.
		String selection, table = "sizeTable", db_name = "SizeDataBase.db";
		// The database is opened on each call and closed before returning.
		sizedb = openOrCreateDatabase(db_name, Context.MODE_PRIVATE, null);
		selection = "name=?";
		String[] myname = { name };
		Cursor cur = sizedb.query(table,
				new String[] { "_id", "name", "content" }, selection, myname,
				null, null, null);
		if (cur != null) {
			if (cur.moveToFirst()) {
				sql_name = cur.getString(1);
				sql_content = cur.getString(2);
			}
			cur.close();
		}
		sizedb.close();
	}

	// delete content in push
	public void delete_pushcontent(String name) {
		// Deletes every pushTable row whose name equals the given title; when nothing matches,
		// nothing is deleted.
		String selection, table = "pushTable", db_name = "PushDataBase.db";
		pushdb = openOrCreateDatabase(db_name, Context.MODE_PRIVATE, null);
		selection = "name=?";
		String[] myname = { name };
		pushdb.delete(table, selection, myname);
		pushdb.close();
	}

	// get pushcontent from the sqlite
	public boolean getPushcontent(String name) {
		// Returns true when pushTable has a row with this name. Only the first matching row's
		// columns are read, and only its name decides the result.
		String selection, table = "pushTable", db_name = "PushDataBase.db";
		pushdb = openOrCreateDatabase(db_name, Context.MODE_PRIVATE, null);
		selection = "name=?";
		String[] myname = { name };
		String push_name = null;
		String push_content = null;
		boolean flag;
		Cursor cur = pushdb.query(table,
				new String[] { "_id", "name", "content" }, selection, myname,
				null, null, null);
		if (cur != null) {
			if (cur.moveToFirst()) {
				push_name = cur.getString(1);
				push_content = cur.getString(2);
			}
			cur.close();
			pushdb.close();
			Log.i("policylog9", push_name + push_content);
			// name=? never matches a NULL name, so push_name is non-null exactly when a row
			// matched.
			if (push_name != null) {
				flag = true;
			} else {
				flag = false;
			}
		} else {
			pushdb.close();
			flag = false;
		}
		return flag;
	}

	// get pushcontent number from the sqlite
	public int getPushcontentCount(String content) {
		// Counts pushTable rows whose content column equals the argument.
		String selection, table = "pushTable", db_name = "PushDataBase.db";
		pushdb = openOrCreateDatabase(db_name, Context.MODE_PRIVATE, null);
		selection = "content=?";
		String[] mycontent = { content };
		Cursor cur = pushdb.query(table,
				new String[] { "_id", "name", "content" }, selection, mycontent,
				null, null, null);
		// getCount gives the number of rows in the query result.
		int count = cur.getCount();
		cur.close();
		pushdb.close();
		return count;
	}

	// get the response through webservice
	public void getPolicy(String time, String direction, int count, String type) {
		// Calls the service's getPolicy operation in a SOAP 1.1 envelope and fills object, num and
		// the plain arrays. in0 is the time to page from (empty for the first page), in1 the
		// direction, in2 the page size and in3 the type.
		final String nameSpace = "http://xfire.firm.service.example";
		final String methodName = "getPolicy";
		final String endPoint = ZenrovelApplication.serverUrl;
		final String soapAction = "http://xfire.firm.service.example/getPolicy";

		// 指定WebService的命名空间和调用的方法名
		SoapObject rpc = new SoapObject(nameSpace, methodName);
		rpc.addProperty("in0", time);
		rpc.addProperty("in1", direction);
		rpc.addProperty("in2", count);
		rpc.addProperty("in3", type);

		// 生成调用WebService方法的SOAP请求信息,指定SOAP的版本
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.bodyOut = rpc;
		// 设置是否调用的是.Net开发的WebService
		envelope.dotNet = true;
		// 将请求消息填写到SoapEnvelope里边
		envelope.setOutputSoapObject(rpc);

		// 创建HttpTransportSE对象，参数为WebService服务的网址
		HttpTransportSE transport = new HttpTransportSE(endPoint);
		try {
			// transport.call blocks until the reply arrives, so this method has to run off the UI
			// thread; each caller here calls it from doInBackground.
			transport.call(soapAction, envelope);
			// 获得服务器端返回的信息
			object = envelope.getResponse();
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception from the call becomes the sentinel string "error" that callers test
			// for.
			object = "error";
		}
		// Null, "[]" and "error" all give num 0, and the arrays keep their earlier contents.
		if (object == null) {
			num = 0;
		} else if (object.toString().equals("[]")) {
			num = 0;
		} else if (object.toString().equals("error")) {
			num = 0;
		} else {
			String result = object.toString();
			Log.i("policylog", result + "");
			try {
				// The reply text is parsed as a JSON array of objects, each carrying the seven
				// keys read below.
				array = new JSONArray(result);
				num = array.length();
				for (int i = 0; i < num; i++) {
					JSONObject item = array.getJSONObject(i);
					// Slots are chosen with the field pageNumber, so callers set it before
					// calling. Example: pageNumber 3 with count 10 writes indices 20 to 29.
					intertime[(pageNumber - 1) * count + i] = item
							.getString("poli_intertime");
					source[(pageNumber - 1) * count + i] = item
							.getString("poli_poli_source");
					content[(pageNumber - 1) * count + i] = item
							.getString("poli_content");
					title[(pageNumber - 1) * count + i] = item
							.getString("poli_title");
					prompt[(pageNumber - 1) * count + i] = item
							.getString("poli_prompt");
					id[(pageNumber - 1) * count + i] = item.getString("poli_id");
					potyname[(pageNumber - 1) * count + i] = item
							.getString("poty_name");
					Log.i("policylog", intertime[(pageNumber - 1) * count + i]
							+ "");
					Log.i("policylog", source[(pageNumber - 1) * count + i]
							+ "");
					Log.i("policylog", content[(pageNumber - 1) * count + i]
							+ "");
					Log.i("policylog", title[(pageNumber - 1) * count + i]
							+ "");
					Log.i("policylog", prompt[(pageNumber - 1) * count + i]
							+ "");
					Log.i("policylog", id[(pageNumber - 1) * count + i] + "");
					Log.i("policylog", potyname[(pageNumber - 1) * count + i]
							+ "");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	// clear the list
	public void clear() {
		// The adapter is not notified here; callers either build a new adapter or notify
		// afterwards.
		listItem.clear();
	}

	// pull-to-refresh callback
	@Override
	public void onRefresh() {
		Log.i("policylog0", "ffff");

		// Skipped while an earlier refresh is still running; that refresh's onPostExecute stops
		// the animation.
		if (fresh_onice) {
			fresh_onice = false;
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					// Paging state is reset inside the background task, so both array sets restart
					// at page 1 before the request.
					pageNumber = 1;
					pageNumber1 = 1;
					flag = true;
					flag1 = true;
					if (flag_type == 0) {
						type = "高新区惠企政策";
					} else if (flag_type == 1) {
						type = "西安市惠企政策";
					} else if (flag_type == 2) {
						type = "陕西省惠企政策";
					} else if (flag_type == 3) {
						type = "国家惠企政策";
					}

					// Same mode switch as item clicks: browse refetches the first page with
					// getPolicy, and search reruns page 1 of the current text.
					if (browseMode_flag) {
						getPolicy("", "down", 10, type);

					} else {
						searchPolicy(
								policyEditText.getText().toString(),
								1, 10, null, type);
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					// This task has no cancel path, so its outcome is always applied to the list.
					if (browseMode_flag) {
						if (object == null) {
							Toast.makeText(getApplicationContext(), "服务器有问题！",
									Toast.LENGTH_LONG).show();
							setList1();
						} else if (object.toString().equals("[]")) {
							Toast.makeText(getApplicationContext(), "没有政策！",
									Toast.LENGTH_LONG).show();
							setList1();
						} else if (object.toString().equals("error")) {
							Toast.makeText(getApplicationContext(), "网络异常！",
									Toast.LENGTH_LONG).show();
							setList1();
						} else {
							setList1();
						}
					} else {
						if (object == null) {
							Toast.makeText(getApplicationContext(), "服务器有问题！",
									Toast.LENGTH_LONG).show();
							setList2();
						} else if (object.toString().equals("[]")) {
							Toast.makeText(getApplicationContext(), "没有政策！",
									Toast.LENGTH_LONG).show();
							setList2();
						} else if (object.toString().equals("error")) {
							Toast.makeText(getApplicationContext(), "网络异常！",
									Toast.LENGTH_LONG).show();
							setList2();
						} else {
							setList2();
						}
					}
					// setList1 or setList2 made a new adapter; attaching it shows the refreshed
					// rows, and onLoad ends the pull animation.
					mListView.setAdapter(listItemAdapter);
					onLoad();
					fresh_onice = true;
				}
			}.execute();
		}
	}

	// load more callback
	@Override
	public void onLoadMore() {
		Log.i("policylog0", "eeee");

		// Skipped while an earlier load-more is still running.
		if (loadmore_onice) {
			loadmore_onice = false;
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					if (flag_type == 0) {
						type = "高新区惠企政策";
					} else if (flag_type == 1) {
						type = "西安市惠企政策";
					} else if (flag_type == 2) {
						type = "陕西省惠企政策";
					} else if (flag_type == 3) {
						type = "国家惠企政策";
					}

					if (browseMode_flag) {
						// Once flag is cleared by a short page, nothing is requested;
						// onPostExecute then only notifies the adapter and stops the footer
						// animation.
						if (flag) {
							Log.i("policylog", "ff");
							// Example: after page 1 pageNumber becomes 2 and the call passes
							// intertime[9], the tenth entry's time; after page 2 it becomes 3 and
							// passes intertime[19]. The new entries land at indices 10 to 19 and
							// 20 to 29.
							pageNumber++;
							// continue from the time of the last entry of the previous page
							getPolicy(intertime[9 + (pageNumber - 2) * 10], "down", 10,
									type);
						}
					} else {
						if (flag1) {
							Log.i("policylog", "ff");
							// Search pages are requested by number rather than by time;
							// pageNumber1 2 stores its entries at indices 10 to 19 of the suffix-1
							// arrays.
							pageNumber1++;
							searchPolicy(
									policyEditText.getText().toString(),
									pageNumber1, 10, null, type);
						}
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					if (browseMode_flag) {
						if (flag) {
							// Nothing came: the next load asks for this page again.
							if (num == 0) pageNumber--;
							if (object == null) {
								Toast.makeText(getApplicationContext(),
										"服务器有问题！", Toast.LENGTH_LONG).show();

							} else if (object.toString().equals("[]")) {
								Toast.makeText(getApplicationContext(),
										"没有政策！", Toast.LENGTH_LONG).show();

							} else if (object.toString().equals("error")) {
								Toast.makeText(getApplicationContext(),
										"网络异常！", Toast.LENGTH_LONG).show();
							} else {
								// New rows are appended to listItem rather than rebuilt, so the
								// attached adapter only needs notifyDataSetChanged. Indices start
								// at (pageNumber - 1) * 10, where getPolicy wrote them.
								for (int i = 0; i < num; i++) {
									HashMap<String, Object> map = new HashMap<String, Object>();
									map.put("ItemTitle",
											title[(pageNumber - 1) * 10 + i]);// 标题文字
									map.put("ItemSummary",
											prompt[(pageNumber - 1) * 10 + i]);// 摘要文字
									map.put("ItemTime",
											intertime[(pageNumber - 1) * 10 + i]);// 时间文字
									map.put("ItemPotyname",
											potyname[(pageNumber - 1) * 10 + i]);
									listItem.add(map);
								}

								// Same end-of-data rule as setList1: a short page hides the footer
								// and stops further browse requests.
								if (num < 10) {
									mListView.Gone();
									flag = false;
								} else {
									mListView.Visible();
								}
							}
						}
					} else {
						if (flag1) {
							// Nothing came: the next load asks for this search page again.
							if (num == 0) pageNumber1--;
							if (object == null) {
								Toast.makeText(getApplicationContext(),
										"服务器有问题！", Toast.LENGTH_LONG).show();
							} else if (object.toString().equals("[]")) {
								Toast.makeText(getApplicationContext(),
										"没有政策！", Toast.LENGTH_LONG).show();

							} else if (object.toString().equals("error")) {
								Toast.makeText(getApplicationContext(),
										"网络异常！", Toast.LENGTH_LONG).show();
							} else {
								for (int i = 0; i < num; i++) {
									HashMap<String, Object> map1 = new HashMap<String, Object>();
									map1.put("ItemTitle",
											title1[(pageNumber1 - 1) * 10 + i]);// 标题文字
									map1.put("ItemSummary",
											prompt1[(pageNumber1 - 1) * 10 + i]);// 摘要文字
									map1.put("ItemTime",
											intertime1[(pageNumber1 - 1) * 10 + i]);// 时间文字
									map1.put("ItemPotyname",
											potyname1[(pageNumber1 - 1) * 10 + i]);
									listItem.add(map1);
								}

								if (num < 10) {
									mListView.Gone();
									flag1 = false;
								} else {
									mListView.Visible();
								}
							}
						}
					}
					// Runs in each branch, including when no request was made, so the footer
					// spinner always stops.
					listItemAdapter.notifyDataSetChanged();
					onLoad();
					loadmore_onice = true;
				}
			}.execute();
		}
	}

	/**
	 * Ends both the pull-to-refresh and load-more animations and stamps the header with the
	 * current local time; called at the end of each refresh and load-more.
	 */
	private void onLoad() {
		String time = new Date().toLocaleString();
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(time);
	}

	// search from webservice
	public void searchPolicy(String keywords, int pageNumber, int pageCount,
			String isPush, String type) {
		// Same SOAP pattern as getPolicy against the searchPolicy operation, with in0 keywords,
		// in1 page number, in2 page size, in3 isPush (null from every caller here) and in4 type;
		// results go to the suffix-1 arrays.
		final String nameSpace = "http://xfire.firm.service.example";
		final String methodName = "searchPolicy";
		final String endPoint = ZenrovelApplication.serverUrl;
		final String soapAction = "http://xfire.firm.service.example/searchPolicy";

		// 指定WebService的命名空间和调用的方法名
		SoapObject rpc = new SoapObject(nameSpace, methodName);

		// 设置调用WebService接口需要传入的参数
		rpc.addProperty("in0", keywords);
		rpc.addProperty("in1", pageNumber);
		rpc.addProperty("in2", pageCount);
		rpc.addProperty("in3", isPush);
		rpc.addProperty("in4", type);

		// 生成调用WebService方法的SOAP请求信息,指定SOAP的版本
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.bodyOut = rpc;
		// 设置是否调用的是.Net开发的WebService
		envelope.dotNet = true;
		// 将请求消息填写到SoapEnvelope里边
		envelope.setOutputSoapObject(rpc);

		// 创建HttpTransportSE对象，参数为WebService服务的网址
		HttpTransportSE transport = new HttpTransportSE(endPoint);
		try {
			transport.call(soapAction, envelope);
			// 获得服务器端返回的信息
			object = envelope.getResponse();
		} catch (Exception e) {
			e.printStackTrace();
			object = "error";
		}

		if (object == null) {
			num = 0;
		} else if (object.toString().equals("[]")) {
			num = 0;
		} else if (object.toString().equals("error")) {
			num = 0;
		} else {
			String result = object.toString();
			Log.i("policylog", result + "");
			try {
				array = new JSONArray(result);
				num = array.length();
				for (int i = 0; i < num; i++) {
					JSONObject item = array.getJSONObject(i);
					// pageNumber here is the parameter, which hides the field of the same name, so
					// the field is neither read nor changed. Example: page 2 of 10 writes indices
					// 10 to 19.
					intertime1[(pageNumber - 1) * pageCount + i] = item
							.getString("poli_intertime");
					source1[(pageNumber - 1) * pageCount + i] = item
							.getString("poli_poli_source");
					content1[(pageNumber - 1) * pageCount + i] = item
							.getString("poli_content");
					title1[(pageNumber - 1) * pageCount + i] = item
							.getString("poli_title");
					prompt1[(pageNumber - 1) * pageCount + i] = item
							.getString("poli_prompt");
					id1[(pageNumber - 1) * pageCount + i] = item
							.getString("poli_id");
					potyname1[(pageNumber - 1) * pageCount + i] = item
							.getString("poty_name");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key asks for confirmation and consumes the event; only the positive button
		// finishes, and setCancelable(false) stops another back press from dismissing the dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
			builder.setMessage("确定退出吗？")
					.setCancelable(false)
					.setPositiveButton("是",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									ThirdActivity.this.finish();
								}
							})
					.setNegativeButton("否",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});
			// 创建Alert对话框
			AlertDialog alert = builder.create();
			alert.show();
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}

	/**
	 * SimpleAdapter that, after the normal key-to-view binding, rewrites each row's title with a
	 * colored bracketed potyname prefix, shows a badge for titles found in the push table and
	 * applies the stored text size.
	 */
	class PolicyItemAdapter extends SimpleAdapter {

		public PolicyItemAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

		@Override
		public void setViewText(TextView v, String text) {
			super.setViewText(v, text);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Inflates a new row when convertView is null, reuses convertView otherwise, and binds
			// the mapped keys to their TextViews.
			View v = super.getView(position, convertView, parent);

			try {
				// The Holder is built only for newly inflated rows; reused rows already carry it
				// as their tag.
				if (convertView == null) {
					Holder h = new Holder();
					h.title = (TextView) v.findViewById(R.id.title);
					h.summary = (TextView) v.findViewById(R.id.summary);
					h.titertime = (TextView) v.findViewById(R.id.titertime);
					h.potyname = (TextView) v.findViewById(R.id.potyname);
					h.push_flag = (ImageView) v.findViewById(R.id.push_flag);
					v.setTag(h);
				}

				// The map from listItem at this position.
				HashMap<String, Object> item = (HashMap<String, Object>) getItem(position);
				String name = (String) item.get("ItemTitle");
				String potyname = (String) item.get("ItemPotyname");
				Holder h = (Holder) v.getTag();
				// Each bound row runs one query against the push database.
				if (getPushcontent(name)) {
					h.push_flag.setVisibility(View.VISIBLE);
				} else {
					h.push_flag.setVisibility(View.GONE);
				}
				// Example: potyname "A" and title "B" give "<font color=#eb7d0f>[A]</font>B", so
				// the colored type shows before the title, and the separate potyname view is
				// emptied to avoid showing it twice.
				String newcontent = "<font color=#eb7d0f>[" + potyname
						+ "]</font>" + name;
				Spanned text = Html.fromHtml(newcontent);
				h.potyname.setText("");
				h.title.setText(text);
				setSize(h);

			} catch (Exception e) {
				// Any exception in these steps is logged and the row is still returned with
				// SimpleAdapter's plain binding.
				e.printStackTrace();
			}

			return v;
		}

		/**
		 * Sizes follow sql_content: huge gives 20 and 19, big 17 and 16, middle 14 and 13, small
		 * 11 and 10, with title and potyname one step above summary and time. Any other value
		 * leaves the sizes already on the views; a null value throws, which getView catches.
		 */
		public void setSize(Holder h) {
			if (sql_content.equals("huge")) {
				Log.i("policylog", "a");
				h.title.setTextSize(20);
				h.potyname.setTextSize(20);
				h.summary.setTextSize(19);
				h.titertime.setTextSize(19);
			} else if (sql_content.equals("big")) {
				Log.i("policylog", "b");
				h.title.setTextSize(17);
				h.potyname.setTextSize(17);
				h.summary.setTextSize(16);
				h.titertime.setTextSize(16);
			} else if (sql_content.equals("middle")) {
				Log.i("policylog", "c");
				h.title.setTextSize(14);
				h.potyname.setTextSize(14);
				h.summary.setTextSize(13);
				h.titertime.setTextSize(13);
			} else if (sql_content.equals("small")) {
				Log.i("policylog", "d");
				h.title.setTextSize(11);
				h.potyname.setTextSize(11);
				h.summary.setTextSize(10);
				h.titertime.setTextSize(10);
			}
		}

		/**
		 * Caches a row's views, found once per inflated row and stored as its tag.
		 */
		private class Holder {
			TextView title;
			TextView summary;
			TextView titertime;
			TextView potyname;
			ImageView push_flag;
		}
	}

}
