// Stand-in for the ad SDK's interstitial ad: no ad is served here, so none ever loads or shows.
package d.c.b.a.a;

import android.content.Context;

import d.c.b.a.e.a.pj2;

public class i {
    /** The loader, whose loaded ad stays null. */
    public final pj2 a = new pj2();

    public i(Context context) {
    }

    /** Sets the ad unit id. */
    public void a(String adUnitId) {
    }

    /** Requests an ad: none comes. */
    public void a(d_2 request) {
    }

    /** Sets the listener, which no ad event ever reaches. */
    public void a(b_2 listener) {
    }

    /** Shows the loaded ad: there is none. */
    public void a() {
    }
}
