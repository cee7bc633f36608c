/*
 * Lists report entries (TotalNormal) for the account's stored year and month, page by page with
 * ten items per request. onResume makes the first request once, and pulling up at the end of the
 * list calls onLoadMore for the next page. Responses arrive in onSuccess, which replaces the list
 * for the first page and appends later pages. onEnd clears the loading flag so that another page
 * can be requested.
 */
package com.zenrovel.souqi.reports;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zenrovel.souqi.R;
import com.zenrovel.souqi.reports.adpter.HasReportAdapter;
import com.zenrovel.souqi.reports.data.TotalNormal;
import com.zenrovel.souqi.reports.model.NetApiConfig;
import com.zenrovel.souqi.reports.model.SharedAccount;
import com.zenrovel.souqi.reports.model.SoapNetCallHelper;
import com.zenrovel.souqi.settings.Settings;
import com.zenrovel.souqi.view.XListView;

import java.util.ArrayList;

import net.tsz.afinal.annotation.view.ViewInject;

public class HasReportAct extends BaseReportsActivity implements
		XListView.IXListViewListener {
	XListView mListView;
	HasReportAdapter mHasReportAdapter;
	/**
	 * Ensures onResume's first load and adapter hookup happen only on the first resume, not each
	 * time the screen comes back.
	 */
	private boolean isfirst = true;
	String token;
	int year, month;
	/**
	 * The 1-based number of the next page to request; onSuccess increments it after each response,
	 * so it is 2 after the first page arrives.
	 */
	int page = 1;

	@ViewInject(id = R.id.hasreport_title)
	TextView mTextTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.hasreport);
		findViewById(R.id.enterprisestatistics_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						HasReportAct.this.finish();
						HasReportAct.this.overridePendingTransition(
								R.anim.out_to_right, R.anim.in_from_left);
					}
				});
		findViewById(R.id.enterprisestatistics_settings).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(HasReportAct.this,
								Settings.class);
						intent.putExtra("isreports", true);
						startActivity(intent);
						HasReportAct.this.overridePendingTransition(
								R.anim.in_from_right, R.anim.out_to_left);
					}
				});
		token = SharedAccount.getToken(this);
		year = SharedAccount.getCompanyYear(this);
		month = SharedAccount.getCompanyMonth(this);
		mTextTitle.setText(year + "年" + month + "月");
		mHasReportAdapter = new HasReportAdapter(this, year);
		mListView = (XListView) findViewById(R.id.hasreport_list);
		// Pull-to-refresh is turned off, and only pull-up loading is enabled below.
		mListView.setPullRefreshEnable(false);
		mListView.Gone_head();
		mListView.Visible();

		mListView.setPullLoadEnable(true);
		mListView.setOnItemClickListener(mHasReportAdapter);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (isfirst) {
			SoapNetCallHelper.callNet(this, NetApiConfig.getTotalNormal,
					NetApiConfig.getTotalNormal.creatParameter(token, "" + year,
							"" + month, "" + page, "10"),
					"getTotalNormal", this);
			mListView.setAdapter(mHasReportAdapter);
			mListView.setXListViewListener(this);
			isfirst = false;
		}
	}

	@SuppressWarnings({ "unchecked", "unused" })
	@Override
	public void onSuccess(String id, Object body) {
		// Incremented for either id, so a first load followed by two load-mores asks for pages 1,
		// 2 and 3.
		page++;
		ArrayList<TotalNormal> totaldata = (ArrayList<TotalNormal>) body;
		// A short page, for example 7 items against the page size of 10, means there is no more
		// data, so pull-up loading is switched off.
		if (totaldata.size() < 10) {
			mListView.setPullLoadEnable(false);
		}
		if ("getTotalNormalMore".equals(id)) {
			mListView.stopLoadMore();
			mHasReportAdapter.addData(totaldata);
		} else if ("getTotalNormal".equals(id)) {
			mHasReportAdapter.setData(totaldata);
		}
		super.onSuccess(id, body);
	}

	@Override
	public void onEnd(String id) {
		// Clearing the flag here, once a call has ended, lets onLoadMore send the next request.
		isLoading = false;
		if ("getTotalNormalMore".equals(id)) {
			mListView.stopLoadMore();
		}
		super.onEnd(id);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			this.overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onRefresh() {
	}

	private boolean isLoading = false;

	/** 上拉触发 */
	@Override
	public void onLoadMore() {
		// Blocks overlapping requests, which would fetch the same page twice because page only
		// advances in onSuccess.
		if (!isLoading) {
			// Same call as the first load, but the "getTotalNormalMore" id makes onSuccess append
			// instead of replace.
			SoapNetCallHelper.callNet(this, NetApiConfig.getTotalNormal,
					NetApiConfig.getTotalNormal.creatParameter(token, "" + year,
							"" + month, "" + page, "10"),
					"getTotalNormalMore", this, false);
			isLoading = true;
		}
	}
}
