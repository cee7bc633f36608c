/*
 * Shows sent push messages in an XListView backed by NotifyListAdapter, pages in more rows through
 * the adapter's loadMore, and opens noticeInformation for a tapped message. The tapped entity's
 * fields are copied into intent extras, and the screen change uses slide transitions. The list is
 * refreshed only in onRestart, that is when coming back to this screen after it was stopped, not
 * on first creation. The popup menu depends on the stored role: role 1 sees send push and
 * settings, any other role only settings.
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
import android.widget.ListPopupWindow;

import com.cybevel.report.activity.adapter.NotifyListAdapter;
import com.cybevel.report.activity.entity.NotifyListEntity;
import com.zenrovel.souqi.R;
import com.zenrovel.souqi.noticeInformation;
import com.zenrovel.souqi.reports.model.SharedAccount;
import com.zenrovel.souqi.settings.Settings;
import com.zenrovel.souqi.view.XListView;

/**
 *
 * @filename MonthReportNotifyList
 * @作用 推送列表消息的界面
 */
public class MonthReportNotifyList extends Activity {

	private NotifyListAdapter moAdapter;
	private XListView moListView;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_month_report_notifylist);

		initMember();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// onRestart is skipped on first launch, so this refresh covers only the return trip, for
		// example after viewing a message or sending a new one.
		moAdapter.refresshList();
	}


	/**
	 * 初始化成员
	 */
	private void initMember() {
		moAdapter = new NotifyListAdapter(this);
		moListView = (XListView) findViewById(R.id.notifylist_lv);
		// itemClick and xlistViewListener are field initializers, so both are set before onCreate
		// reaches this method.
		moListView.setOnItemClickListener(itemClick);
		moListView.setAdapter(moAdapter);
		moListView.setPullLoadEnable(true);
		moListView.setPullRefreshEnable(false);
		moListView.setXListViewListener(xlistViewListener);
	}

	/**
	 * 条目点击事件
	 */
	private AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
			// Shifts the list position down by one to get the adapter index, as the report list
			// does; position 1 maps to item 0.
			startNotifyActivity(position - 1);
		};
	};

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

	/**
	 * 返回按钮
	 */
	public void onBackBtClicked(View v) {
		this.finish();
	}

	@SuppressLint("NewApi")
	public void onMenuBtClicked(View v){
		int role = SharedAccount.getRole(getBaseContext());
		View anchor = findViewById(R.id.popanchor);
		ListPopupWindow ppm = new ListPopupWindow(this);
		
		if(role == 1){
			String[] data = new String[]{"发送推送","设置"};
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.act_sel_item, R.id.textView1, data);   
			ppm.setAdapter(adapter);
			ppm.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					if(arg2 == 0){
						starSendPshActivity();
					}else if(arg2 == 1){
						Intent settings = new Intent(MonthReportNotifyList.this,Settings.class);
						startActivity(settings);
						overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
					}
				}
			});
		}else{
			// Users without role 1 get a single entry, so index 0 is settings here while it is
			// send push in the branch above.
			String[] data = new String[]{"设置"};
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.act_sel_item, R.id.textView1, data);   
			ppm.setAdapter(adapter);
			ppm.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					if(arg2 == 0){
						Intent settings = new Intent(MonthReportNotifyList.this,Settings.class);
						startActivity(settings);
						overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
					}
				}
			});
		}
		
		ppm.setAnchorView(anchor);
		ppm.setVerticalOffset(3);
		ppm.show();
	}
	
	private void starSendPshActivity() {
		Intent it = new Intent(this, MonthReportInputNotify.class);
		startActivity(it);
	}

	/**
	 * 启动消息查看活动
	 */
	private void startNotifyActivity(int position) {
		NotifyListEntity detail = moAdapter.getItemData(position);
		Intent it = new Intent(this, noticeInformation.class);
		Bundle bundle = new Bundle();
		bundle.putString("intertime", detail.getCreate_time());
		bundle.putString("source", detail.getCreate_user());
		bundle.putString("content", detail.getMsg_content());
		bundle.putString("title", detail.getMsg_title());
		// The summary extra is filled with the title as well, so both keys carry the same text.
		bundle.putString("summary", detail.getMsg_title());
		bundle.putString("id", detail.getMsg_id());
		// Boolean extra set to true on each launch from this list, next to the bundle of message
		// fields.
		it.putExtra("FLAG_DARREN_NOTIFY", true);
		it.putExtras(bundle);
		startActivity(it);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}
}
