/*
 * Handles drawer item selections by starting an activity from a weakly held context. A selection
 * counts as handled only when the context is still reachable and the item id matches one of the
 * two cases.
 */
package app.notes;

import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;

import com.braromex.voicenotes.PrivacyActivity;
import com.braromex.voicenotes.SettingsActivity;
import com.braromex.voicenotes.free.R;
import com.google.android.material.navigation.NavigationView;

import java.lang.ref.WeakReference;

public class ContextHolder implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * The weak reference keeps the listener from holding the context alive; get() returns null
     * once that context has been collected.
     */
    public WeakReference<Context> contextRef;
    public boolean enabled;

    public ContextHolder(Context context, boolean enabled) {
        this.contextRef = new WeakReference<>(context);
        this.enabled = enabled;
    }

    /**
     * Opens the settings or the privacy policy screen for the drawer menu's two items.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        Context context = contextRef.get();
        // If the context is gone, nothing is started and false reports the item as not handled.
        if (context == null) {
            return false;
        }
        switch (item.getItemId()) {
            case R.id.nav_settings:
                context.startActivity(new Intent(context, SettingsActivity.class));
                return true;
            case R.id.nav_privacy:
                context.startActivity(new Intent(context, PrivacyActivity.class));
                return true;
            // Any other menu id is left unhandled.
            default:
                return false;
        }
    }
}
