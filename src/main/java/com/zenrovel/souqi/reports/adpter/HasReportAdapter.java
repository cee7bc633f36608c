/*
 * Backs a list of per-company totals and opens a company's detail screen when a row is clicked.
 * Callers fill it through setData or addData. getView binds each TotalNormal into a recycled row
 * that shows the name, the value with a 亿元 suffix and the ratio with a percent sign. onItemClick
 * builds an Intent carrying the company ID, the name, the year given at construction and a from
 * value of 1. The Context must be an Activity, because clicks cast it to start the next screen
 * with a slide animation.
 */
package com.zenrovel.souqi.reports.adpter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenrovel.souqi.R;
import com.zenrovel.souqi.reports.EnterpriseUsersAct;
import com.zenrovel.souqi.reports.data.TotalNormal;

import java.util.ArrayList;

public class HasReportAdapter extends BaseAdapter implements
        AdapterView.OnItemClickListener {
    private Context mContext;
    private ArrayList<TotalNormal> datas = new ArrayList<TotalNormal>();
    private int year;

    public HasReportAdapter(Context c, int year) {
        mContext = c;
        this.year=year;
    }

    /**
     * Keeps the caller's list object itself rather than a copy, so a later addData appends into
     * that same list.
     */
    public void setData(ArrayList<TotalNormal> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }
    
    public void addData(ArrayList<TotalNormal> datas) {
        this.datas.addAll(datas);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public TotalNormal getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are not used; every row reports 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        if (convertView == null) {
            holder = new Holder();
            // A row is inflated only when no recycled view is offered, and the Holder stored as
            // its tag spares repeated findViewById calls on reuse.
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.hasreport_item, null);
            holder.name = (TextView) convertView
                    .findViewById(R.id.hasreport_name);
            holder.pdu = (TextView) convertView.findViewById(R.id.hasreport_pdu);
            holder.radio = (TextView) convertView.findViewById(R.id.hasreport_radio);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        TotalNormal item = getItem(position);
        holder.name.setText(item.companyName);
        holder.pdu.setText(item.pduValue + "亿元");
        holder.radio.setText(item.ratio + "%");
        return convertView;
    }

    private class Holder {
        private TextView name, pdu, radio;
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
         Intent i = new Intent(mContext,
         EnterpriseUsersAct.class);
         // The clicked position is reduced by one before lookup, so list position 1 reads index 0
         // of datas; rows from this adapter are expected to start at list position 1.
         TotalNormal data = getItem(arg2 - 1);
         i.putExtra("from", 1);
         i.putExtra("companyID", data.companyID);
         i.putExtra("companyname", data.companyName);
         i.putExtra("year",year);
         ((Activity) mContext).startActivity(i);
         ((Activity) mContext).overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);

    }
}
