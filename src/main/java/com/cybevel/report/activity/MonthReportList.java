/*
 * Lists month reports in an XListView backed by ReportListAdapter, which is refilled each time the
 * screen starts and asked for more rows when the list's load-more listener fires. Tapping a row
 * opens MonthReportNewActivity with that report's id as the pid extra, while the menu's new-report
 * entry opens the same screen without pid. The popup menu is built on each tap from the stored
 * role: role 1 gets an extra entry for composing a push message, and every role can reach the push
 * list, a new report and the settings screen.
 */
package com.cybevel.report.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListPopupWindow;

import com.cybevel.report.activity.adapter.ReportListAdapter;
import com.zenrovel.souqi.R;
import com.zenrovel.souqi.reports.model.SharedAccount;
import com.zenrovel.souqi.settings.Settings;
import com.zenrovel.souqi.view.XListView;

/**
 *
 * @filename MonthReportList
 * @作用 月报单元的列表
 */
public class MonthReportList extends Activity {

	private ReportListAdapter moAdapter;
	private XListView moListView;
	private Button moBack, moSetting;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_month_report_list);

		initMember();
	}

	/**
	 * 返回按钮事件
	 */
	public void onBackBtClicked(View v) {
		this.finish();
	}

	private void initMember() {
		moBack = (Button) findViewById(R.id.login_back);
		moSetting = (Button) findViewById(R.id.setting);
		// The adapter takes this activity as its context; it has to exist before onStart, which
		// calls refresshList on it.
		moAdapter = new ReportListAdapter(this);
		moListView = (XListView) findViewById(R.id.reportlist_listView1);
		moListView.setAdapter(moAdapter);
		moListView.setPullLoadEnable(true);
		// Pull-to-load stays on and pull-to-refresh is off, so paging goes through onLoadMore.
		moListView.setPullRefreshEnable(false);
		moListView.setXListViewListener(xlistViewListener);
		moListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
				// The list position is one ahead of the adapter index, so position 1 reads report
				// 0.
				String pid = moAdapter.getReportId(position - 1);
				startLookActivity(pid);
			}
		});
	}

	/**
	 * xListview相关事件侦听器
	 */
	private XListView.IXListViewListener xlistViewListener = new XListView.IXListViewListener() {
		@Override
		public void onRefresh() {
		}

		@Override
		public void onLoadMore() {
			moAdapter.loadMore(moListView);
		}
	};

	@Override
	protected void onStart() {
		super.onStart();
		// onStart also runs when returning from a report or another screen, so the list is
		// reloaded after each visit.
		moAdapter.refresshList();
	}

	/**
	 * 启动活动查看月报活动
	 * 
	 * @param pid
	 */
	private void startLookActivity(String pid) {
		Intent it = new Intent(this, MonthReportNewActivity.class);
		it.putExtra("pid", pid);
		startActivity(it);
	}

	private void starNewActivity() {
		Intent it = new Intent(this, MonthReportNewActivity.class);
		startActivity(it);
	}

	/**
	 * 菜单弹窗事件
	 */
	@SuppressLint("NewApi")
	public void onMenuBtClicked(View v) {
		int role = SharedAccount.getRole(getBaseContext());
		View anchor = findViewById(R.id.popanchor);
		ListPopupWindow ppm = new ListPopupWindow(this);

		// Item positions differ by role: with role 1, index 1 is send push and 2 is new report;
		// otherwise index 1 is new report and 2 is settings.
		if (role == 1) {
			String[] data = new String[] { "推送列表", "发送推送", "新增月报", "设置" };
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.act_sel_item, R.id.textView1, data);
			ppm.setAdapter(adapter);
			ppm.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					if (arg2 == 2) {
						starNewActivity();
					} else if (arg2 == 1) {
						starSendPshActivity();
					} else if (arg2 == 0) {
						starPushListActivity();
					} else if (arg2 == 3) {
						Intent settings = new Intent(MonthReportList.this, Settings.class);
						startActivity(settings);
						overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
					}
				}
			});
		} else {
			String[] data = new String[] { "推送列表", "新增月报", "设置" };
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.act_sel_item, R.id.textView1, data);
			ppm.setAdapter(adapter);
			ppm.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					if (arg2 == 2) {
						Intent settings = new Intent(MonthReportList.this, Settings.class);
						startActivity(settings);
						overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
					} else if (arg2 == 1) {
						starNewActivity();
					} else if (arg2 == 0) {
						starPushListActivity();
					}
				}
			});
		}

		ppm.setAnchorView(anchor);
		// The offset is in pixels, placing the popup 3 px below the anchor view.
		ppm.setVerticalOffset(3);
		ppm.show();
	}

	/**
	 * 启动发送消息的主活动
	 */
	private void starSendPshActivity() {
		Intent it = new Intent(this, MonthReportInputNotify.class);
		startActivity(it);
	}

	/**
	 * 启动推送列表活动
	 */
	private void starPushListActivity() {
		Intent it = new Intent(this, MonthReportNotifyList.class);
		startActivity(it);
	}
}
