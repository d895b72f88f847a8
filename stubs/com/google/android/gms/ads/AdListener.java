// Stand-in for the ad SDK's ad listener base; no ad is served here, so nothing calls these.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void d() {
    }

    public void e() {
    }

    public void k() {
    }

    public void onAdClosed() {
    }
}
