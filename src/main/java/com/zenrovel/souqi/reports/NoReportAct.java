/*
 * Pages through a list of companies for the cached year and month, ten at a time, using the token
 * cached at login. The first onResume sends page 1 and attaches the adapter and listener, and each
 * later load-more request asks for the current page under a different call id. onSuccess moves the
 * page counter on, replaces or appends adapter data depending on that id, and turns load-more off
 * once a page comes back short. onEnd clears the isLoading flag so the next request can be sent.
 */
package com.zenrovel.souqi.reports;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zenrovel.souqi.R;
import com.zenrovel.souqi.reports.adpter.NoReportAdapter;
import com.zenrovel.souqi.reports.data.Company;
import com.zenrovel.souqi.reports.model.NetApiConfig;
import com.zenrovel.souqi.reports.model.SharedAccount;
import com.zenrovel.souqi.reports.model.SoapNetCallHelper;
import com.zenrovel.souqi.settings.Settings;
import com.zenrovel.souqi.view.XListView;

import java.util.ArrayList;

import net.tsz.afinal.annotation.view.ViewInject;

public class NoReportAct extends BaseReportsActivity implements XListView.IXListViewListener
{
    XListView mListView;

    NoReportAdapter mNoReportAdapter;

    /**
     * Keeps the first request and the adapter setup to the first onResume, so coming back from
     * Settings does not reload or reset the list.
     */
    private boolean isfirst = true;

    @ViewInject(id = R.id.noreport_title)
    TextView mTextTitle;

    String token;

    /**
     * The next page to request; it starts at 1 and is only moved on in onSuccess, so a failed
     * request asks for the same page again.
     */
    int page = 1;

    int year, month;

    /**
     * Set while a load-more request is in flight so repeated onLoadMore calls do not send
     * duplicates; it is cleared in onEnd.
     */
    private boolean isLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.noreport);

        findViewById(R.id.enterprisestatistics_back).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                finish();
                overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
            }
        });
        findViewById(R.id.enterprisestatistics_settings).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                Intent intent = new Intent(NoReportAct.this, Settings.class);
                intent.putExtra("isreports", true);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

            }
        });

        token = SharedAccount.getToken(this);
        year = SharedAccount.getCompanyYear(this);
        month = SharedAccount.getCompanyMonth(this);

        mTextTitle.setText(year + "年" + month + "月");

        mNoReportAdapter = new NoReportAdapter(this, year);

        mListView = (XListView) findViewById(R.id.noreport_list);

        // Pull-to-refresh is off, which is why onRefresh is empty; only loading more at the bottom
        // is used.
        mListView.setPullRefreshEnable(false);
        mListView.Gone_head();
        mListView.Visible();
        // 是否加载更多
        mListView.setPullLoadEnable(true);

        mListView.setOnItemClickListener(mNoReportAdapter);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (isfirst)
        {
            SoapNetCallHelper.callNet(this, NetApiConfig.getTotaUntreated, NetApiConfig.getTotaUntreated.creatParameter(token, year + "", month + "", page + "", "10"), "getTotaUntreated",
                    this);
            mListView.setAdapter(mNoReportAdapter);
            mListView.setXListViewListener(this);
            isfirst = false;
        }
    }

    @Override
    public void onSuccess(String id, Object body)
    {

        page++;
        ArrayList<Company> totaldata = (ArrayList<Company>) body;
        // A page with fewer than 10 rows is taken as the last one, so load-more is turned off;
        // this holds for the first page too.
        if (totaldata.size() < 10)
        {
            mListView.setPullLoadEnable(false);
        }
        // The call id tells the two requests apart: the first one replaces the adapter data, and a
        // load-more appends to it.
        if ("getTotaUntreated".equals(id))
        {
            mNoReportAdapter.setData(totaldata);
        }
        else if ("getTotaUntreatedMore".equals(id))
        {
            mListView.stopLoadMore();
            mNoReportAdapter.addData(totaldata);
        }

        super.onSuccess(id, body);
    }

    @Override
    public void onEnd(String id)
    {
        isLoading = false;
        if ("getTotaUntreatedMore".equals(id))
            mListView.stopLoadMore();
        super.onEnd(id);

    }

    @Override
    public void onRefresh()
    {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {

        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            finish();
            overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onLoadMore()
    {
        // Sends the next page under the "getTotaUntreatedMore" id, with the same page size of 10
        // as the first request.
        if (!isLoading)
        {

            SoapNetCallHelper.callNet(this, NetApiConfig.getTotaUntreated, NetApiConfig.getTotaUntreated.creatParameter(token, year + "", month + "", page + "", "10"),
                    "getTotaUntreatedMore", this, false);

            isLoading = true;
        }

    }

}
