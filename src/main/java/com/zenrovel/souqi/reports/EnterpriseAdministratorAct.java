/*
 * Shows report totals for one year and month and lets the user change the month. onCreate wires
 * the navigation buttons, picks a default month, stores it with SharedAccount.saveTime and
 * requests getTotalByYearAndMonth. The answer arrives in onSuccess, which writes six totals into
 * the text views. onDateSet repeats the save, label update and request for the picked month,
 * reusing the token read in onCreate.
 */
package com.zenrovel.souqi.reports;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.Time;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.zenrovel.souqi.R;
import com.zenrovel.souqi.reports.adpter.UserReportsAdapter;
import com.zenrovel.souqi.reports.data.TotalData;
import com.zenrovel.souqi.reports.model.NetApiConfig;
import com.zenrovel.souqi.reports.model.SharedAccount;
import com.zenrovel.souqi.reports.model.SoapNetCallHelper;
import com.zenrovel.souqi.settings.Settings;
import com.zenrovel.view.datepicker.MyDatePicker;
import com.zenrovel.view.datepicker.MyDatePickerDialog;
import com.zenrovel.view.datepicker.MyDatePickerDialog.OnDateSetListener;

import net.tsz.afinal.annotation.view.ViewInject;

public class EnterpriseAdministratorAct extends BaseReportsActivity implements
        OnDateSetListener {
    String token;
    UserReportsAdapter mUserReportsAdapter;
    /**
     * Filled by FinalActivity's view injection from the layout set in onCreate; they are only
     * touched after setContentView.
     */
    @ViewInject(id = R.id.sum_pdu)
    TextView mTextSum_pdu;
    @ViewInject(id = R.id.hasreport_cp)
    TextView mTextHasreport_cp;
    @ViewInject(id = R.id.noreport_cp)
    TextView mTextNoreport_cp;
    @ViewInject(id = R.id.outtimereport_cp)
    TextView mTextOuttimereport_cp;
    @ViewInject(id = R.id.hasreport_pdu)
    TextView mTextHasreport_pdu;
    @ViewInject(id = R.id.outtimereport_pdu)
    TextView mTextOuttimereport_pdu;
    @ViewInject(id = R.id.datepicker)
    TextView mTextDatepicker;
    /**
     * month is kept one-based (1 to 12) and converted only at the date picker; day is set only in
     * onCreate, so after a pick the dialog still opens on the original day.
     */
    int year, month, day;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since window features cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.enterprise_administrator);
        findViewById(R.id.administrator_back).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
            }
        });

        findViewById(R.id.administrator_settings).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EnterpriseAdministratorAct.this, Settings.class);
                intent.putExtra("isreports", true);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        findViewById(R.id.datepicker).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog takes a zero-based month
                MyDatePickerDialog mDatepicker = new MyDatePickerDialog(
                        EnterpriseAdministratorAct.this, EnterpriseAdministratorAct.this, year,
                        month - 1, day);
                mDatepicker.show();
            }
        });

        // The three result buttons open the same statistics screen and differ only in the "tab"
        // extra, passed as the strings "0", "1" and "2".
        findViewById(R.id.report_yes).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(EnterpriseAdministratorAct.this,
                        EnterpriseStatisticsAct.class);
                intent.putExtra("tab", "0");
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
        findViewById(R.id.report_no).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(EnterpriseAdministratorAct.this,
                        EnterpriseStatisticsAct.class);
                intent.putExtra("tab", "1");
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
        findViewById(R.id.report_chaoqi).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(EnterpriseAdministratorAct.this,
                        EnterpriseStatisticsAct.class);
                intent.putExtra("tab", "2");
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
        findViewById(R.id.administrator_picture).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Only the year is passed, not the selected month.
                Intent i = new Intent(getBaseContext(), HistogramAct.class);
                i.putExtra("type", HistogramAct.TYPE_TOTAL);
                i.putExtra("year", year);
                startActivity(i);
            }
        });

        findViewById(R.id.amministrator_search).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(EnterpriseAdministratorAct.this, ReportSearchAct.class);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        // Read once here; onDateSet reuses it for every later request.
        token = SharedAccount.getToken(this);

        Time t = new Time();
        t.setToNow();
        year = t.year;
        // Time.month is zero-based, so one is added to match the one-based field.
        month = t.month + 1;
        day = t.monthDay;
        // In the first half of a month the previous month is shown
        if (day <= 15) {
            month--;
            // Wrap at January: on the 10th of month 1, month drops to 0, becomes 12 and the year
            // goes back by one, so the query targets December of the previous year.
            if (month == 0) {
                month = 12;
                year--;
            }
        }
        // Saved before the request, so the stored period matches the label even if the call fails.
        SharedAccount.saveTime(this, year, month);

        mTextDatepicker.setText(new StringBuilder().append(year).append("年").append(month)
                .append("月"));

        // Year and month are sent as plain decimal strings, for example month 3 as "3" with no
        // zero padding.
        SoapNetCallHelper.callNet(//
                this,
                NetApiConfig.getTotalByYearAndMonth,
                NetApiConfig.getTotalByYearAndMonth.creatParameter(token, "" + year, "" + month),
                "getTotalByYearAndMonth", this);
    }

    @Override
    public void onSuccess(String id, Object body) {
        // The cast expects a TotalData body; getTotalByYearAndMonth is the only request this
        // screen issues, so each success comes from it.
        TotalData totaldata = (TotalData) body;
        // The total, normal_value and timeLimit_value fields get the 亿元 suffix; normal, untreated
        // and timeLimit get 家.
        mTextSum_pdu.setText(new StringBuilder().append(totaldata.total).append("亿元"));
        mTextHasreport_cp.setText(new StringBuilder().append(totaldata.normal).append("家"));
        mTextHasreport_pdu.setText(new StringBuilder().append(totaldata.normal_value).append("亿元"));
        mTextNoreport_cp.setText(new StringBuilder().append(totaldata.untreated).append("家"));
        mTextOuttimereport_cp.setText(new StringBuilder().append(totaldata.timeLimit).append("家"));
        mTextOuttimereport_pdu.setText(new StringBuilder().append(totaldata.timeLimit_value)
                .append("亿元"));
        super.onSuccess(id, body);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes with the same reverse slide as the back button and returns true to consume
        // the key; other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    public void onDateSet(MyDatePicker view, int myear, int monthOfYear, int dayOfMonth) {
        // The picker supplies a zero-based month, so one is added, e.g. monthOfYear 11 becomes 12;
        // day is left unchanged.
        year = myear;
        month = monthOfYear + 1;
        SharedAccount.saveTime(this, year, month);
        mTextDatepicker.setText(new StringBuilder().append(year).append("年").append(month)
                .append("月"));
        SoapNetCallHelper.callNet(//
                this,
                NetApiConfig.getTotalByYearAndMonth,
                NetApiConfig.getTotalByYearAndMonth.creatParameter(token, "" + year, "" + month),
                "getTotalByYearAndMonth", this);
    }
}
