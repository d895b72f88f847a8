// Stand-in for the ad SDK's logging helper that the code reaches.
package com.google.android.gms.internal.ads;

import android.util.Log;

public final class AdsLog {
    private static final String TAG = "Ads";

    public static void error(String message, Throwable cause) {
        Log.e(TAG, message, cause);
    }

    public static void warn(String message, Throwable cause) {
        Log.w(TAG, message, cause);
    }
}
