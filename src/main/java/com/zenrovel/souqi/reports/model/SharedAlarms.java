/*
 * Keeps reminder state in the private "alarm" preferences file, separate from the login file, so
 * SharedAccount.logout leaves it untouched. saveLastMonth derives a year, month and flag from a
 * YearPduData for getLastMonth to read back. setAlarmDay and getAlarmDay store and read one day
 * number.
 */
package com.zenrovel.souqi.reports.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenrovel.souqi.reports.data.MonthPduData;
import com.zenrovel.souqi.reports.data.YearPduData;

public class SharedAlarms {
	private static final String ALARM_XML = "alarm";

	/**
	 * Stores the entry with the highest month. Entries without a month (0) are never chosen, and
	 * when all entries lack one nothing is written. Example: months 3 and 7 give month 6 stored.
	 */
	public static void saveLastMonth(Context c, YearPduData year) {
		if (year == null || year.monthPduData == null) {
			return;
		}

		// Starting at 0 with a strict comparison skips months of 0 or below, and among equal
		// months the first one wins.
		int max = 0;
		MonthPduData data = null;
		for (MonthPduData m : year.monthPduData) {
			if(max<m.month){
				max = m.month;
				data = m;
			}
		}

		if (data != null) {
			SharedPreferences p = c.getSharedPreferences(ALARM_XML,Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = p.edit();
			editor.putInt("year", year.year);
			// The month is stored minus one, so getLastMonth returns this shifted value, not the
			// entry's own month.
			editor.putInt("month", data.month-1);
			editor.putInt("isSub", data.isSub);
			// The commit result is discarded, so a failed write goes unreported.
			editor.commit();
		}
	}

	public static class LastMonthData {
		public int year;
		public int month;
		public int sub;
	}

	/**
	 * Every field reads 0 when saveLastMonth has never written.
	 */
	public static LastMonthData getLastMonth(Context c) {
		LastMonthData l = new LastMonthData();
		SharedPreferences p = c.getSharedPreferences(ALARM_XML,Context.MODE_PRIVATE);
		l.year = p.getInt("year", 0);
		l.month = p.getInt("month", 0);
		l.sub = p.getInt("isSub", 0);

		return l;
	}

	/**
	 * Returns -1 until setAlarmDay has stored a day.
	 */
	public static int getAlarmDay(Context c) {
		SharedPreferences p = c.getSharedPreferences(ALARM_XML, Context.MODE_PRIVATE);
		return p.getInt("alarm",-1);
	}
	
	public static boolean setAlarmDay(Context c,int day){
		SharedPreferences p = c.getSharedPreferences(ALARM_XML,	Context.MODE_PRIVATE);
		SharedPreferences.Editor e = p.edit();
		e.putInt("alarm", day);
		return e.commit();
	}

}
