// Stand-in for the in-app update library: there is no app store here, so a check never finds an
// update, nothing downloads and no snackbar is shown.
package eu.dkaratzas.android.inapp.update;

import android.app.Activity;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;

public class InAppUpdateManager {
    public static InAppUpdateManager instance;

    /** Resume an update in progress, the update mode, and the snackbar's message and action. */
    public boolean resumeUpdates;
    public UpdateMode mode;
    public String snackBarMessage;
    public String snackBarAction;
    /** The handler that hears of the check. */
    public InAppUpdateHandler handler;
    /** Play Core's manager without a store: it offers no update, so completing installs nothing. */
    public AppUpdateManager appUpdateManager;

    public InAppUpdateManager(Activity activity, int requestCode) {
        appUpdateManager = new FakeAppUpdateManager(activity);
    }

    /** Sets up the snackbar texts; no update downloads here, so there is no snackbar to set up. */
    public void setupSnackbar() {
    }

    /** Checks for an update: no store answers, so the handler gets a status without install state. */
    public void checkForUpdate(boolean startUpdate) {
        // startUpdate is ignored and the status arrives before the call returns, whereas the
        // library first asks Play Core for update info.
        if (handler != null) {
            handler.onInAppUpdateStatus(new InAppUpdateStatus());
        }
    }
}
