/*
 * Schedules and shows monthly report reminders for business users. onCreate checks the stored
 * account, then reads the stored last-month record. If that record covers the current month or a
 * later one, hasData picks the next alarm at once. Otherwise LoadData fetches the year's reports,
 * saves them and repeats the same check. Alarms go through setAlarm, which points AlarmManager
 * back at this service, so each firing reruns the decision when the service is not already
 * running. Reminders fall on days 25 to 28 at 09:00, with at most one notification per recorded
 * day, and move on to the 25th of the following month otherwise.
 */
package com.zenrovel.souqi.reports.alarm;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.zenrovel.fwsopanet.AbsSoapSyncTask;
import com.zenrovel.fwsopanet.NetApi;
import com.zenrovel.fwsopanet.NetResponse;
import com.zenrovel.souqi.R;
import com.zenrovel.souqi.reports.EnterpriseUsersAct;
import com.zenrovel.souqi.reports.data.MonthPduData;
import com.zenrovel.souqi.reports.data.User;
import com.zenrovel.souqi.reports.data.YearPduData;
import com.zenrovel.souqi.reports.model.NetApiConfig;
import com.zenrovel.souqi.reports.model.SharedAccount;
import com.zenrovel.souqi.reports.model.SharedAlarms;
import com.zenrovel.souqi.reports.model.SharedAlarms.LastMonthData;

import java.util.ArrayList;
import java.util.Calendar;

import org.ksoap2.serialization.PropertyInfo;

public class ReportsAlarmService extends Service {

    private Calendar mCalendar;
    private static final String TAG = "ReportsAlarmService";
    /**
     * A fixed id, so each new reminder replaces the one already shown.
     */
    private static final int NOTIFICATION_ID = R.drawable.ic_logo;

