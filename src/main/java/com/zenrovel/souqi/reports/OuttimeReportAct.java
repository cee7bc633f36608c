/*
 * Shows a paged list of companies for the account's stored year and month. The rows are fetched
 * ten at a time through SoapNetCallHelper. onCreate reads the token, year and month, then sets up
 * the list with pull-to-refresh off and load-more on. onResume sends the first request once,
 * tagged "getTotaTimeLimit". Each success advances page and either replaces or appends the adapter
 * data, chosen by the tag. onLoadMore asks for the next page under the tag "getTotaTimeLimitMore",
 * and isLoading blocks a second such request until onEnd clears it.
 */
package com.zenrovel.souqi.reports;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.zenrovel.souqi.R;
import com.zenrovel.souqi.reports.adpter.OuttimeReportAdapter;
import com.zenrovel.souqi.reports.data.Company;
import com.zenrovel.souqi.reports.model.NetApiConfig;
import com.zenrovel.souqi.reports.model.SharedAccount;
import com.zenrovel.souqi.reports.model.SoapNetCallHelper;
import com.zenrovel.souqi.settings.Settings;
import com.zenrovel.souqi.view.XListView;
import com.zenrovel.souqi.view.XListView.IXListViewListener;

import java.util.ArrayList;

import net.tsz.afinal.annotation.view.ViewInject;

public class OuttimeReportAct extends BaseReportsActivity implements IXListViewListener {
	
	@ViewInject(id=R.id.outtimereport_title)
	TextView mTextTitle;
	
	/**
	 * Makes onResume send the first request and bind the adapter and listener only once per
	 * instance, not on every return from Settings.
	 */
	private boolean isfirst=true;
	
	OuttimeReportAdapter mOuttimeReportAdapter;
	XListView mListView;
	/**
	 * True from the moment a load-more request is sent until onEnd reports that it finished.
	 */
	private boolean isLoading = false;
	
	/**
	 * 1-based page number sent with each request; onSuccess increments it, so after the first page
	 * arrives it is 2 and the next load-more asks for page 2.
	 */
	int page = 1;
	int month;
	int year;
	String token;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.outtimereport);
		
		findViewById(R.id.enterprisestatistics_back).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.out_to_right,
						R.anim.in_from_left);
			}
		});
		
		findViewById(R.id.enterprisestatistics_settings).setOnClickListener(
				new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent settings = new Intent(OuttimeReportAct.this,
								Settings.class);
						settings.putExtra("isreports", true);
						startActivity(settings);
						overridePendingTransition(R.anim.in_from_right,
								R.anim.out_to_left);
					}
				});
		
		//获取用户的token，年，月
		token = SharedAccount.getToken(this);
		year = SharedAccount.getCompanyYear(this);
		month = SharedAccount.getCompanyMonth(this);
		
		// The title is the year, then 年, then the month, then 月, with no padding of the month.
		mTextTitle.setText(year+"年"+month+"月");
		
		mOuttimeReportAdapter = new OuttimeReportAdapter(this,year);
		mListView = (XListView) findViewById(R.id.outtimereport_list);
		mListView.setPullRefreshEnable(false);
		mListView.Gone_head();
		mListView.Visible();
		mListView.setPullLoadEnable(true);
		// The adapter itself handles item clicks, so it must exist before this call.
		mListView.setOnItemClickListener(mOuttimeReportAdapter);
		
		
	}
	/**网络请求*/
	@Override
	public void onResume() {
		super.onResume();
		if(isfirst){
			// Parameters are token, year, month, page and page size "10", all as strings.
			SoapNetCallHelper.callNet(this, NetApiConfig.getTotaTimeLimit , NetApiConfig.getTotaTimeLimit.creatParameter(token, year+"", month+"", page+"", "10"), "getTotaTimeLimit", this);
			mListView.setAdapter(mOuttimeReportAdapter);
			// The load-more listener is only attached here, so XListView cannot call onLoadMore on
			// this activity before the first request is sent.
			mListView.setXListViewListener(this);
			isfirst=false;
		}
		
	}

	@Override
	public void onSuccess(String who, Object result) {
		// The page advances on every success, for both the first load and load-more.
		page++;
		@SuppressWarnings("unchecked")
		ArrayList<Company> totaldata = (ArrayList<Company>) result;
		
		// A page shorter than ten rows is taken as the last one, so load-more is switched off; for
		// example, 7 rows disable it and 10 rows keep it on.
		if (totaldata.size() < 10) {
			mListView.setPullLoadEnable(false);
		}
		
		// The tag decides the result: the first load replaces the adapter data, and load-more
		// appends to it.
		if("getTotaTimeLimit".equals(who)){
			mOuttimeReportAdapter.setData(totaldata);
		}else if("getTotaTimeLimitMore".equals(who)){
			mListView.stopLoadMore();
			mOuttimeReportAdapter.addData(totaldata);
		}
		
		
		super.onSuccess(who, result);
	}

	@Override
	public void onEnd(String who) {
		// Clearing the flag here, not in onSuccess, lets another load-more be sent after a failure
		// as well.
		isLoading = false;
		
		if ("getTotaTimeLimitMore".equals(who)) {

			mListView.stopLoadMore();
		}

		super.onEnd(who);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.out_to_right,
					R.anim.in_from_left);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Left empty because pull-to-refresh is disabled in onCreate.
	 */
	@Override
	public void onRefresh() {
		
		
	}

	@Override
	public void onLoadMore() {
		//加载更多
		if (!isLoading) {

			// Same request as in onResume, but with the load-more tag and an extra trailing false
			// argument.
			SoapNetCallHelper
					.callNet(
							this,
							NetApiConfig.getTotaTimeLimit,
							NetApiConfig.getTotaTimeLimit.creatParameter(
                                    token,
									year + "",
									month + "",
									page + "", "10"),
							"getTotaTimeLimitMore", OuttimeReportAct.this,
							false);

			// The flag is set after the call and stays set until onEnd runs.
			isLoading = true;
		}
		
	}	

}
