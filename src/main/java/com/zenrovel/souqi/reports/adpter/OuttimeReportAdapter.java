/*
 * Lists companies by name from the outtimereport_item layout and opens the enterprise users screen
 * for a clicked company. Data arrives through setData, which adopts the caller's list, or through
 * addData, which appends to the current one; both notify the view. A click builds an Intent with
 * from fixed at 1, the company ID, the name and the constructor's year. It then starts that Intent
 * from the Context, which must therefore be an Activity.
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
import com.zenrovel.souqi.reports.data.Company;

import java.util.ArrayList;

public class OuttimeReportAdapter extends BaseAdapter implements AdapterView.OnItemClickListener{
	private Context mContext;
	private ArrayList<Company> datas = new ArrayList<Company>();
	private int year;
	
	public OuttimeReportAdapter(Context c,int y) {
		mContext=c;
		year=y;
	}
	
	public void setData(ArrayList<Company> datas){
		this.datas=datas;
		notifyDataSetChanged();
	}
	
    public void addData(ArrayList<Company> datas) {
        this.datas.addAll(datas);
        notifyDataSetChanged();
    }
	
	@Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Company getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        // A row is inflated only when none is recycled; the Holder tag lets reused rows skip the
        // findViewById lookups.
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.outtimereport_item, null);
            holder.name = (TextView) convertView
                    .findViewById(R.id.outtimereport_name);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        Company item = getItem(position);
        holder.name.setText(item.companyName);
        
        return convertView;
    }

    private class Holder {
        private TextView name;
    }

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			Intent i =new Intent(mContext,EnterpriseUsersAct.class);
			// Subtracting one maps list position 1 to datas index 0, so the first item's row is
			// expected at list position 1.
			Company data = getItem(arg2-1);
			i.putExtra("from", 1);
			i.putExtra("companyID", data.companyID); 
			i.putExtra("companyname", data.companyName); 
			i.putExtra("year", year);
			((Activity) mContext).startActivity(i);
			((Activity) mContext).overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
		
	}
	
	

}
