/*
 * Searches companies by name and lists the matches. The search button reads the trimmed text and
 * the stored token, then sends a "search" request. onSuccess replaces the adapter's list with the
 * returned companies and shows a toast when there are none. The back button and the back key both
 * finish with a slide animation. The settings button opens Settings with "isreports" set to true.
 */
package com.zenrovel.souqi.reports;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.zenrovel.souqi.R;
import com.zenrovel.souqi.reports.adpter.ReportSearchAdapter;
import com.zenrovel.souqi.reports.data.Company;
import com.zenrovel.souqi.reports.model.NetApiConfig;
import com.zenrovel.souqi.reports.model.SharedAccount;
import com.zenrovel.souqi.reports.model.SoapNetCallHelper;
import com.zenrovel.souqi.settings.Settings;

import java.util.ArrayList;

import net.tsz.afinal.annotation.view.ViewInject;

public class ReportSearchAct extends BaseReportsActivity {
	
	ListView mListView;
	ReportSearchAdapter mReportSearchAdapter;
	
	@ViewInject(id=R.id.report_editText)
	EditText mTextSearch;
	
	String token,name;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.report_search);
		
		mReportSearchAdapter = new ReportSearchAdapter(this);
		mListView = (ListView) findViewById(R.id.searchreport_list);
		mListView.setOnItemClickListener(mReportSearchAdapter);
		// The adapter also serves as the item click listener, so it is built before both calls.
		mListView.setAdapter(mReportSearchAdapter);
		
		findViewById(R.id.reporteearch_back).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.out_to_right,
						R.anim.in_from_left);
			}
		});
		
		findViewById(R.id.reporteearch_settings).setOnClickListener(
				new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent settings = new Intent(ReportSearchAct.this,
								Settings.class);
						settings.putExtra("isreports", true);
						startActivity(settings);
						overridePendingTransition(R.anim.in_from_right,
								R.anim.out_to_left);
					}
				});
		
		findViewById(R.id.report_search).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The text is trimmed before sending, and the token is read again on each click,
				// so the current stored value is always used.
				name = mTextSearch.getText().toString().trim();
				token = SharedAccount.getToken(ReportSearchAct.this);
				SoapNetCallHelper.callNet(ReportSearchAct.this, NetApiConfig.search, NetApiConfig.search.creatParameter(token,name), "search", ReportSearchAct.this);
			}
		});
		
	}
	
	@Override
	public void onSuccess(String who, Object result) {
		@SuppressWarnings("unchecked")
		ArrayList<Company> totaldata = (ArrayList<Company>) result;
		// With an empty result, a toast is shown and setData is still called with the empty list.
		if(totaldata.size()==0){
			Toast.makeText(this, R.string.no_company, Toast.LENGTH_LONG).show();
		}
		mReportSearchAdapter.setData(totaldata);
		super.onSuccess(who, result);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed (returns true) so that the slide-out animation replaces the default
		// transition.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.out_to_right,
					R.anim.in_from_left);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
