package app.notes;

import android.content.Context;

import com.google.android.material.navigation.NavigationView;

import java.lang.ref.WeakReference;

public class ContextHolder implements NavigationView.b_2 {
    /**
     * Holding the context weakly lets it be collected. Callers must handle get() returning null.
     */
    public WeakReference<Context> contextRef;
    public boolean enabled;

    public ContextHolder(Context context, boolean enabled) {
        this.contextRef = new WeakReference<>(context);
        this.enabled = enabled;
    }
}
