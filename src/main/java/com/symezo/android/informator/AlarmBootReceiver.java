package com.symezo.android.informator;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Sets the repeating alarm again after the device boots; AlarmReceiverGet enables and disables it.
 */
public class AlarmBootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()))
            new AlarmReceiverGet().setAlarm(context);
    }
}
