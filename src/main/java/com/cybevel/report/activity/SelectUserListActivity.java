/*
 * Lets the user pick recipients from SelectUserListAdapter's list and hands them back to the
 * caller. Each row tap passes the tapped row view and its position to the adapter's
 * updateSelectBox; confirming asks the adapter for the checked ids and names as strings, returns
 * them as the selectedUsers and selectedUserNames extras with result code 100, and finishes.
 */
package com.cybevel.report.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.cybevel.report.activity.adapter.SelectUserListAdapter;
import com.zenrovel.souqi.R;

/**
 * 
 * @filename SelectUserListActivity
 * @作用 选择人员列表界面
 */
public class SelectUserListActivity extends Activity {

	private ListView moListView;
	private Button moConfirm;

	private SelectUserListAdapter moAdapter;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_select_userlist);

		initMember();
	}

	/**
	 * 初始化成员
	 */
	private void initMember() {
		moConfirm = (Button) findViewById(R.id.userlist_confirm_button);
		moAdapter = new SelectUserListAdapter(this);

		moListView = (ListView) findViewById(R.id.userlist_lv);
		moListView.setAdapter(moAdapter);
		moListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
				moAdapter.updateSelectBox(v, position);
			}
		});
	}

	public void onEnsureSelectClicked(View v) {
		String ids = moAdapter.getCheckedSenderId();
		String names = moAdapter.getCheckedSenderName();
		Intent it = new Intent();
		it.putExtra("selectedUsers", ids);
		it.putExtra("selectedUserNames", names);
		// The calling screen reads only the extras and not this code, so returning 100 rather than
		// RESULT_OK still delivers the selection.
		setResult(100, it);
		this.finish();
	}

	public void onBackBtClicked(View v) {
		// Finishing with no result gives the caller null data, which leaves its earlier selection
		// unchanged.
		this.finish();
	}
}
