// Stand-in for the in-app update library's handler, which hears of the check.
package eu.dkaratzas.android.inapp.update;

public interface InAppUpdateHandler {
    void onInAppUpdateStatus(InAppUpdateStatus status);

    void onInAppUpdateError(int code, Throwable error);
}
