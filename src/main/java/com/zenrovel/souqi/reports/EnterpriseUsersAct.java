/*
 * Shows one company's monthly report list for a year and links to the company's details, a
 * histogram and settings. If the "from" extra is 1, the company name, id and year come from the
 * intent and the yearly accumulated reports are requested. Otherwise the signed-in account's
 * company and the current year are used, and the plain reports call is made. Results arrive in
 * onSuccess, which tells the calls apart by the id string passed to SoapNetCallHelper.callNet and
 * then fills the list adapter or opens the company information screen.
 */
package com.zenrovel.souqi.reports;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrovel.souqi.InformationActivity;
import com.zenrovel.souqi.R;
import com.zenrovel.souqi.reports.adpter.UserReportsAdapter;
import com.zenrovel.souqi.reports.alarm.ReportsAlarmService;
import com.zenrovel.souqi.reports.data.CompanyDetail;
import com.zenrovel.souqi.reports.data.User;
import com.zenrovel.souqi.reports.data.YearPduData;
import com.zenrovel.souqi.reports.model.NetApiConfig;
import com.zenrovel.souqi.reports.model.SharedAccount;
import com.zenrovel.souqi.reports.model.SharedAlarms;
import com.zenrovel.souqi.reports.model.SoapNetCallHelper;
import com.zenrovel.souqi.settings.Settings;

import java.util.Calendar;

import net.tsz.afinal.annotation.view.ViewInject;

public class EnterpriseUsersAct extends BaseReportsActivity {
	public final static String EXTRA_COMPANY_NAME = "companyname";
	public final static String EXTRA_COMPANY_ID = "companyID";
	public final static String EXTRA_YEAR = "year";
	public final static String EXTRA_FROM = "from";

	/**
	 * 1 means the screen was opened for a chosen company; any other value, including the default 0
	 * when the extra is absent, means the account's own company.
	 */
	int from;
	String token;
	String companyID;
	private String mCompanyName;
	private int year;

	@ViewInject(id = R.id.title)
	TextView mTitle;

	@ViewInject(id = R.id.company_title)
	TextView mCompanTitle;

