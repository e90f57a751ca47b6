/*
 * Controls the weather screen. It builds one PogodaForm fragment and links it to the activity, the
 * manager and itself. Start adds that fragment under the tag and back-stack name "PogodaForm"
 * unless a fragment with that tag is already visible. ReadPogodaSetings forwards to the form, and
 * Free drops the activity and manager references.
 */
package com.symezo.android.informator;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

class Pogoda {
    private MainActivity mainActivity = null;
    private ActivityMgr activityMgr = null;
    /**
     * Created once in the constructor; each Start adds this same instance.
     */
    private PogodaForm pogoda_form = null;

    public Pogoda(MainActivity mainActivity_, ActivityMgr activityMgr_) {
        this.mainActivity = mainActivity_;
        this.activityMgr = activityMgr_;
        try {
            this.pogoda_form = new PogodaForm();
            this.pogoda_form.SetActivity(mainActivity, activityMgr, this);
        } catch (Exception e) {
            // If creating or linking the form throws, the field is left null.
            this.pogoda_form = null;
        }
    }

    public void Start() {
        try {
        FragmentManager fm=this.mainActivity.getSupportFragmentManager();
        Fragment vv=fm.findFragmentByTag("PogodaForm");

            // Adds the form when no fragment has the tag, when that fragment has no view, or when
            // its view is not shown; a visible one is left alone.
            if(vv == null || vv.getView() == null || !vv.getView().isShown())
            {
                FragmentTransaction fragmentTransaction = fm.beginTransaction();
                // A stale fragment with the tag is removed in the same transaction, so only one
                // fragment keeps the tag.
                if(vv!=null)
                {fragmentTransaction.remove(vv);
                    Log.d("INFORMATOR", "fragmen delete");}

                // The four animations are, in order, enter, exit, pop-enter and pop-exit.
                fragmentTransaction.setCustomAnimations(R.anim.abc_slide_in_top, R.anim.abc_slide_in_bottom, R.anim.abc_slide_out_bottom, R.anim.abc_slide_out_top);

                fragmentTransaction.add(android.R.id.content, this.pogoda_form, "PogodaForm");
                // MainActivity.onKeyDown checks for this back-stack name.
                fragmentTransaction.addToBackStack("PogodaForm");
                // commit is asynchronous, so the fragment is attached later, not when Start
                // returns.
                fragmentTransaction.commit();

            }
        } catch (Exception e) {
            Log.d("INFORMATOR", e.toString());
        }


    }

    public void Free() {// to jest jako destruktor destroy
        // Clears only the two references; pogoda_form is kept.
        try {
            this.activityMgr = null;
            this.mainActivity = null;
        } catch (Exception e) {
            Log.d("INFORMATOR", e.toString());
        }

    }

    public void ReadPogodaSetings() {
        try {
            if(this.pogoda_form!=null)
                this.pogoda_form.ReadPogodaSetings();
        } catch (Exception e) {
            // Any exception drops the form reference, and this method then does nothing on later
            // calls.
            this.pogoda_form = null;
        }
    }
}
