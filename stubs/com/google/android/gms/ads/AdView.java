// Stand-in for the ad SDK's banner view, which can't be had here: it holds the banner's place in a
// layout and never loads an ad, so nothing goes to the network.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A plain View; the SDK's AdView is a ViewGroup.
 */
public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Loads a banner for the request: no ad is served here, so the place stays empty. */
    public void loadAd(AdRequest request) {
    }
}
