/*
 * Hosts a three-tab screen with a start button that leads into the reporting flow. onCreate builds
 * the tabs through createTabs, then wires the start button and a tab-change listener that
 * recolours the three bottom labels b1 to b3 so that only the selected one is highlighted. The
 * start button reads the stored token, role and type from SharedAccount to choose between the
 * login screen, a direct screen or a two-option picker dialog. onResume refreshes the badges num2
 * and num3 from a local push database through getPushcontentCount, which opens and closes that
 * database on every call.
 */
package com.zenrovel.souqi;

import android.annotation.SuppressLint;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.cybevel.report.activity.MonthReportList;
import com.cybevel.report.activity.MonthReportNotifyList;
import com.zenrovel.souqi.reports.EnterpriseAdministratorAct;
import com.zenrovel.souqi.reports.EnterpriseUsersAct;
import com.zenrovel.souqi.reports.LoginAct;
import com.zenrovel.souqi.reports.model.SharedAccount;

public class MainActivity extends ActivityGroup {
	/**
	 * Static, so it holds the TabHost of the most recently created instance; createTabs reads it
	 * and must run after it is assigned.
	 */
	static TabHost tabHost;

	/**
	 * Badges for the second and third tabs, shown only while their push content count is above
	 * zero.
	 */
	TextView num2, num3;
	/**
	 * Opened and closed inside each getPushcontentCount call rather than kept open between calls.
	 */
	private SQLiteDatabase pushdb = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main1);
		tabHost = (TabHost) findViewById(R.id.tabhost);
		// Must follow the tabHost assignment above, because createTabs works through that field.
		createTabs();
		final TextView b1 = (TextView) findViewById(R.id.b1);
		final TextView b2 = (TextView) findViewById(R.id.b2);
		num2 = (TextView) findViewById(R.id.num2);
		final TextView b3 = (TextView) findViewById(R.id.b3);
		num3 = (TextView) findViewById(R.id.num3);
		RelativeLayout start_button = (RelativeLayout) findViewById(R.id.tab_start);
		
		// 判断填报系统开启关闭
		if (!((ZenrovelApplication)getApplication()).isReportOpen()) {
			// The listener below is still attached, but a GONE view receives no clicks.
			start_button.setVisibility(View.GONE);
		}
		
		start_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// No stored token is treated as not logged in, so the user is sent to the login
				// screen first.
				if (SharedAccount.getToken(getBaseContext()) == null) {
					Intent intent = new Intent(MainActivity.this,
							LoginAct.class);
					startActivity(intent);
					overridePendingTransition(R.anim.in_from_right,
							R.anim.out_to_left);
				} else {
					int role = SharedAccount.getRole(getBaseContext());
					int type = SharedAccount.getType(getBaseContext());
					// Role 0 routes by type: 1 opens EnterpriseUsersAct, 2 opens MonthReportList,
					// and any other type lets the user choose. Role 1 always gets the
					// administrator picker, and any other role does nothing.
					if (role ==0)
				  {
					if (type ==1) {
						Intent intent = new Intent(MainActivity.this,
								EnterpriseUsersAct.class);
						startActivity(intent);
						overridePendingTransition(R.anim.in_from_right,
								R.anim.out_to_left);
					}else if (type ==2) {
						// Unlike the other routes, this one starts without the slide transition.
						Intent intent = new Intent(MainActivity.this,MonthReportList.class);
						startActivity(intent);
					}
					else
						startPickerChoice();
					} else if (role == 1) {
						startRolePickerChoice();
					}
				}
			}

		});

		// The ids compared here are the tags given in createTabs, so renaming a tag means changing
		// both places.
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				// Each branch sets all three labels, so exactly one has the yellow text, hover
				// icon and pressed background, and the other two are reset.
				if (tabId.equals("Home")) {
					b1.setTextColor(getResources().getColor(R.color.yellow));
					b1.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.ic_search_hover, 0, 0, 0);
					findViewById(R.id.bg1).setBackgroundResource(
							R.drawable.pressed);
					b2.setTextColor(getResources().getColor(R.color.white));
					b2.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.ic_tongzhi, 0, 0, 0);
					findViewById(R.id.bg2).setBackgroundResource(
							R.drawable.no_pressed);
					b3.setTextColor(getResources().getColor(R.color.white));
					b3.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.ic_zhengce, 0, 0, 0);
					findViewById(R.id.bg3).setBackgroundResource(
							R.drawable.no_pressed);
				}
				if (tabId.equals("Another")) {
					b1.setTextColor(getResources().getColor(R.color.white));
					b1.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.ic_search, 0, 0, 0);
					findViewById(R.id.bg1).setBackgroundResource(
							R.drawable.no_pressed);
					b2.setTextColor(getResources().getColor(R.color.yellow));
					b2.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.ic_tongzhi_hover, 0, 0, 0);
					findViewById(R.id.bg2).setBackgroundResource(
							R.drawable.pressed);
					b3.setTextColor(getResources().getColor(R.color.white));
					b3.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.ic_zhengce, 0, 0, 0);
					findViewById(R.id.bg3).setBackgroundResource(
							R.drawable.no_pressed);
				}
				if (tabId.equals("Third")) {
					b1.setTextColor(getResources().getColor(R.color.white));
					b1.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.ic_search, 0, 0, 0);
					findViewById(R.id.bg1).setBackgroundResource(
							R.drawable.no_pressed);
					b2.setTextColor(getResources().getColor(R.color.white));
					b2.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.ic_tongzhi, 0, 0, 0);
					findViewById(R.id.bg2).setBackgroundResource(
							R.drawable.no_pressed);
					b3.setTextColor(getResources().getColor(R.color.yellow));
					b3.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.ic_zhengce_hover, 0, 0, 0);
					findViewById(R.id.bg3).setBackgroundResource(
							R.drawable.pressed);
				}
			}
		});
	}

	@SuppressLint("NewApi")
	private void startPickerChoice() {
		final String[] Type = { "规上企业", "投服局企业" };
		AlertDialog alert = new AlertDialog.Builder(this,
				AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setTitle("请选择企业类型")
				.setItems(Type, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
				         // which is the index into Type, so any index other than 0 takes the
				         // second branch.
				         if(which==0)
						{
						  Intent intent = new Intent(MainActivity.this,
								EnterpriseUsersAct.class);
						  startActivity(intent);
						  overridePendingTransition(R.anim.in_from_right,
								R.anim.out_to_left);
						}
						else
						{
							Intent intent = new Intent(MainActivity.this,MonthReportList.class);
							startActivity(intent);
						}
					}
				}).create();
		alert.show();
	}

	@SuppressLint("NewApi")
	private void startRolePickerChoice() {
		final String[] Type = { "规上企业", "投服局企业" };
		AlertDialog alert = new AlertDialog.Builder(this,
				AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setTitle("请选择企业类型")
				.setItems(Type, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
				         if(which==0)
						{
						  Intent intent = new Intent(MainActivity.this,
								EnterpriseAdministratorAct.class);
						  startActivity(intent);
						  overridePendingTransition(R.anim.in_from_right,
								R.anim.out_to_left);
						}
						else
						{
							Intent intent = new Intent(MainActivity.this,
									MonthReportNotifyList.class);
							startActivity(intent);
						}
					}
				}).create();
		alert.show();
	}

	/**
	 * Runs after onCreate and on every return to this screen, so the badges pick up rows stored in
	 * the meantime. A positive count is queried twice, opening the database twice.
	 */
	public void onResume() {
		super.onResume();
		// For example, 3 matching rows makes num2 visible with the text 3, while 0 makes it
		// INVISIBLE, which keeps its layout space.
		if (getPushcontentCount("push_notice") > 0) {
			num2.setVisibility(View.VISIBLE);
			num2.setText(String.valueOf(getPushcontentCount("push_notice")));
		} else
			num2.setVisibility(View.INVISIBLE);
		if (getPushcontentCount("push_policy") > 0) {
			num3.setVisibility(View.VISIBLE);
			num3.setText(String.valueOf(getPushcontentCount("push_policy")));
		} else
			num3.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Returns the number of rows in pushTable whose content column equals the argument, using a
	 * bound parameter instead of string concatenation.
	 */
	public int getPushcontentCount(String content) {
		// 打开或创建叫PushDataBase.db的数据库
		pushdb = openOrCreateDatabase("PushDataBase.db", Context.MODE_PRIVATE, null);
		// 第一个参数String：表名
		// 第二个参数String[]:要查询的列名
		// 第三个参数String：查询条件
		// 第四个参数String[]：查询条件的参数
		// 第五个参数String:对查询的结果进行分组
		// 第六个参数String：对分组的结果进行限制
		// 第七个参数String：对查询的结果进行排序
		String selection = "content=?";
		String[] selectionArgs = new String[] { content };
		Cursor cur = pushdb.query("pushTable", new String[] { "_id", "name",
				"content" }, selection, selectionArgs, null, null, null);
		// The count is read before the cursor and database are closed, because neither can be used
		// afterwards.
		int count = cur.getCount();
		cur.close();
		pushdb.close();
		return count;
	}

	private void createTabs() {
		// Setup with the local activity manager is required because each tab's content is an
		// activity started from an Intent inside this ActivityGroup.
		tabHost.setup(this.getLocalActivityManager());

		// Reduces the host's bottom padding by 4 pixels and keeps the other sides.
		tabHost.setPadding(tabHost.getPaddingLeft(), tabHost.getPaddingTop(),
				tabHost.getPaddingRight(), tabHost.getPaddingBottom() - 4);
		/** TAB 1 **/
		Intent homeIntent = new Intent(tabHost.getContext(), HomeTabGroup.class);
		// The tag Home is the tabId that onTabChanged matches for the first tab.
		tabHost.addTab(tabHost.newTabSpec("Home")
				.setIndicator(
						LayoutInflater.from(this).inflate(R.layout.background1,
								null)).setContent(homeIntent));
		/** TAB 2 **/
		Intent anotherIntent = new Intent(tabHost.getContext(),
				AnotherTabGroup.class);
		tabHost.addTab(tabHost
				.newTabSpec("Another")
				.setIndicator(
						LayoutInflater.from(this).inflate(R.layout.background2,
								null)).setContent(anotherIntent));
		/** TAB 3 **/
		Intent thirdIntent = new Intent(tabHost.getContext(),
				ThirdTabGroup.class);
		tabHost.addTab(tabHost
				.newTabSpec("Third")
				.setIndicator(
						LayoutInflater.from(this).inflate(R.layout.background3,
								null)).setContent(thirdIntent));
		// The tab-change listener is registered only after createTabs returns, so this selection
		// does not run its recolouring.
		tabHost.setCurrentTab(0);
	}
}
