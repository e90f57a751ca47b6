/*
 * Manages the app's two screens for MainActivity: a weather screen (Pogoda) and a settings screen
 * (Ustawienia). Each controller is created on first request, kept for reuse, and asked to show its
 * fragment, and gdzieJestem records which screen was last shown. CloseForm takes a fragment off by
 * its tag and settles the fragment manager. Free releases both controllers and the activity, and
 * ReadPogodaSetings forwards to the weather controller. The screen width and height from the
 * activity are kept here for callers to read.
 */
package com.symezo.android.informator;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

class ActivityMgr {
    /**
     * Set by the constructor and nulled by Free, so it is only valid between the two.
     */
    private MainActivity mainActivity = null;
    private int width = 0;
    private int height = 0;
    private Pogoda pogodafragment = null;
    private Ustawienia ustawieniafragment = null;
    /**
     * Stays -1 until a screen has started; after that it holds POGODA_FORM or USTAWIENIA_FORM.
     */
    private int gdzieJestem=-1;
    private static final int POGODA_FORM = 1;
    private static final int USTAWIENIA_FORM = 2;
    /**
     * Sets the activity's content view, so building a manager also resets the activity's layout.
     */
    public ActivityMgr(MainActivity mainActivity_, int width_, int height_) {
        this.mainActivity = mainActivity_;
        this.mainActivity.setContentView(R.layout.activity_main);
        this.width=width_;
        this.height=height_;
    }
    /**
     * The weather controller is built once and reused on later calls. If its constructor throws,
     * the field stays null and nothing is shown. If Start throws, the controller is dropped so the
     * next call builds a fresh one. gdzieJestem changes only after Start returns normally.
     */
    public void StartOne() {
        if(pogodafragment==null) {
            try {
                this.pogodafragment=new Pogoda(mainActivity, this);
            } catch (Exception e) {
                this.pogodafragment=null;
            }
        }
        if(pogodafragment!=null)
            try {
                this.pogodafragment.Start();
                this.gdzieJestem=POGODA_FORM;
            } catch (Exception e) {
                this.pogodafragment=null;
            }
    }
    /**
     * Frees each controller that exists and nulls it, then drops the activity; a later StartOne or
     * Ustawienia builds a controller again.
     */
    public void Free() {
        if(pogodafragment!=null) {
            this.pogodafragment.Free();
            this.pogodafragment=null;
        }
        if(this.ustawieniafragment!=null) {
            this.ustawieniafragment.Free();
            this.ustawieniafragment=null;
        }
        this.mainActivity=null;
    }
    public int GetHeight() {
        return this.height;
    }
    public int GetWidth() {
        return this.width;
    }

    /**
     * Same lazy create, start and drop-on-failure steps as StartOne, applied to the settings
     * controller.
     */
    public void Ustawienia() {
        if(this.ustawieniafragment==null) {
            try {
                this.ustawieniafragment=new Ustawienia(this.mainActivity, this);
            } catch (Exception e) {
                this.ustawieniafragment=null;
            }
        }
        if(this.ustawieniafragment!=null)
            try {
                this.ustawieniafragment.Start();
                this.gdzieJestem=USTAWIENIA_FORM;
            } catch (Exception e) {
                this.ustawieniafragment=null;
            }
    }
    /**
     * Removes the fragment tagged form_, pops the back stack and runs pending transactions at once,
     * so the fragment manager is settled before gdzieJestem is updated.
     */
    protected void CloseForm(String form_, String start_form_) {
        try {
            FragmentManager fm=this.mainActivity.getSupportFragmentManager();
            FragmentTransaction fragmentTransaction=fm.beginTransaction();
            // The slide-out animation is set only when the settings form is closed.
            if(form_.equals("UstawieniaForm"))
                fragmentTransaction.setCustomAnimations(R.anim.abc_slide_out_bottom, R.anim.abc_slide_out_top);

            Fragment fra=this.mainActivity.getSupportFragmentManager().findFragmentByTag(form_);
            fragmentTransaction.remove(fra);
            // The result of this lookup is discarded, so start_form_ has no effect on the
            // transaction.
            this.mainActivity.getSupportFragmentManager().findFragmentByTag(start_form_);
            fragmentTransaction.commit();
            fm.popBackStack();
            fm.executePendingTransactions();
            // gdzieJestem is set from the tag of the form being closed, not from start_form_.
            // Closing "UstawieniaForm" leaves USTAWIENIA_FORM, and any other tag leaves it
            // unchanged.
            if(form_.equals("UstawieniaForm"))
                this.gdzieJestem=USTAWIENIA_FORM;
            else if(form_.equals("PogodaForm"))
                this.gdzieJestem=POGODA_FORM;
        } catch (Exception e) {
            // A failure anywhere above is only logged, and gdzieJestem keeps its previous value.
            Log.d("INFORMATOR", e.toString());
        }
    }


    /**
     * Does nothing until StartOne has created the weather controller.
     */
    public void ReadPogodaSetings() {
        if(this.pogodafragment!=null)
            this.pogodafragment.ReadPogodaSetings();
    }
}
