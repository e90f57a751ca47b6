package com.symezo.android.informator;

import static android.os.Looper.getMainLooper;
import static com.symezo.android.informator.MainActivityTest.launch;
import static com.symezo.android.informator.MainActivityTest.text;
import static com.symezo.android.informator.MainActivityTest.weatherScreen;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;

import java.nio.file.Paths;

import stubs.ApiStub;

/** The alarm, the background refresh with its notifications, and the boot. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundRefreshTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager nm = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
    private HttpServer server;

    @Before
    public void startStandInApi() throws Exception {
        server = ApiStub.start(0, Paths.get("stubs/readings.txt"));
        System.setProperty("informator.server", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stopStandInApi() {
        server.stop(0);
        System.clearProperty("informator.server");
    }

    private ShadowAlarmManager.ScheduledAlarm scheduledAlarm() {
        return shadowOf((AlarmManager) app.getSystemService(Application.ALARM_SERVICE)).peekNextScheduledAlarm();
    }

    private int bootReceiverState() {
        return app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, AlarmBootReceiver.class));
    }

    /** Fires the scheduled alarm and runs the service that it starts, as the system would. */
    private void fireAlarm() throws Exception {
        scheduledAlarm().operation.send();
        shadowOf(getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AlarmSchedulingService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildIntentService(AlarmSchedulingService.class, started).create().get().onHandleIntent(started);
        shadowOf(getMainLooper()).idle();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void alarmIsScheduledFiresTheServiceAndCancelDisablesBootReceiver() throws Exception {
        launch();
        assertEquals(60 * 60 * 1000, scheduledAlarm().interval);
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, scheduledAlarm().type);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, bootReceiverState());
        fireAlarm();
        new AlarmReceiverGet().cancelAlarm(app);
        assertNull(scheduledAlarm());
        assertFalse(new AlarmReceiverGet().IsWork(app));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, bootReceiverState());
    }

    @Test
    public void serviceStoresReadingsRefreshesTheScreenAndPostsNotifications() throws Exception {
        View screen = weatherScreen(launch());
        fireAlarm();
        assertEquals(1013.2, UtilTools.ReadIdParam("pressure204", app), 0.001);
        assertEquals(130.5, UtilTools.ReadIdParam("2747", app), 0.001);
        assertEquals(-1.0, UtilTools.ReadIdParam("2750", app), 0.001);
        assertFalse(UtilTools.ReadIdData("DataOdczytu204", app).isEmpty());
        assertEquals("Temp  21°C", text(screen, R.id.textViewTemp));
        assertEquals("Ozon  130.5 \u03BCg/m3", text(screen, R.id.textViewOzon));

        Notification weather = shadowOf(nm).getNotification(AlarmSchedulingService.NOTIFICATION_ID);
        assertEquals("Kraków, al. Krasińskiego    21°C", weather.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Ciśnienie  1013hPa", weather.extras.getString(Notification.EXTRA_TEXT));
        Notification smog = shadowOf(nm).getNotification(2);
        assertEquals(R.drawable.icon48_3, smog.getSmallIcon().getResId());
        assertArrayEquals(new CharSequence[] {"PM1  12 \u03bcg/m3", "PM2.5  18 \u03bcg/m3", "PM10  25 \u03bcg/m3",
                "Ozon  130.5 \u03bcg/m3", "NO2  brak danych"}, smog.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES));

        // The second station reads pollution level 0: the weather notification goes away.
        String[] station = UtilTools.STACJE[1];
        UtilTools.Save(Integer.parseInt(station[0]), station[2], station[3], app);
        fireAlarm();
        assertNull(shadowOf(nm).getNotification(AlarmSchedulingService.NOTIFICATION_ID));
        assertEquals(R.drawable.icon48_0, shadowOf(nm).getNotification(2).getSmallIcon().getResId());
    }

    @Test
    public void failedReadsStoreNothingOrMarkGasesMissing() throws Exception {
        launch();
        // An unknown Airly sensor: nothing of it is stored.
        UtilTools.Save(999, "2747", "2750", app);
        fireAlarm();
        assertNull(UtilTools.ReadIdParam("pressure999", app));
        assertEquals("", UtilTools.ReadIdData("DataOdczytu999", app));
        // An O3 series whose dates can't be read: both gases are marked missing.
        UtilTools.Save(204, "9001", "3585", app);
        fireAlarm();
        assertEquals(-1.0, UtilTools.ReadIdParam("9001", app), 0.001);
        assertEquals(-1.0, UtilTools.ReadIdParam("3585", app), 0.001);
        // The server is down: nothing is stored.
        server.stop(0);
        UtilTools.Save(1034, "3584", "3585", app);
        fireAlarm();
        assertNull(UtilTools.ReadIdParam("pressure1034", app));
        assertEquals(-1.0, UtilTools.ReadIdParam("3585", app), 0.001);
    }

    @Test
    public void bootCompletedSetsTheAlarmAgain() {
        new AlarmBootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(60 * 60 * 1000, scheduledAlarm().interval);
    }
}
