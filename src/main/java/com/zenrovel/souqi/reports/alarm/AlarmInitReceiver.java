/*
 * Starts ReportsAlarmService for any broadcast this receiver gets, so the reminder schedule is
 * worked out again.
 */
package com.zenrovel.souqi.reports.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmInitReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Intent alarm = new Intent(context, ReportsAlarmService.class);
        context.startService(alarm);

    }
}
