// Stand-in for the ad SDK's interstitial loader: no ad is served here, so adManager stays null.
package com.google.android.gms.internal.ads;

import android.os.RemoteException;

public class InterstitialAdLoader {
    /** The manager of the loaded ad, or null. */
    public AdManager adManager;

    public interface AdManager {
        /** Whether the ad is ready to show. */
        boolean isReady() throws RemoteException;
    }
}
