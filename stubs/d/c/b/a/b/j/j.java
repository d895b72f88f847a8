// Stand-in for the Play-services logging and precondition helpers that the code reaches.
package d.c.b.a.b.j;

import android.util.Log;

public final class j {
    private static final String TAG = "Ads";

    public static void e(String message, Throwable cause) {
        Log.e(TAG, message, cause);
    }

    public static void c(String message, Throwable cause) {
        Log.w(TAG, message, cause);
    }

    /** Throws a NullPointerException naming what is missing when the reference is null. */
    public static void b(Object reference, Object name) {
        if (reference == null) {
            throw new NullPointerException(String.valueOf(name));
        }
    }
}
