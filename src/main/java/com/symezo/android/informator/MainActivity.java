/*
 * Starts the app. It registers a receiver for "INTERWAL_MSG" that restarts the alarm, starts the
 * alarm if none is registered, and clears both notifications. It then builds an ActivityMgr with
 * the screen size and shows the weather screen. onDestroy frees the manager before unregistering
 * the receiver. The back key closes the whole activity when the weather screen is the top
 * back-stack entry.
 */
package com.symezo.android.informator;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;

public class MainActivity extends AppCompatActivity {
    /**
     * Created in onCreate and freed and nulled in onDestroy.
     */
    private ActivityMgr activityMgr;

    /**
     * Only used to call methods; the alarm itself is identified by its intent, not by this object.
     */
    AlarmReceiverGet alarm = new AlarmReceiverGet();
    // restarts the alarm when the refresh interval changes
    BroadcastReceiver broadCastNewMessageInterwal = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Cancelling first and then setting makes setAlarm read the interval again; any
            // failure is ignored.
            try {
            if (alarm != null) {
                alarm.cancelAlarm(context);
                alarm.setAlarm(context);
            }}
            catch (Exception e) {
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Registered here and unregistered in onDestroy, so it listens only while the activity
        // exists.
        registerReceiver(broadCastNewMessageInterwal, new IntentFilter("INTERWAL_MSG"));
        try {
            // Runs only when no matching PendingIntent exists, so reopening the app does not reset
            // the schedule.
            if(!alarm.IsWork(this))
                alarm.setAlarm(this);
            // Clears the weather notification (id 1) and the air-quality notification (id 2).
            UtilTools.DeleteNotyfication(AlarmSchedulingService.NOTIFICATION_ID,this);
            UtilTools.DeleteNotyfication(2,this);
        } catch (Exception e) {
            // Returning here leaves activityMgr unset, so no screen is started.
            return;
        }
        int width=UtilTools.getScreenWidth(this);
        int height=UtilTools.getScreenHeight(this);
        try
        {
            // The ActivityMgr constructor sets the content view a second time.
            this.activityMgr = new ActivityMgr(this, width, height);

        }
        catch (Exception e)
        {
        }

        activityMgr.StartOne();
    }

    @Override
    protected void onDestroy() {
        // The manager is freed before the receiver is unregistered and before super.onDestroy.
        if(this.activityMgr!=null)
        {
            this.activityMgr.Free();
            this.activityMgr=null;
        }
        unregisterReceiver(broadCastNewMessageInterwal);

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean res=false;

        // With an empty back stack the key goes to the default handling below.
        if(keyCode == KeyEvent.KEYCODE_BACK && this.getSupportFragmentManager().getBackStackEntryCount() > 0)
        {
                String f_name;
                // Takes the name of the top entry, which Pogoda.Start sets with
                // addToBackStack("PogodaForm").
                f_name=this.getSupportFragmentManager().getBackStackEntryAt(this.getSupportFragmentManager().getBackStackEntryCount() - 1).getName();
                Log.d("INFORMATOR", "fragment " + f_name);
                // An entry without a name returns false without passing the key on to super.
                if(f_name==null)
                    return res;
                 else if(f_name.compareTo("PogodaForm")==0) {
                    try {
                    FragmentManager fm=this.getSupportFragmentManager();
                    Fragment vv=fm.findFragmentByTag("PogodaForm");

                    FragmentTransaction fragmentTransaction=fm.beginTransaction();
                    fragmentTransaction.remove(vv);
                    fragmentTransaction.commit();
                    } catch (Exception e) {
                        Log.d("INFORMATOR", e.toString());
                    }
                    finish();
                    return res;
                    }
        }
        // The key also reaches this default handling when it is a different key or the top entry
        // has another name.
        res=super.onKeyDown(keyCode, event);
        return res;
    }

}
