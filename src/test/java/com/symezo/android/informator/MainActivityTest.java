package com.symezo.android.informator;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launch, the live refresh and the back key on the weather screen. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Stores readings for a station of UtilTools.STACJE as the background refresh would. */
    static void storeReadings(Application app, String[] station, float temp, float o3, float no2, int level) {
        String id = station[0];
        UtilTools.SaveIdParam("temperature" + id, temp, app);
        UtilTools.SaveIdParam("pressure" + id, 1013.2f, app);
        UtilTools.SaveIdParam("humidity" + id, 40f, app);
        UtilTools.SaveIdParam("pm1" + id, 12f, app);
        UtilTools.SaveIdParam("pm25" + id, 18f, app);
        UtilTools.SaveIdParam("pm10" + id, 25f, app);
        UtilTools.SaveIdParam(station[2], o3, app);
        UtilTools.SaveIdParam(station[3], no2, app);
        UtilTools.SaveIdParam2("pollutionLevel" + id, level, app);
        UtilTools.SaveIdData("DataOdczytu" + id, "2026-12-12 10:00:00", app);
    }

    static MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    static View weatherScreen(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentByTag("PogodaForm").getView();
    }

    static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private void broadcastReadParam() {
        app.sendBroadcast(new Intent("READ_PARAM_MSG"));
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void launchShowsStoredReadingsSetsAlarmAndClearsNotifications() {
        storeReadings(app, UtilTools.STACJE[0], 21.6f, 130f, -1f, 3);
        NotificationManager nm = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        Notification old = new Notification.Builder(app).setSmallIcon(R.mipmap.ic_launcher).build();
        nm.notify(AlarmSchedulingService.NOTIFICATION_ID, old);
        nm.notify(2, old);

        MainActivity activity = launch();
        View screen = weatherScreen(activity);
        assertEquals("Pogoda Kraków, al. Krasińskiego", text(screen, R.id.textViewCity));
        assertEquals("Temp  21°C", text(screen, R.id.textViewTemp));
        assertEquals("Ciśnienie  1013hPa", text(screen, R.id.textViewCisnienie));
        assertEquals("Wilgotność  40%", text(screen, R.id.textViewWilgotnosc));
        assertEquals("PM1  12 \u03BCg/m3", text(screen, R.id.textViewAlarSmogowyPM1));
        assertEquals("PM2.5  18 \u03BCg/m3", text(screen, R.id.textViewAlarSmogowyPM25));
        assertEquals("PM10  25 \u03BCg/m3", text(screen, R.id.textViewAlarSmogowyPM10));
        assertEquals("Ozon  130 \u03BCg/m3", text(screen, R.id.textViewOzon));
        assertEquals("NO2  brak danych", text(screen, R.id.textViewAzot));
        assertEquals("Odczyt  2026-12-12 10:00:00", text(screen, R.id.textViewDataOdczytu));
        ImageView face = screen.findViewById(R.id.imageViewFace);
        assertEquals(R.drawable.face3, shadowOf(face.getDrawable()).getCreatedFromResId());
        assertEquals(UtilTools.getScreenHeight(activity) / 30 * 4, face.getLayoutParams().height);

        AlarmManager am = (AlarmManager) app.getSystemService(Application.ALARM_SERVICE);
        assertEquals(60 * 60 * 1000, shadowOf(am).getNextScheduledAlarm().interval);
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
    }

    @Test
    public void launchWithNothingStoredStillOpensTheWeatherScreen() {
        View screen = weatherScreen(launch());
        assertEquals("Pogoda Kraków, al. Krasińskiego", text(screen, R.id.textViewCity));
    }

    @Test
    public void readParamBroadcastRefreshesTheOpenScreen() {
        storeReadings(app, UtilTools.STACJE[0], 21.6f, 130f, -1f, 3);
        View screen = weatherScreen(launch());
        storeReadings(app, UtilTools.STACJE[0], -4.2f, 44.5f, 180f, 1);
        broadcastReadParam();
        assertEquals("Temp  -4°C", text(screen, R.id.textViewTemp));
        assertEquals("Ozon  44.5 \u03BCg/m3", text(screen, R.id.textViewOzon));
        assertEquals("NO2  180 \u03BCg/m3", text(screen, R.id.textViewAzot));
        ImageView face = screen.findViewById(R.id.imageViewFace);
        assertEquals(R.drawable.face1, shadowOf(face.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void ozoneAndNo2GetTheColourOfTheirBand() {
        storeReadings(app, UtilTools.STACJE[0], 21.6f, 0f, 0f, 1);
        View screen = weatherScreen(launch());
        // {O3, NO2} and the colour of both
        float[][] bands = {{-1, -1}, {120, 150}, {130, 180}, {200, 300}, {300, 500}};
        int[] colours = {R.color.colorPrimary, R.color.colorPrimary, R.color.colorSrednio, R.color.colorZle, R.color.colorBZle};
        for (int i = 0; i < bands.length; i++) {
            float[] band = bands[i];
            storeReadings(app, UtilTools.STACJE[0], 21.6f, band[0], band[1], 1);
            broadcastReadParam();
            int colour = app.getResources().getColor(colours[i]);
            assertEquals("O3 " + band[0], colour, ((ColorDrawable) screen.findViewById(R.id.textViewOzon).getBackground()).getColor());
            assertEquals("NO2 " + band[1], colour, ((ColorDrawable) screen.findViewById(R.id.textViewAzot).getBackground()).getColor());
        }
    }

    static void pressBack(MainActivity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void backKeyOnWeatherScreenFinishesTheActivity() {
        MainActivity activity = launch();
        pressBack(activity);
        assertTrue(activity.isFinishing());
        assertFalse(activity.getSupportFragmentManager().findFragmentByTag("PogodaForm").isAdded());
    }

    @Test
    public void backKeyWithAnEmptyBackStackFinishesTheActivity() {
        MainActivity activity = launch();
        activity.getSupportFragmentManager().popBackStackImmediate();
        pressBack(activity);
        assertTrue(activity.isFinishing());
    }
}