	UserReportsAdapter mUserReportsAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.enterprise_users);
		token = SharedAccount.getToken(this);
		from = getIntent().getIntExtra(EXTRA_FROM, 0);
		if (from == 1) {
			mCompanyName = getIntent().getStringExtra(EXTRA_COMPANY_NAME);
			companyID = getIntent().getStringExtra(EXTRA_COMPANY_ID);
			// -1 marks a missing extra, and the code then falls back to the current calendar year.
			year = getIntent().getIntExtra(EXTRA_YEAR, -1);
			if (year == -1)
				year = Calendar.getInstance().get(Calendar.YEAR);
		} else {
			mCompanyName = SharedAccount.getCompanyName(getBaseContext());
			companyID = SharedAccount.getCompanyID(this);
			year = Calendar.getInstance().get(Calendar.YEAR);
		}
		// initView writes mCompanyName into the title, so the name must be resolved above first;
		// initListView creates the adapter that onSuccess later fills.
		initView();
		initListView();
		// Only the intent-driven case puts the year in the title, by formatting
		// enterprise_users_title with the chosen year.
		if (from == 1 && year > 0) {
			String txt = getResources().getString(
					R.string.enterprise_users_title, year);
			mTitle.setText(txt);
			SoapNetCallHelper.callNet(this, NetApiConfig.getAccumulativeReportsByYear,
					NetApiConfig.getAccumulativeReportsByYear.creatParameter(token,
							companyID, String.valueOf(year)),
					"getAccumulativeReportsByYear", this);
		} else {
			// onSuccess recognises this response by the id "getReports"; on this path the year
			// shown comes from the response itself.
			SoapNetCallHelper.callNet(this, NetApiConfig.getReports, NetApiConfig.getReports
					.creatParameter(token, companyID), "getReports",
					this);
		}
	}

	private void initView() {
		findViewById(R.id.users_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
				overridePendingTransition(R.anim.out_to_right,
						R.anim.in_from_left);
			}
		});
		findViewById(R.id.users_settings).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(EnterpriseUsersAct.this,
								Settings.class);
						intent.putExtra("isreports", true);
						startActivity(intent);
						overridePendingTransition(R.anim.in_from_right,
								R.anim.out_to_left);
					}
				});
		findViewById(R.id.user_information).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Company details are fetched only when this is tapped; the response comes
						// back to onSuccess as "getCompanyDetail", which opens the information
						// screen.
						SoapNetCallHelper.callNet(EnterpriseUsersAct.this,
								NetApiConfig.getCompanyDetail,
								NetApiConfig.getCompanyDetail.creatParameter(companyID),
								"getCompanyDetail",
								EnterpriseUsersAct.this);
					}
				});
		findViewById(R.id.user_picture).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Sends TYPE_ONE with this company's id and year, so the histogram loads
						// the same company and year shown here.
						Intent i = new Intent(getBaseContext(),
								HistogramAct.class);
						i.putExtra(HistogramAct.NAME_EXTRA, mCompanyName);
						i.putExtra(HistogramAct.TYPE_EXTRA,
								HistogramAct.TYPE_ONE);
						i.putExtra(HistogramAct.EXTRA_COMPANY_ID, companyID);
						i.putExtra(HistogramAct.EXTRA_YEAR, year);
						startActivity(i);
						overridePendingTransition(R.anim.in_from_right,
								R.anim.out_to_left);
					}
				});
		mCompanTitle.setText(mCompanyName);
	}

	private void initListView() {
		mUserReportsAdapter = new UserReportsAdapter(this);
		ListView mListView = (ListView) findViewById(R.id.user_list);
		// A blank footer of enterprise_users_bottom_height adds that much empty scroll space after
		// the last row.
		View v = new View(this);
		int h = (int) getResources().getDimension(
				R.dimen.enterprise_users_bottom_height);
		v.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, h));
		mListView.addFooterView(v);
		mListView.setAdapter(mUserReportsAdapter);
	}

	@Override
	public void onSuccess(String id, Object body) {
		if ("getReports".equals(id)) {
			YearPduData year = (YearPduData) body;
			// Both report calls deliver a YearPduData, and the adapter receives its month list
			// together with the year.
			mUserReportsAdapter.setData(year.monthPduData, year.year);
			// The last month is saved and ReportsAlarmService started only for normal-role users
			// and only on the "getReports" path, not after the by-year call.
			if (SharedAccount.getRole(this) == User.ROLE_NORMAL) {
				SharedAlarms.saveLastMonth(this, year);
				Intent i = new Intent(this, ReportsAlarmService.class);
				startService(i);
			}
		} else if ("getCompanyDetail".equals(id)) {
			CompanyDetail u = (CompanyDetail) body;
			Intent intent = new Intent(this, InformationActivity.class);
			intent.putExtra("isreports", true);
			Bundle bundle = new Bundle();
			// Copies each CompanyDetail field under a fixed string key; u.map must be non-null
			// because its coordinates are read from it directly.
			bundle.putString("name", u.companyName);
			bundle.putString("address", u.address);
			bundle.putString("phonenumber", u.phone);
			bundle.putString("vocation", u.industry);
			bundle.putString("introduce", u.introduce);
			bundle.putString("postcode", u.postcode);
			bundle.putString("pos_x", u.map.pos_x);
			bundle.putString("pos_y", u.map.pos_y);
			bundle.putString("id", companyID);
			intent.putExtras(bundle);
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		} else if ("getAccumulativeReportsByYear".equals(id)) {
			YearPduData year = (YearPduData) body;
			mUserReportsAdapter.setData(year.monthPduData, year.year);
		}
		// The base handling runs after the per-id work, whatever the id.
		super.onSuccess(id, body);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result is handed to the adapter rather than to the superclass.
		mUserReportsAdapter.onActivityResult(requestCode, resultCode, data);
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
}
