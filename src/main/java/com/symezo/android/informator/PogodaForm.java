/*
 * Shows air-quality and weather readings for the station whose id is saved through UtilTools.
 * SetActivity must supply the activity and manager before the view is built, because onCreateView
 * reads screen size from the ActivityMgr and fonts from the MainActivity's assets. onCreateView
 * inflates the layout and sizes fonts and spacers as fractions of the screen. It keeps references
 * to the value views and fills them by calling ReadPogodaSetings. The same refresh runs again on
 * every READ_PARAM_MSG broadcast; the receiver is registered in onCreate and unregistered in
 * onDestroy.
 */
package com.symezo.android.informator;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;

public class PogodaForm  extends  Fragment {
    /**
     * mainActivity and activityMgr come from SetActivity, and mainActivity is also the Context
     * passed to every UtilTools read.
     */
    private MainActivity mainActivity;
    private ActivityMgr activityMgr;
    private Pogoda pogoda;
    /**
     * Root of the inflated layout; it is cleared in onDestroy.
     */
    private View vv;

    /**
     * The value views start null and are set in onCreateView. ReadPogodaSetings skips any view
     * that is still null, so a broadcast before the view exists updates nothing.
     */
    private TextView textViewCity = null;
    private TextView textViewAlarSmogowyPM1 = null;
    private TextView textViewDataOdczytu = null;
    private TextView textViewAlarSmogowyPM25 = null;
    private TextView textViewAlarSmogowyPM10 = null;
    private TextView textViewTemp = null;
    private TextView textViewCisnienie = null;
    private TextView textViewWilgotnosc = null;
    private ImageView image = null;
    private TextView textViewO3 = null;
    private TextView textViewNO2 = null;

