/*
 * Lists one row per month with its submitted value and ratio, and lets a user open a submission
 * screen for a month not yet submitted. getView marks the final item as the last one. It shows
 * either the stored figures or a not-submitted warning, with the submit button shown only to users
 * whose role is not ROLE_SYSTEM. Tapping submit remembers the row in clickedItem and starts
 * ReportsDataAct for a result. The host Activity must pass that result on to onActivityResult,
 * which marks the row submitted and copies the returned value and ratio into it.
 */
package com.zenrovel.souqi.reports.adpter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenrovel.souqi.R;
import com.zenrovel.souqi.reports.ReportsDataAct;
import com.zenrovel.souqi.reports.data.MonthPduData;
import com.zenrovel.souqi.reports.data.User;
import com.zenrovel.souqi.reports.model.SharedAccount;

import java.util.ArrayList;

public class UserReportsAdapter extends BaseAdapter implements View.OnClickListener {

	private Context mContext;
	private ArrayList<MonthPduData> datas = new ArrayList<MonthPduData>();
	private int year;
	/**
	 * Set by onClick and read by onActivityResult; it stays null until the first submit tap.
	 */
	MonthPduData clickedItem;

	public UserReportsAdapter(Context c) {
		mContext = c;
	}

	/**
	 * The year is stored with the data and sent with every later submit tap.
	 */
	public void setData(ArrayList<MonthPduData> datas, int year) {
		this.datas = datas;
		this.year = year;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public MonthPduData getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Must follow an onClick, because clickedItem is set there. Only RESULT_OK changes anything, and
	 * requestCode is not checked.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case Activity.RESULT_OK:
			clickedItem.isSub = MonthPduData.SUB;
			clickedItem.pduTotalValue = data.getStringExtra("submit_pduValue");
			clickedItem.ratio = data.getStringExtra("submit_radio");
			notifyDataSetChanged();
			break;
		}

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.user_item, null);
			holder.month = (TextView) convertView.findViewById(R.id.user_month);
			holder.pdu = (TextView) convertView.findViewById(R.id.produce);
			holder.radio = (TextView) convertView.findViewById(R.id.radio);
			holder.submit = (TextView) convertView.findViewById(R.id.submit);
			// The listener is attached once per inflated row; the tag set at the end of getView
			// tells onClick which item the button currently belongs to.
			holder.submit.setOnClickListener(this);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		MonthPduData item = getItem(position);

		// The flag is set when the last row is bound, and nothing here clears it; onClick reads it
		// to choose which month to send.
		if (position == datas.size() - 1) {
			item.isLastData = true;
		}

		holder.month.setText(item.month + "月");

		if (item.isSub == MonthPduData.SUB) {
			holder.pdu.setText(item.pduTotalValue + "亿元");
			holder.radio.setText(item.ratio + "%");
			holder.pdu.setTextColor(0xffeb7d0f);
			holder.radio.setTextColor(0xffeb7d0f);
			holder.submit.setVisibility(View.INVISIBLE);
		} else if (item.isSub == MonthPduData.NOT_SUB) {

			// Both role branches show the same red warning text; only ROLE_SYSTEM users lose the
			// submit button.
			int role = SharedAccount.getRole(mContext);
			if (role == User.ROLE_SYSTEM) {
				holder.pdu.setText("未提交！");
				holder.radio.setText("未提交！");
				holder.pdu.setTextColor(0xffff0000);
				holder.radio.setTextColor(0xffff0000);
				holder.submit.setVisibility(View.INVISIBLE);
			} else {
				holder.pdu.setText("未提交！");
				holder.radio.setText("未提交！");
				holder.pdu.setTextColor(0xffff0000);
				holder.radio.setTextColor(0xffff0000);
				holder.submit.setVisibility(View.VISIBLE);
			}

		}
		// Rebinding the tag on every call keeps a recycled button pointing at the item now shown
		// in its row.
		holder.submit.setTag(item);
		return convertView;
	}

	private class Holder {
		private TextView month, pdu, radio, submit;
	}

	@Override
	public void onClick(View v) {
		MonthPduData data = (MonthPduData) v.getTag();
		clickedItem = data;
		Intent intent = new Intent(mContext, ReportsDataAct.class);
		Bundle bundle = new Bundle();
		// The item marked last in getView sends month 0; all other items send their own month
		// number.
		if (data.isLastData) {
			bundle.putInt("month", 0);
		} else {
			bundle.putInt("month", data.month);
		}
		bundle.putInt("year", year);
		bundle.putString("pduValue", data.pduTotalValue);
		bundle.putString("radio", data.ratio);
		intent.putExtras(bundle);
		((Activity) mContext).startActivityForResult(intent, 0);
		((Activity) mContext).overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
	}

}
