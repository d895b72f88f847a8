// Stand-in for the in-app update library: there is no app store here, so a check never finds an
// update, nothing downloads and no snackbar is shown.
package eu.dkaratzas.android.inapp.update;

import android.app.Activity;
import android.util.Log;

import d.c.b.c.a.a.e_2;
import e.a.a.a.a.a_2;
import e.a.a.a.a.c_2;

public class InAppUpdateManager {
    public static InAppUpdateManager m;

    /** Resume an update in progress, the update mode, and the snackbar's message and action. */
    public boolean g;
    public a_2 f;
    public String d_4;
    public String e_4;
    /** The handler that hears of the check. */
    public d_2 i;
    /** The store's update manager; with no store, completing has nothing to install. */
    public e_2 b = () -> Log.i("InAppUpdateManager", "No downloaded update to complete");

    public InAppUpdateManager(Activity activity, int requestCode) {
    }

    /** Sets up the snackbar texts; no update downloads here, so there is no snackbar to set up. */
    public void a() {
    }

    /** Checks for an update: no store answers, so the handler gets a status without install state. */
    public void a(boolean checkNow) {
        if (i != null) {
            i.a(new c_2());
        }
    }

    public interface d_2 {
        void a(c_2 status);

        void a(int code, Throwable error);
    }
}
