/*
 * Does the work behind each alarm broadcast. It fetches sensor readings through GetAIRParam and
 * then station readings through GetGiosParam, and both store their results through UtilTools. It
 * then broadcasts READ_PARAM_MSG, reads the stored values back for the saved sensor id, and posts
 * two notifications: a weather one (id 1), shown only when the pollution level is positive and
 * cancelled otherwise, and an air-quality summary (id 2). Everything runs inside one try block, so
 * a failure skips the remaining steps, but the wake lock is released on every path.
 */
package com.symezo.android.informator;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.NotificationCompat;
import android.util.Log;

import java.text.DecimalFormat;

public class AlarmSchedulingService extends IntentService {
    /**
     * Id of the weather notification; the air-quality notification uses the literal 2, and
     * MainActivity cancels both.
     */
    public static final int NOTIFICATION_ID = 1;
    private NotificationManager mNotificationManager;
    private NotificationCompat.Builder builder;

    public AlarmSchedulingService() {
        // The name given to the service's worker thread.
        super("SchedulingService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // Both fetches run on the worker thread one after the other, and their return values
            // are ignored. A failed fetch therefore still leads to notifications built from
            // whatever values were stored earlier.
            GetAIRParam getAIRParam = new GetAIRParam();
            getAIRParam.doInBackground(this);
            GetGiosParam getGiosParam=new GetGiosParam();
            getGiosParam.doInBackground(this);
            // Sent after both fetches so that any listener reads the newly stored values.
            sendBroadcast(new Intent().setAction("READ_PARAM_MSG"));
            Log.d("INFORMATOR", "-------------------------------");
            Log.d("INFORMATOR", "AlarmSchedulingService START");
            Intent notificationIntent = new Intent(this, MainActivity.class);
            // Tapping a notification opens MainActivity; FLAG_UPDATE_CURRENT updates an existing
            // matching PendingIntent.
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // Stored keys are a parameter name plus the sensor id, matching what GetAIRParam
            // writes; for id 204 the temperature key is "temperature204".
            int id=UtilTools.ReadSave(this);
            String str_title=UtilTools.GetNameId(id);
            String idO3Str=UtilTools.ReadSaveGiosO3(this);
            String idNO2Str=UtilTools.ReadSaveGiosNO2(this);

            Double temp=UtilTools.ReadIdParam("temperature"+Integer.toString(id),this);
            // intValue truncates toward zero: 21.8 becomes "21°C" and -3.7 becomes "-3°C".
            String str_tmp=Integer.toString(temp.intValue())+"°C";

            Double cisnienie=UtilTools.ReadIdParam("pressure"+Integer.toString(id),this);
            String str_pres="Ciśnienie  "+Integer.toString(cisnienie.intValue())+"hPa";

            int poziom=UtilTools.ReadIdParamInt("pollutionLevel"+Integer.toString(id),this);
            // GetAIRParam stores 0 when the level is missing from the response, which removes the
            // weather notification.
            if(poziom>0)
                sendNottyficationW(str_title,str_tmp,str_pres,contentIntent);
            else
                DeleteNotyfication(NOTIFICATION_ID);
            Double pm1=UtilTools.ReadIdParam("pm1"+Integer.toString(id),this);
            String PM1="PM1  "+Integer.toString(pm1.intValue())+" \u03bcg/m3";
            Double pm25=UtilTools.ReadIdParam("pm25"+Integer.toString(id),this);
            String PM25="PM2.5  "+Integer.toString(pm25.intValue())+" \u03bcg/m3";
            Double pm10=UtilTools.ReadIdParam("pm10"+Integer.toString(id),this);
            String PM10="PM10  "+Integer.toString(pm10.intValue())+" \u03bcg/m3";

            // The pattern gives at most one decimal: 12.345 shows as "12.3" and 40.0 shows as
            // "40".
            DecimalFormat df = new DecimalFormat("#.#");
            // Station readings are stored under the station sensor id string itself. GetGiosParam
            // writes -1 when it has no data, so the > 0 test shows "brak danych" for that case,
            // and for a reading of exactly 0.
            Double O3d=UtilTools.ReadIdParam(idO3Str,this);
            String O3str="Ozon  brak danych";
            if(O3d>0)
                O3str="Ozon  "+df.format(O3d) +" \u03bcg/m3";
            Double NO2d=UtilTools.ReadIdParam(idNO2Str,this);
            String NO2str="NO2  brak danych";
            if(NO2d>0)
                NO2str="NO2  "+df.format(NO2d) +" \u03bcg/m3";
            // The notification icon is chosen from the pollution level through UtilTools.
            sendNottyficationSmog("Stan powietrza",UtilTools.PollutionLevelToRcId48(poziom),PM1,PM25,PM10,O3str,NO2str,contentIntent);

        } catch (Exception e) {
            Log.d("INFORMATOR", e.toString());
        }

        // Must run on every path to release the wake lock that AlarmReceiverGet took with
        // startWakefulService.
        AlarmReceiverGet.completeWakefulIntent(intent);
    }
    /**
     * Delete one notification.
     */
    private void DeleteNotyfication(int notifyId) {
        // Cancels only the notification with the given id; the others stay.
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Cancel the persistent notification.
        notificationManager.cancel(notifyId);

    }

    /**
     * Post a notification to the notification bar when odczyt.
     */
    private void sendNottyficationW(String msgTitle, String msgText,String msgTxt2,PendingIntent contentIntent)

    {

        // The title joins the name and the temperature with four spaces, as in "name    21°C", and
        // the pressure goes in the body. Posting under NOTIFICATION_ID replaces the previous
        // weather notification.
        NotificationCompat.Builder notification = new NotificationCompat.Builder(getApplicationContext());
        notification.setVisibility(Notification.VISIBILITY_PUBLIC);
        notification.setAutoCancel(true);
        notification.setSmallIcon(R.mipmap.ic_launcher);
        notification.setContentIntent(contentIntent);
        notification.setContentTitle(msgTitle+"    "+msgText);
        notification.setPriority(Notification.PRIORITY_MAX);
        notification.setContentText(msgTxt2);
        Notification not_build = notification.build();
        NotificationManager manager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(NOTIFICATION_ID, not_build);
    }
    // Put the message into a notification and post it.
    private void sendNottyficationSmog(String msgTitle, int img_id, String PM1, String PM25, String PM10,String o3str,String NO2str,PendingIntent contentIntent)
    {
        // The five lines appear in order PM1, PM2.5, PM10, ozone, NO2. Id 2 keeps this
        // notification separate from the weather one, so both can show at once.
        android.support.v4.app.NotificationCompat.InboxStyle inboxStyle = new android.support.v4.app.NotificationCompat.InboxStyle();
        inboxStyle.setBigContentTitle(msgTitle);
        inboxStyle.addLine(PM1);
        inboxStyle.addLine(PM25);
        inboxStyle.addLine(PM10);
        inboxStyle.addLine(o3str);
        inboxStyle.addLine(NO2str);

        Notification notification =new NotificationCompat.Builder(getApplicationContext())
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setSmallIcon(img_id)
                .setStyle(inboxStyle)
                .setPriority(Notification.PRIORITY_MAX)
                .setAutoCancel(true)
                .setContentIntent(contentIntent)
                .build();
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        manager.notify(2, notification);
    }
}