    /**
     * The framework recreates fragments through a public no-argument constructor, so dependencies
     * arrive through SetActivity instead.
     */
    public PogodaForm() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here ties the receiver to the fragment's whole lifetime rather than to its
        // view, and each READ_PARAM_MSG broadcast triggers a fresh read of the saved values.
        getActivity().registerReceiver(broadCastNewMessage, new IntentFilter(
                "READ_PARAM_MSG"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        vv = null;
        // This must pair with the registration in onCreate, because unregistering a receiver that
        // was never registered throws IllegalArgumentException.
        getActivity().unregisterReceiver(broadCastNewMessage);
    }

    /**
     * onReceive runs on the main thread because no handler was given at registration, so it may
     * touch the views directly.
     */
    BroadcastReceiver broadCastNewMessage = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ReadPogodaSetings();
        }
    };
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup vg, Bundle savedInstanceState) {
        vv = inflater.inflate(R.layout.pogoda_fragment, vg, false);
        Toolbar toolbar  = (Toolbar)vv.findViewById(R.id.toolbar_pogoda);
        toolbar.inflateMenu(R.menu.menu_main);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Only the settings action is handled, and returning false leaves the click
                    // unconsumed.
                    if (item.getItemId() == R.id.action_settings) {
                        activityMgr.Ustawienia();
                    }
                    return false;
                } });
        // Every size is in pixels, derived from the screen height. With a 1920 px height, titles
        // get 1920/25 = 76 px, values 1920/30 = 64 px, the date 1920/35 = 54 px and the base
        // spacer 1920/55 = 34 px.
        int hh  = activityMgr.GetHeight();
        int title_hh = hh/25;
        int space_hh = hh/55; // odleglości pomiędzy parametrami
        int temp_hh  = hh/30;
        int temp_hhh  = hh/35;

        int ww  = activityMgr.GetWidth();
        // The division happens before the multiplication. A 1080 px width gives ww_2 = 1080/5*2 =
        // 432, ww_3 = 648 (used below as weights in a 2:3 ratio) and a left margin of 1080/20 = 54
        // px.
        int ww_2  = ww/5*2;
        int ww_3  = ww/5*3;
        int ww_margin = ww/20;

        LinearLayout linearLayout  = (LinearLayout) vv.findViewById(R.id.LinearLayoutTemp);
        LinearLayout.LayoutParams params_n = (LinearLayout.LayoutParams) linearLayout.getLayoutParams();
        // This indents the temperature block, and setLayoutParams stores the changed params back
        // on the view.
        params_n.setMargins(ww_margin,0,0,0);
        linearLayout.setLayoutParams(params_n);

        // Each createFromAsset call loads the font from the app assets. Bold is used for the two
        // headings and regular for the value lines.
        Typeface tf = Typeface.createFromAsset(mainActivity.getAssets(), "fonts/NotoSerif-Bold.ttf");
        textViewCity = (TextView) vv.findViewById(R.id.textViewCity);
        textViewCity.setTypeface(tf);
        // COMPLEX_UNIT_PX sets an absolute pixel size, so the text follows the screen height and
        // not the user's font scale.
        textViewCity.setTextSize(TypedValue.COMPLEX_UNIT_PX,title_hh);

        LinearLayout linearLayout1  = (LinearLayout) vv.findViewById(R.id.textViewSpace1);
        LinearLayout.LayoutParams params_n1 = (LinearLayout.LayoutParams) linearLayout1.getLayoutParams();
        // Spacers use multiples of space_hh: one unit here, three before the smog heading and two
        // in the later gaps.
        params_n1.height  = space_hh;
        params_n1.setMargins(0,0,0,0);
        linearLayout1.setLayoutParams(params_n1);

        tf = Typeface.createFromAsset(mainActivity.getAssets(), "fonts/NotoSerif-Regular.ttf");
        textViewTemp = (TextView) vv.findViewById(R.id.textViewTemp);
        textViewTemp.setTypeface(tf);
        textViewTemp.setTextSize(TypedValue.COMPLEX_UNIT_PX,temp_hh);


        tf = Typeface.createFromAsset(mainActivity.getAssets(), "fonts/NotoSerif-Regular.ttf");
        textViewCisnienie = (TextView) vv.findViewById(R.id.textViewCisnienie);
        textViewCisnienie.setTypeface(tf);
        textViewCisnienie.setTextSize(TypedValue.COMPLEX_UNIT_PX,temp_hh);


        tf = Typeface.createFromAsset(mainActivity.getAssets(), "fonts/NotoSerif-Regular.ttf");
        textViewWilgotnosc = (TextView) vv.findViewById(R.id.textViewWilgotnosc);
        textViewWilgotnosc.setTypeface(tf);
        textViewWilgotnosc.setTextSize(TypedValue.COMPLEX_UNIT_PX,temp_hh);
         // linearlayout separator
        LinearLayout linearLayout2  = (LinearLayout) vv.findViewById(R.id.textViewSpace2);
        LinearLayout.LayoutParams params_n2 = (LinearLayout.LayoutParams) linearLayout2.getLayoutParams();
        params_n2.height  = space_hh*3;
        linearLayout2.setLayoutParams(params_n2);

        tf = Typeface.createFromAsset(mainActivity.getAssets(), "fonts/NotoSerif-Bold.ttf");
        TextView textViewAlarSmogowy = (TextView) vv.findViewById(R.id.textViewAlarSmogowy);
        textViewAlarSmogowy.setTypeface(tf);
        // The smog heading is only a local, so ReadPogodaSetings never changes its text.
        textViewAlarSmogowy.setTextSize(TypedValue.COMPLEX_UNIT_PX,title_hh);



        // linearlayout separator
        LinearLayout linearLayout3  = (LinearLayout) vv.findViewById(R.id.textViewSpace3);
        LinearLayout.LayoutParams params_n3 = (LinearLayout.LayoutParams) linearLayout3.getLayoutParams();
        params_n3.height  = space_hh*2;
        params_n3.setMargins(0,0,0,0);
        linearLayout3.setLayoutParams(params_n3);

        tf = Typeface.createFromAsset(mainActivity.getAssets(), "fonts/NotoSerif-Regular.ttf");
        textViewAlarSmogowyPM1 = (TextView) vv.findViewById(R.id.textViewAlarSmogowyPM1);
        textViewAlarSmogowyPM1.setTypeface(tf);
        textViewAlarSmogowyPM1.setTextSize(TypedValue.COMPLEX_UNIT_PX,temp_hh);


        tf = Typeface.createFromAsset(mainActivity.getAssets(), "fonts/NotoSerif-Regular.ttf");
        textViewAlarSmogowyPM25 = (TextView) vv.findViewById(R.id.textViewAlarSmogowyPM25);
        textViewAlarSmogowyPM25.setTypeface(tf);
        textViewAlarSmogowyPM25.setTextSize(TypedValue.COMPLEX_UNIT_PX,temp_hh);


        tf = Typeface.createFromAsset(mainActivity.getAssets(), "fonts/NotoSerif-Regular.ttf");
        textViewAlarSmogowyPM10 = (TextView) vv.findViewById(R.id.textViewAlarSmogowyPM10);
        textViewAlarSmogowyPM10.setTypeface(tf);
        textViewAlarSmogowyPM10.setTextSize(TypedValue.COMPLEX_UNIT_PX,temp_hh);

        // O3
        tf = Typeface.createFromAsset(mainActivity.getAssets(), "fonts/NotoSerif-Regular.ttf");
        textViewO3 = (TextView) vv.findViewById(R.id.textViewOzon);
        textViewO3.setTypeface(tf);
        textViewO3.setTextSize(TypedValue.COMPLEX_UNIT_PX,temp_hh);

        // NO2
        tf = Typeface.createFromAsset(mainActivity.getAssets(), "fonts/NotoSerif-Regular.ttf");
        textViewNO2 = (TextView) vv.findViewById(R.id.textViewAzot);
        textViewNO2.setTypeface(tf);
        textViewNO2.setTextSize(TypedValue.COMPLEX_UNIT_PX,temp_hh);

        // data odczytu
        tf = Typeface.createFromAsset(mainActivity.getAssets(), "fonts/NotoSerif-Regular.ttf");
        textViewDataOdczytu = (TextView) vv.findViewById(R.id.textViewDataOdczytu);
        textViewDataOdczytu.setTypeface(tf);
        // The read-out date uses the smaller temp_hhh size, for example 54 px against 64 px for
        // the values.
        textViewDataOdczytu.setTextSize(TypedValue.COMPLEX_UNIT_PX,temp_hhh);

        LinearLayout LinearLayoutSmogImg  = (LinearLayout) vv.findViewById(R.id.LinearLayoutSmogImg);
        LinearLayout.LayoutParams params_n4 = (LinearLayout.LayoutParams) LinearLayoutSmogImg.getLayoutParams();
        // The image and text columns share the row by weight. The image column is four value
        // heights tall and the text column seven, giving 256 px and 448 px with a 1920 px height.
        params_n4.weight = ww_3;
        params_n4.height = temp_hh*4;
        params_n4.setMargins(0,0,0,0);
        LinearLayoutSmogImg.setLayoutParams(params_n4);

        image = (ImageView) vv.findViewById(R.id.imageViewFace);
        ViewGroup.LayoutParams params_img = image.getLayoutParams();

        // This makes the face image a square of four value heights, which is 256 by 256 px in the
        // same example.
        params_img.height = temp_hh*4;
        params_img.width = temp_hh*4;

        LinearLayout LinearLayoutSmogText  = (LinearLayout) vv.findViewById(R.id.LinearLayoutSmogText);
        LinearLayout.LayoutParams params_n5 = (LinearLayout.LayoutParams) LinearLayoutSmogText.getLayoutParams();
        params_n5.weight = ww_2;
        params_n5.height = temp_hh*7;
        params_n5.setMargins(0,0,0,0);
        LinearLayoutSmogText.setLayoutParams(params_n5);

        // space5
        LinearLayout linearLayout6  = (LinearLayout) vv.findViewById(R.id.textViewSpace5);
        LinearLayout.LayoutParams params_n6 = (LinearLayout.LayoutParams) linearLayout6.getLayoutParams();
        params_n6.height  = space_hh*2;
        params_n6.setMargins(0,0,0,0);
        linearLayout6.setLayoutParams(params_n6);

        // Filling the new views here means the first display shows the stored values without
        // waiting for a broadcast.
        ReadPogodaSetings();
        return vv;
    }

    /**
     * Call this before onCreateView runs, because the sizing and font code there dereferences
     * these fields. The Pogoda reference is only stored.
     */
    public void SetActivity(MainActivity activity, ActivityMgr activityMgr, Pogoda pogoda) {
        this.mainActivity = activity;
        this.activityMgr = activityMgr;
        this.pogoda = pogoda;
    }


    /**
     * Reads every saved value for the current station id and writes it into whichever views exist.
     * Any exception, for example a null Double from ReadIdParam, aborts the rest of the refresh and
     * is logged, so fields after the failing one keep their old text.
     */
    public void ReadPogodaSetings() {
        try {
            // Ozone and NO2 use stored ids as complete keys, while every other reading uses a name
            // prefix plus the station id.
            String idO3 = UtilTools.ReadSaveGiosO3(mainActivity);
            String idNO2 = UtilTools.ReadSaveGiosNO2(mainActivity);
            DecimalFormat df = new DecimalFormat("#.#");

            // Each reading's key is its name followed by the station id, so pm25 with id 7 becomes
            // pm257.
            int id = UtilTools.ReadSave(mainActivity);
            String str = UtilTools.GetNameId(id);
            if (textViewCity != null) {
                textViewCity.setText("Pogoda " + str);
            }
            if (textViewDataOdczytu != null) {
                String datastr = UtilTools.ReadIdData("DataOdczytu" + Integer.toString(id),mainActivity);
                textViewDataOdczytu.setText("Odczyt  " + datastr);
            }

            if (textViewAlarSmogowyPM1 != null) {
                Double pm1 = UtilTools.ReadIdParam("pm1" + Integer.toString(id),mainActivity);
                // intValue truncates toward zero, so 12.9 is shown as PM1 12.
                textViewAlarSmogowyPM1.setText("PM1  " + Integer.toString(pm1.intValue()) + " \u03BCg/m3");
            }

            if (textViewAlarSmogowyPM25 != null) {
                Double pm25 = UtilTools.ReadIdParam("pm25" + Integer.toString(id),mainActivity);
                textViewAlarSmogowyPM25.setText("PM2.5  " + Integer.toString(pm25.intValue()) + " \u03BCg/m3");
            }
            if (textViewAlarSmogowyPM10 != null) {
                Double pm10 = UtilTools.ReadIdParam("pm10" + Integer.toString(id),mainActivity);
                textViewAlarSmogowyPM10.setText("PM10  " + Integer.toString(pm10.intValue()) + " \u03BCg/m3");
            }

            if (textViewO3 != null) {
                Double pmO3 = UtilTools.ReadIdParam(idO3,mainActivity);
                String strr = "Ozon  brak danych";
                // A value of zero or less gives the no-data text, but the colour bands below still
                // run, so such a value gets the first band's colour.
                if (pmO3 > 0) {
                    // The #.# pattern keeps at most one decimal and drops a trailing zero, so
                    // 45.26 shows as 45.3 and 45.0 shows as 45.
                    strr = "Ozon  " + df.format(pmO3) + " \u03BCg/m3";
                }

                textViewO3.setText(strr);


                // Colour bands for ozone, with limits 120, 160 and 240.
                if (pmO3 <= 120) {
                    textViewO3.setBackgroundResource(R.color.colorPrimary);
                } else if (pmO3 > 120 && pmO3 <= 160) {
                    textViewO3.setBackgroundResource(R.color.colorSrednio);
                } else if (pmO3 > 160 && pmO3 <= 240) {
                    textViewO3.setBackgroundResource(R.color.colorZle);
                } else if (pmO3 > 240) {
                    textViewO3.setBackgroundResource(R.color.colorBZle);
                }
            }

            if (textViewNO2 != null) {
                    Double pmNO2 = UtilTools.ReadIdParam(idNO2,mainActivity);
                    String strr = "NO2  brak danych";
                    if (pmNO2 > 0) {
                        strr = "NO2  " + df.format(pmNO2) + " \u03BCg/m3";
                    }
                textViewNO2.setText(strr);
                // Same banding for NO2 with limits 150, 200 and 400.
                if (pmNO2 <= 150) {
                        textViewNO2.setBackgroundResource(R.color.colorPrimary);
                    } else if (pmNO2 > 150 && pmNO2 <= 200) {
                        textViewNO2.setBackgroundResource(R.color.colorSrednio);
                    } else if (pmNO2 > 200 && pmNO2 <= 400) {
                        textViewNO2.setBackgroundResource(R.color.colorZle);
                    } else if (pmNO2 > 400) {
                        textViewNO2.setBackgroundResource(R.color.colorBZle);
                    }
            }

            if (textViewTemp != null) {
                // Temperature, pressure and humidity are truncated to whole numbers, like the PM
                // values.
                Double temp = UtilTools.ReadIdParam("temperature" + Integer.toString(id),mainActivity);
                textViewTemp.setText("Temp  " + Integer.toString(temp.intValue()) + "°C");
            }
            if (textViewCisnienie != null) {
                Double pressure = UtilTools.ReadIdParam("pressure" + Integer.toString(id),mainActivity);
                textViewCisnienie.setText("Ciśnienie  " + Integer.toString(pressure.intValue()) + "hPa");
            }

            if (textViewWilgotnosc != null) {
                Double humidity = UtilTools.ReadIdParam("humidity" + Integer.toString(id),mainActivity);
                textViewWilgotnosc.setText("Wilgotność  " + Integer.toString(humidity.intValue()) + "%");
            }

            if (image != null) {
                // The face image comes from a separately stored integer level; it is not computed
                // here from the PM values.
                int poziom = UtilTools.ReadIdParamInt("pollutionLevel" + Integer.toString(id),mainActivity);
                image.setImageResource(UtilTools.PollutionLevelToRcId(poziom));
            }

        } catch (Exception e) {
            // Errors are only logged under the INFORMATOR tag, so callers, including the broadcast
            // receiver, never see them.
            Log.d("INFORMATOR", e.toString());
        }
    }
}
