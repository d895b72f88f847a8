// Stand-in for the ad SDK's interstitial ad: no ad is served here, so none ever loads or shows.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.internal.ads.InterstitialAdLoader;

public class InterstitialAd {
    /** The loader, whose loaded ad stays null. */
    public final InterstitialAdLoader loader = new InterstitialAdLoader();

    public InterstitialAd(Context context) {
    }

    /**
     * The SDK keeps this id for ad requests; it is dropped here.
     */
    public void setAdUnitId(String adUnitId) {
    }

    /** Requests an ad: none comes. */
    public void loadAd(AdRequest request) {
    }

    /** Sets the listener, which no ad event ever reaches. */
    public void setAdListener(AdListener listener) {
    }

    /** Shows the loaded ad: there is none. */
    public void show() {
    }
}
