/*
 * Opens the settings screen by adding a single UstawieniaForm, created once in the constructor,
 * over the activity's content area. Start avoids stacking a second copy while the form is visible.
 * Free drops the activity and manager references.
 */
package com.symezo.android.informator;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

class Ustawienia {
    private UstawieniaForm ustawienia_form = null;
    private MainActivity mainActivity;
    private ActivityMgr activityMgr;

    public Ustawienia(MainActivity mainActivity, ActivityMgr activityMgr) {
        this.mainActivity = mainActivity;
        this.activityMgr = activityMgr;
        try {
            ustawienia_form = new UstawieniaForm();
            ustawienia_form.SetActivity(mainActivity, activityMgr, this);
        }catch (Exception e) {
            // If creating the form fails, ustawienia_form stays null and Start will then fail
            // inside its try block, only logging the error.
            ustawienia_form = null;
        }
    }

    public void Start() {
        try {
            FragmentManager fm =  mainActivity.getSupportFragmentManager();
            // The fixed tag lets Start find a form that it added earlier.
            Fragment vv = fm.findFragmentByTag("UstawieniaForm");

            // A transaction runs only when there is no form, the form has no view, or its view is
            // not shown, so a visible form makes Start do nothing.
            if(vv == null || vv.getView() == null || !vv.getView().isShown()) {
                FragmentTransaction fragmentTransaction =  fm.beginTransaction();
                // A stale copy is removed in the same transaction before the form is added,
                // leaving one fragment under the tag.
                if (vv != null) {
                    fragmentTransaction.remove(vv);
                    Log.d("INFORMATOR","fragmen delete");
                }
                fragmentTransaction.setCustomAnimations(R.anim.abc_slide_in_top,
                        R.anim.abc_slide_out_bottom,
                        R.anim.abc_slide_in_bottom,
                        R.anim.abc_slide_out_top);
                fragmentTransaction.add(android.R.id.content, ustawienia_form, "UstawieniaForm");
                // The back stack entry lets Back undo the add, and the last two animations play on
                // that pop.
                fragmentTransaction.addToBackStack("UstawieniaForm");
                fragmentTransaction.commit();
            }
        } catch(Exception e) {
            Log.d("INFORMATOR", e.toString());
        }
    }

    public void Free() {
        try {
            // The form instance is kept; only these two references are dropped.
            activityMgr = null;
            mainActivity = null;
        } catch(Exception e) {
            Log.d("INFORMATOR", e.toString());
        }
    }
}
