// Stand-in for the ad SDK's entry point: there is no ad service to start, so initialization
// completes at once.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {

    /** Initializes the SDK and reports completion to the listener. */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        // The SDK answers asynchronously; here the listener runs before returning.
        if (listener != null) {
            listener.onInitializationComplete(new InitializationStatus());
        }
    }
}
