package com.symezo.android.informator;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Shared helpers: the station table, the values kept in the app's SharedPreferences, the images for
 * a pollution level and the screen size.
 */
public class UtilTools {
    private static final String PREFS = "Informator";
    /**
     * Stations to choose from: Airly sensor id, name, GIOS O3 sensor id, GIOS NO2 sensor id. The
     * first one is used until the user saves another.
     */
    static final String[][] STACJE = {
            {"204", "Kraków, al. Krasińskiego", "2747", "2750"},
            {"1034", "Warszawa, Marszałkowska", "3584", "3585"},
    };
    private static final int[] FACES = {R.drawable.face0, R.drawable.face1, R.drawable.face2,
            R.drawable.face3, R.drawable.face4, R.drawable.face5, R.drawable.face6};
    private static final int[] ICONS48 = {R.drawable.icon48_0, R.drawable.icon48_1, R.drawable.icon48_2,
            R.drawable.icon48_3, R.drawable.icon48_4, R.drawable.icon48_5, R.drawable.icon48_6};

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Airly sensor id of the saved station. */
    public static int ReadSave(Context context) {
        return prefs(context).getInt("id", Integer.parseInt(STACJE[0][0]));
    }

    public static String ReadSaveGiosO3(Context context) {
        return prefs(context).getString("idO3", STACJE[0][2]);
    }

    public static String ReadSaveGiosNO2(Context context) {
        return prefs(context).getString("idNO3", STACJE[0][3]);
    }

    public static void Save(int id, String idO3, String idNO2, Context context) {
        prefs(context).edit().putInt("id", id).putString("idO3", idO3).putString("idNO3", idNO2).apply();
    }

    /** Refresh interval in minutes. */
    public static int ReadInterwal(Context context) {
        return prefs(context).getInt("interwal", 60);
    }

    public static void SaveInterwal(int minutes, Context context) {
        prefs(context).edit().putInt("interwal", minutes).apply();
    }

    /** Name of the station with this Airly sensor id, or an empty string for an unknown id. */
    public static String GetNameId(int id) {
        for (String[] stacja : STACJE) {
            if (stacja[0].equals(Integer.toString(id)))
                return stacja[1];
        }
        return "";
    }

    public static void SaveIdParam(String key, float value, Context context) {
        prefs(context).edit().putFloat(key, value).apply();
    }

    /** The stored reading, or null when none has been stored under this key. */
    public static Double ReadIdParam(String key, Context context) {
        SharedPreferences p = prefs(context);
        return p.contains(key) ? (double) p.getFloat(key, 0) : null;
    }

    public static void SaveIdParam2(String key, int value, Context context) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static int ReadIdParamInt(String key, Context context) {
        return prefs(context).getInt(key, 0);
    }

    public static void SaveIdData(String key, String value, Context context) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static String ReadIdData(String key, Context context) {
        return prefs(context).getString(key, "");
    }

    /** Face image for a pollution level; a level outside 0-6 gets the level-0 image. */
    public static int PollutionLevelToRcId(int level) {
        return level >= 0 && level < FACES.length ? FACES[level] : FACES[0];
    }

    /** Notification icon for a pollution level; a level outside 0-6 gets the level-0 icon. */
    public static int PollutionLevelToRcId48(int level) {
        return level >= 0 && level < ICONS48.length ? ICONS48[level] : ICONS48[0];
    }

    public static void DeleteNotyfication(int id, Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
