/*
 * Keeps a repeating wake-up alarm that sends a broadcast to this receiver, which then starts
 * AlarmSchedulingService under a wake lock. setAlarm reads the interval in minutes and enables
 * AlarmBootReceiver; cancelAlarm removes the alarm and disables that receiver again. IsWork
 * reports whether a matching PendingIntent exists. All three build the same intent (this class,
 * request code 0), so they refer to one shared PendingIntent whatever instance calls them.
 */
package com.symezo.android.informator;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

public class AlarmReceiverGet  extends WakefulBroadcastReceiver {
    /**
     * Refreshed by setAlarm and cancelAlarm; setInterval acts only once one of them has set it on
     * this instance.
     */
    private AlarmManager alarmMgr;
    private PendingIntent alarmIntent;
    private static final String RUN_BR="com.symezo.android.informator.AlarmReceiverGet";
    public  AlarmReceiverGet() {
    }

    /**
     * startWakefulService keeps the device awake until the service calls completeWakefulIntent
     * with the same intent.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("INFORMATOR","AlarmReceiverGe onReceive");
        Intent service = new Intent(context, AlarmSchedulingService.class);
        startWakefulService(context, service);

    }
    public void setAlarm(Context context) {
        Log.d("INFORMATOR","AlarmReceiverGe is runing");
        alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmReceiverGet.class);
        // Flags 0 reuse an existing matching PendingIntent instead of creating a second one.
        alarmIntent = PendingIntent.getBroadcast(context, 0, intent,0);
        int inter= UtilTools.ReadInterwal(context);
        // interval is stored in minutes
        inter=inter*60*1000;
        // The first trigger time is now, so the first fetch runs at once; later ones follow every
        // inter ms. For example, 30 minutes becomes 30*60*1000 = 1,800,000 ms. The int product
        // holds only up to 35,791 minutes.
        alarmMgr.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(),
                inter, alarmIntent);
        // AlarmBootReceiver stays enabled while the alarm is set, and cancelAlarm disables it.
        // DONT_KILL_APP keeps the app process alive through the change.
        ComponentName receiver = new ComponentName(context, AlarmBootReceiver.class);
        PackageManager pm = context.getPackageManager();
        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }
    public boolean  IsWork(Context context) {
        Intent myIntent = new Intent(context, AlarmReceiverGet.class);
        // FLAG_NO_CREATE returns null when no matching PendingIntent is registered, so no new one
        // is made just by checking.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, myIntent, PendingIntent.FLAG_NO_CREATE);
       if(pendingIntent==null)
           return false;
        else
           return true;
    }
    /**
     * Looks the alarm intent up as IsWork does, so any instance can cancel the alarm; the boot
     * receiver is disabled either way.
     */
    public void cancelAlarm(Context context) {
        alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        alarmIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, AlarmReceiverGet.class), PendingIntent.FLAG_NO_CREATE);
        // If the alarm has been set, cancel it, and the intent too, so IsWork reports false.
        if (alarmIntent!= null) {
            alarmMgr.cancel(alarmIntent);
            alarmIntent.cancel();
        }

            ComponentName receiver = new ComponentName(context, AlarmBootReceiver.class);
            PackageManager pm = context.getPackageManager();
            pm.setComponentEnabledSetting(receiver,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);

    }
    /**
     * Sets a single wake-up broadcast with trigger time 20*1000 on the elapsed-realtime clock. It
     * acts only when alarmMgr was already set on this instance.
     */
    private void setInterval(Context contex) {
        if (alarmMgr!= null) {
            alarmMgr = (AlarmManager)contex.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(contex, AlarmReceiverGet.class);
            alarmIntent = PendingIntent.getBroadcast(contex, 0, intent, 0);
            alarmMgr.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, 20*1000,
                    alarmIntent);
        }
    }
}
