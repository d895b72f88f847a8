// Stand-in for the in-app update library's status: the install state, or null when there is none.
package eu.dkaratzas.android.inapp.update;

import com.google.android.play.core.install.InstallState;

public class InAppUpdateStatus {
    public InstallState installState;
}
