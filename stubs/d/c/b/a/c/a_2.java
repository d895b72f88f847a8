// Stand-in for the Play-services interface that wraps a binder.
package d.c.b.a.c;

import android.os.IBinder;
import android.os.IInterface;

public interface a_2 extends IInterface {

    class a_3 {
        /** The wrapper for the binder, or null for a null binder. */
        public static a_2 a(IBinder binder) {
            return binder == null ? null : () -> binder;
        }
    }
}
