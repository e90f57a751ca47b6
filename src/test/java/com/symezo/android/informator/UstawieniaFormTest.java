package com.symezo.android.informator;

import static android.os.Looper.getMainLooper;
import static com.symezo.android.informator.MainActivityTest.launch;
import static com.symezo.android.informator.MainActivityTest.text;
import static com.symezo.android.informator.MainActivityTest.weatherScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Saving the settings and the back key on the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class UstawieniaFormTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Taps the settings item in the weather screen's toolbar and returns the settings screen. */
    private View openSettings(MainActivity activity) {
        Toolbar toolbar = weatherScreen(activity).findViewById(R.id.toolbar_pogoda);
        toolbar.getMenu().performIdentifierAction(R.id.action_settings, 0);
        shadowOf(getMainLooper()).idle();
        Fragment form = activity.getSupportFragmentManager().findFragmentByTag("UstawieniaForm");
        assertTrue(form.isVisible());
        return form.getView();
    }

    private void save(View settings, int station, String interval) {
        ((Spinner) settings.findViewById(R.id.spinnerStacja)).setSelection(station);
        ((EditText) settings.findViewById(R.id.editTextInterwal)).setText(interval);
        settings.findViewById(R.id.buttonZapisz).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void savingStationAndIntervalShowsTheNewStationAndReschedulesTheAlarm() {
        MainActivityTest.storeReadings(app, UtilTools.STACJE[1], -3.4f, 44.1f, 162.7f, 0);
        MainActivity activity = launch();
        save(openSettings(activity), 1, "30");

        assertNull(activity.getSupportFragmentManager().findFragmentByTag("UstawieniaForm"));
        View screen = weatherScreen(activity);
        assertEquals("Pogoda Warszawa, Marszałkowska", text(screen, R.id.textViewCity));
        assertEquals("Temp  -3°C", text(screen, R.id.textViewTemp));
        assertEquals("NO2  162.7 \u03BCg/m3", text(screen, R.id.textViewAzot));
        assertEquals(1034, UtilTools.ReadSave(app));
        assertEquals("3584", UtilTools.ReadSaveGiosO3(app));
        assertEquals("3585", UtilTools.ReadSaveGiosNO2(app));
        assertEquals(30, UtilTools.ReadInterwal(app));
        AlarmManager am = (AlarmManager) app.getSystemService(Application.ALARM_SERVICE);
        assertEquals(30 * 60 * 1000, shadowOf(am).getNextScheduledAlarm().interval);
    }

    @Test
    public void emptyOrZeroIntervalIsRefused() {
        MainActivity activity = launch();
        View settings = openSettings(activity);
        for (String interval : new String[] {"", "0"}) {
            save(settings, 1, interval);
            assertNotNull(((EditText) settings.findViewById(R.id.editTextInterwal)).getError());
            assertEquals(60, UtilTools.ReadInterwal(app));
            assertEquals(204, UtilTools.ReadSave(app));
            assertTrue(activity.getSupportFragmentManager().findFragmentByTag("UstawieniaForm").isVisible());
        }
    }

    @Test
    public void backKeyOnSettingsReturnsToTheWeatherScreen() {
        MainActivity activity = launch();
        openSettings(activity);
        MainActivityTest.pressBack(activity);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("UstawieniaForm"));
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("PogodaForm").isVisible());
        assertFalse(activity.isFinishing());
    }
}
