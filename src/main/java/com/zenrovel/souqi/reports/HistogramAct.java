/*
 * Draws a twelve-slot bar chart of a year's monthly values, either overall totals (TYPE_TOTAL) or
 * one company's figures (TYPE_ONE, the default). onCreate reads the type, company id and year from
 * the intent and sets a matching title, then load sends the matching request. onSuccess turns the
 * response into twelve floats and passes them to HistogramView.
 */
package com.zenrovel.souqi.reports;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrovel.souqi.R;
import com.zenrovel.souqi.reports.data.MonthPduData;
import com.zenrovel.souqi.reports.data.TotalMonth;
import com.zenrovel.souqi.reports.data.YearPduData;
import com.zenrovel.souqi.reports.model.NetApiConfig;
import com.zenrovel.souqi.reports.model.SharedAccount;
import com.zenrovel.souqi.reports.model.SoapNetCallHelper;
import com.zenrovel.souqi.settings.Settings;

import java.util.ArrayList;
import java.util.Calendar;

import net.tsz.afinal.annotation.view.ViewInject;

public class HistogramAct extends BaseReportsActivity {
	@ViewInject(id = R.id.histogramView)
	HistogramView histogramView;

	@ViewInject(id = R.id.title)
	TextView title;

	public final static String EXTRA_COMPANY_ID = "companyID";

	public final static String EXTRA_YEAR = "year";
	public final static String TYPE_EXTRA = "type";
	public final static String NAME_EXTRA = "name";
	/**
	 * TYPE_ONE is 0 and is used when the type extra is missing.
	 */
	public final static int TYPE_TOTAL = 1;
	public final static int TYPE_ONE = 0;

	private String mToken, mCompanyID;
	private int mType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.histogram);
		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.out_to_right,
						R.anim.in_from_left);
			}
		});
		findViewById(R.id.users_settings).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(HistogramAct.this,
								Settings.class);
						intent.putExtra("isreports", true);
						startActivity(intent);
						overridePendingTransition(R.anim.in_from_right,
								R.anim.out_to_left);
					}
				});
		mType = getIntent().getIntExtra(TYPE_EXTRA, TYPE_ONE);
		mToken = SharedAccount.getToken(this);
		mCompanyID = getIntent().getStringExtra(EXTRA_COMPANY_ID);

		// Defaults to the current calendar year when the extra is absent.
		int year = getIntent().getIntExtra(EXTRA_YEAR,
				Calendar.getInstance().get(Calendar.YEAR));
		if (mType == TYPE_TOTAL) {
			String text = getResources()
					.getString(R.string.title_histogram_total, year);
			title.setText(text);

		} else {
			String companyName = getIntent().getStringExtra(NAME_EXTRA);
			String text = getResources().getString(
					R.string.title_histogram_one, year, companyName);
			title.setText(text);
		}

		// year is passed as a string, and load's String.valueOf returns it unchanged.
		load(String.valueOf(year));
	}

	private void load(String year) {

		if (mType == TYPE_TOTAL) {
			// onSuccess does not check the ids "0" and "1"; it branches on mType instead.
			SoapNetCallHelper.callNet(this, NetApiConfig.getTotalReports,
					NetApiConfig.getTotalReports.creatParameter(mToken,
							String.valueOf(year)),
					"0",
					this);
		} else {
			SoapNetCallHelper.callNet(this, NetApiConfig.getReportsByYear,
					NetApiConfig.getReportsByYear.creatParameter(mToken,
							mCompanyID, String.valueOf(year)),
					"1",
					this);
		}

	}

	@SuppressWarnings("unchecked")
	@Override
	public void onSuccess(String id, Object body) {
		if (mType == TYPE_TOTAL) {
			ArrayList<TotalMonth> datas = (ArrayList<TotalMonth>) body;
			// An empty or null result shows a toast but still continues, so the chart is set to
			// all zeros.
			if (datas == null || datas.size() == 0) {
				Toast.makeText(this, R.string.no_data, Toast.LENGTH_LONG).show();
			}
			// Slots are filled by position in the response, entry i into slot i, and any slot
			// without an entry stays 0.
			float values[] = new float[12];
			for (int i = 0; datas != null && i < datas.size(); i++) {
				TotalMonth t = datas.get(i);
				try {
					// The int cast truncates toward zero, so "12.7" becomes 12; an unparseable
					// value is logged and its slot stays 0.
					values[i] = (int) Float.parseFloat(t.pduValue);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			histogramView.setData(values);
		} else {
			YearPduData datas = (YearPduData) body;
			if (datas == null || datas.monthPduData == null
					|| datas.monthPduData.size() == 0) {
				Toast.makeText(this, R.string.no_data, Toast.LENGTH_LONG).show();
			}
			float values[] = new float[12];
			// Same null and empty guards as above, so a missing month list also draws all zeros.
			for (int i = 0; datas != null && datas.monthPduData != null
					&& i < datas.monthPduData.size(); i++) {
				MonthPduData t = datas.monthPduData.get(i);
				try {
					// Unlike the total branch, the full float is kept here, so "12.7" stays 12.7.
					values[i] = Float.parseFloat(t.pduTotalValue);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			histogramView.setData(values);
		}
		super.onSuccess(id, body);
	}
}
