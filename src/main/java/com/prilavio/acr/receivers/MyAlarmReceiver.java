/*
 * Schedules and cancels a daily inexact repeating broadcast aimed at this receiver, whose
 * onReceive does nothing.
 */
package com.prilavio.acr.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MyAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }

    public static void setAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent i = new Intent(context, MyAlarmReceiver.class);
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);

        // Cancelling the matching PendingIntent first means repeated calls leave only one alarm.
        alarmManager.cancel(pi);

        // The trigger is absolute elapsed time since boot, so the first broadcast comes once the
        // device has been up 24 hours, or at once if it already has.
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME,
                AlarmManager.INTERVAL_DAY,
                AlarmManager.INTERVAL_DAY,
                pi);
    }

    public  static void cancleAlarm(Context c) {
        AlarmManager am=(AlarmManager)c.getSystemService(Context.ALARM_SERVICE);
        Intent i=new Intent(c, MyAlarmReceiver.class);
        // Built from the same component and request code 0 as in setAlarm, so the PendingIntent
        // matches and cancel removes that alarm.
        PendingIntent pi=PendingIntent.getBroadcast(c, 0, i, 0);
        am.cancel(pi);
    }

}