    @Override
    public IBinder onBind(Intent intent) {

        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        android.util.Log.d(TAG, "onCreate");

        try {
            String token = SharedAccount.getToken(this);
            int role = SharedAccount.getRole(this);
            // Without a token, or for any role other than ROLE_NORMAL, nothing is scheduled and
            // the service ends.
            if (token == null || role != User.ROLE_NORMAL) {
                Log.i(TAG, "not Business users");
                stopSelf();
                return;
            }

            LastMonthData lmd = SharedAlarms.getLastMonth(this);
            mCalendar = Calendar.getInstance();

            if (checkMonth(lmd)) {
                // true： 本地存有完整的上个月数据
                Log.i(TAG, "has data");
                hasData(lmd);
                // Only this branch stops at once; the noData path stops after the request is
                // handled in LoadData.
                stopSelf();
            } else {
                Log.i(TAG, "no data");
                noData();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void noData() {
        String token = SharedAccount.getToken(this);
        String companyID = SharedAccount.getCompanyID(this);
        // The outcome of this request is handled in LoadData.onPostExecute, which also stops the
        // service.
        new LoadData(NetApiConfig.getReports, NetApiConfig.getReports.creatParameter(token, companyID)).execute();
    }

    private class LoadData extends AbsSoapSyncTask {

        public LoadData(NetApi api, ArrayList<PropertyInfo> parameter) {
            super(api, parameter);
        }

        @Override
        protected void onPostExecute(NetResponse result) {
            try {

                // Only a response without an error and with a body is saved; anything else leaves
                // the stored record as it was.
                if (result.e == null && result.body != null) {
                    YearPduData data = (YearPduData) result.body;
                    SharedAlarms.saveLastMonth(ReportsAlarmService.this, data);
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {

                try {
                    // Reread in finally, so a failed request still falls back to the record stored
                    // before it, or to the plain day-of-month rules.
                    LastMonthData lmd = SharedAlarms.getLastMonth(ReportsAlarmService.this);

                    if (checkMonth(lmd)) {
                        // true： 本地存有完整的上个月数据
                        Log.i(TAG, "no data---net-- has data");
                        hasData(lmd);
                    } else {
                        Log.i(TAG, "no data---net-- no data");
                        alarmFromNativeTime();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    stopSelf();
                }
            }
        }
    }

    private void hasData(LastMonthData lmd) {

        // Both callers reach this only after checkMonth returned true, so the current month is not
        // later than lmd's, and the two branches cover the earlier and the equal case.
        mCalendar.setTimeInMillis(System.currentTimeMillis());
        int year = mCalendar.get(Calendar.YEAR);
        int month = mCalendar.get(Calendar.MONTH);

        // server Time
        // next month 25 of this year month
        if (year < lmd.year || (year == lmd.year && month < lmd.month)) {
            Log.i(TAG, "has data----next month from server");
            // Example: stored month 3 and current month 2 of that year give the 25th of month 4 at
            // 09:00.
            setNextMonth(mCalendar, lmd.year, lmd.month);
            setAlarm(mCalendar);

            // native Time
        } else if (year == lmd.year && month == lmd.month) {
            if (MonthPduData.SUB == lmd.sub) {
                // 提交了
                // next month 25 of this year month
                Log.i(TAG, "has data--sub--next month from native");
                // Submitted this month, so the next reminder is the 25th of next month; December
                // (11) rolls over to January of the next year.
                setNextMonth(mCalendar, year, month);
                setAlarm(mCalendar);
            } else {
                // 未提交
                Log.i(TAG, "has data--no sub");
                alarmFromNativeTime();
            }
        }

    }

    private void alarmFromNativeTime() {
        mCalendar.setTimeInMillis(System.currentTimeMillis());
        int year = mCalendar.get(Calendar.YEAR);
        int month = mCalendar.get(Calendar.MONTH);
        // Example: day 10 gives the 25th of this month at 09:00; day 26 before 09:00 gives today
        // at 09:00; day 26 at 14:00 notifies now and schedules the 27th; days 29 to 31 give the
        // 25th of next month.
        int day = mCalendar.get(Calendar.DAY_OF_MONTH);

        // 25 of this month
        if (day < 25) {
            Log.i(TAG, "has data--no sub-- 25 < x");
            mCalendar.set(Calendar.DAY_OF_MONTH, 25);
            resetHourMinute(mCalendar);
            setAlarm(mCalendar);

            // 25 - 28
        } else if (day <= 28) {
            Log.i(TAG, "has data--no sub--  25 <= x < =28");

            int alreadyAlarm = SharedAlarms.getAlarmDay(ReportsAlarmService.this);
            // SharedAlarms holds the day of the last notification, so a second run on that same
            // day schedules the next day instead of notifying again.
            if (alreadyAlarm == day) {
                alreadyAlarm(alreadyAlarm, year, month);
            } else {
                Log.i(TAG, "has data--no sub-- no alarm");
                // Before 09:00 the alarm is set for 09:00 today rather than notifying early.
                if (mCalendar.get(Calendar.HOUR_OF_DAY) < 9) {
                    Log.i(TAG, "has data--no sub-- no alarm -- x < 9");
                    resetHourMinute(mCalendar);
                    setAlarm(mCalendar);
                } else {
                    Log.i(TAG, "has data--no sub-- no alarm -- 9 <= x  alarming!!!!!! ");

                    // The notification title is the current time in the locale's format.
                    sendNotification(mCalendar.getTime().toLocaleString());
                    SharedAlarms.setAlarmDay(ReportsAlarmService.this, day);
                    alreadyAlarm(day, year, month);
                }
            }

        } else {
            Log.i(TAG, "has data--no sub--  28 < x");
            setNextMonth(mCalendar, year, month);
            setAlarm(mCalendar);
        }

    }

    private void alreadyAlarm(int alreadyDay, int year, int month) {
        Log.i(TAG, "has data--no sub-- already alarm");
        // already alarm
        // alarm next
        int nextDay = alreadyDay + 1;
        // Example: alreadyDay 27 schedules the 28th at 09:00; alreadyDay 28 gives 29, which moves
        // the alarm to the 25th of next month.
        if (nextDay > 28) {
            Log.i(TAG, "has data--no sub-- already alarm --- 28 < x  --next month");
            setNextMonth(mCalendar, year, month);
            setAlarm(mCalendar);
        } else {
            Log.i(TAG, "has data--no sub-- already alarm --- next day");
            mCalendar.set(Calendar.DAY_OF_MONTH, nextDay);
            resetHourMinute(mCalendar);
            setAlarm(mCalendar);
        }
    }

    /**
     * Builds the 25th at 09:00:00.000 of the given month, then adds one month; Calendar.add
     * carries into the year, so month 11 yields January of year plus one.
     */
    private void setNextMonth(Calendar c, int year, int month) {
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, month);
        c.set(Calendar.DAY_OF_MONTH, 25);
        resetHourMinute(c);
        c.add(Calendar.MONTH, 1);
    }

    /**
     * 09:00 is the reminder time used for every alarm; seconds and milliseconds are cleared so the
     * trigger time is exact.
     */
    private void resetHourMinute(Calendar c) {
        c.set(Calendar.HOUR_OF_DAY, 9);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
    }

    /**
     * Returns true when the stored year and month are the same as now or later. Example: stored
     * month 4 and current month 4 of that year give true; current month 5 gives false, which leads
     * to a reload.
     */
    private boolean checkMonth(LastMonthData lmd) {
        boolean result = false;

        // A 0 in year counts as no stored data; month 0 is January.
        if (lmd != null && lmd.year != 0) {
            mCalendar.setTimeInMillis(System.currentTimeMillis());
            int year = mCalendar.get(Calendar.YEAR);
            int month = mCalendar.get(Calendar.MONTH); // jan:0 feb...nov:10
            // dec:11

            if (year > lmd.year || (year == lmd.year && month > lmd.month)) {
                // native time is later than the stored month
                result = false;
            } else {
                result = true;
            }

        } else {
            result = false;

        }
        return result;
    }

    private void setAlarm(Calendar calendar) {
        try {
            String time = calendar.getTime().toLocaleString();
            android.util.Log.i(TAG, "alarm time : " + time);

            AlarmManager alarmManager = (AlarmManager) getSystemService(Service.ALARM_SERVICE);
            Intent i = new Intent(this, ReportsAlarmService.class);
            // Request code 0 and the same explicit Intent give an equal PendingIntent each time,
            // so AlarmManager.set replaces the pending alarm rather than adding another.
            PendingIntent pi = PendingIntent.getService(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
            long triggerAtTime = calendar.getTimeInMillis();
            // RTC_WAKEUP uses wall-clock time and wakes the device when the alarm fires.
            alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtTime, pi);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        android.util.Log.d(TAG, "onDestroy");
    }

    private void sendNotification(String title) {
        NotificationManager mgr = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
        // Tapping the notification opens EnterpriseUsersAct; NEW_TASK is needed because the
        // activity is started from a service.
        Intent notificationIntent = new Intent(this, EnterpriseUsersAct.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new Notification.Builder(this).setSmallIcon(R.drawable.ic_launcher)
                .setTicker("报表提醒").setWhen(System.currentTimeMillis())
                .setContentTitle(title).setContentText("点击进行提报").setContentIntent(contentIntent).build();
        // Assigning flags replaces any flags the builder set, and FLAG_ONGOING_EVENT keeps the
        // notification from being swiped away.
        notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONGOING_EVENT; // 点击选中时，自动去除
        notification.defaults = Notification.DEFAULT_ALL; // 默认声音、振动和灯光设置
        mgr.notify(NOTIFICATION_ID, notification);
    }

}
