// Stand-in for the ad SDK's interstitial loader: no ad is served here, so e stays null.
package d.c.b.a.e.a;

import android.os.RemoteException;

public class pj2 {
    /** The loaded ad, or null. */
    public LoadedAd e;

    public interface LoadedAd {
        /** Whether the ad is ready to show. */
        boolean U() throws RemoteException;
    }
}
