package com.symezo.android.informator;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

/**
 * Fragment where the user picks the station and the refresh interval in minutes. SetActivity must
 * be called before onCreateView.
 */
public class UstawieniaForm extends Fragment {
    private MainActivity mainActivity;
    private ActivityMgr activityMgr;
    private Ustawienia ustawienia;

    private Spinner spinnerStacja = null;
    private EditText editTextInterwal = null;

    public UstawieniaForm() {
    }

    public void SetActivity(MainActivity activity, ActivityMgr activityMgr, Ustawienia ustawienia) {
        this.mainActivity = activity;
        this.activityMgr = activityMgr;
        this.ustawienia = ustawienia;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup vg, Bundle savedInstanceState) {
        View vv = inflater.inflate(R.layout.ustawienia_fragment, vg, false);
        String[] nazwy = new String[UtilTools.STACJE.length];
        int wybrana = 0;
        int id = UtilTools.ReadSave(mainActivity);
        for (int i = 0; i < nazwy.length; i++) {
            nazwy[i] = UtilTools.STACJE[i][1];
            if (UtilTools.STACJE[i][0].equals(Integer.toString(id)))
                wybrana = i;
        }
        spinnerStacja = (Spinner) vv.findViewById(R.id.spinnerStacja);
        spinnerStacja.setAdapter(new ArrayAdapter<>(mainActivity, android.R.layout.simple_spinner_dropdown_item, nazwy));
        spinnerStacja.setSelection(wybrana);
        editTextInterwal = (EditText) vv.findViewById(R.id.editTextInterwal);
        editTextInterwal.setText(Integer.toString(UtilTools.ReadInterwal(mainActivity)));
        Button buttonZapisz = (Button) vv.findViewById(R.id.buttonZapisz);
        buttonZapisz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Zapisz();
            }
        });
        return vv;
    }

    /**
     * Stores the chosen station and interval, restarts the alarm, refreshes the weather screen and
     * closes this form. An empty or zero interval is refused and nothing is saved.
     */
    private void Zapisz() {
        int interwal = 0;
        try {
            interwal = Integer.parseInt(editTextInterwal.getText().toString().trim());
        } catch (NumberFormatException e) {
        }
        if (interwal <= 0) {
            editTextInterwal.setError(getString(R.string.interwal_blad));
            return;
        }
        String[] stacja = UtilTools.STACJE[spinnerStacja.getSelectedItemPosition()];
        UtilTools.Save(Integer.parseInt(stacja[0]), stacja[2], stacja[3], mainActivity);
        UtilTools.SaveInterwal(interwal, mainActivity);
        mainActivity.sendBroadcast(new Intent("INTERWAL_MSG"));
        activityMgr.ReadPogodaSetings();
        activityMgr.CloseForm("UstawieniaForm", "PogodaForm");
    }
}
