// Stand-in for the ad SDK's entry point: there is no ad service to start, so initialization
// completes at once.
package d.c.b.a.e.a;

import android.content.Context;

import d.c.b.a.a.u.b_2;
import d.c.b.a.a.u.c_2;

public class oj2 {
    private static final oj2 INSTANCE = new oj2();

    public static oj2 b() {
        return INSTANCE;
    }

    /** Initializes the SDK and reports completion to the listener. */
    public void a(Context context, String applicationId, c_2 listener) {
        if (listener != null) {
            listener.a(new b_2());
        }
    }
}
