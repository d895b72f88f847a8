/*
 * Drives MainActivity through its launch and its user input. It covers what start sets up (default
 * preferences, the boot receiver, the notification channel and the update manager) and the drawer.
 * It checks the order in which back closes things, and the screens started from drawer items. It
 * also covers the snackbar shown when an app update finishes downloading, whose action completes
 * the install.
 */
package com.braromex.voicenotes;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.view.GravityCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;

import com.braromex.voicenotes.free.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.tasks.Task;

import org.junit.Test;
import org.robolectric.Robolectric;

import eu.dkaratzas.android.inapp.update.InAppUpdateManager;
import eu.dkaratzas.android.inapp.update.InAppUpdateStatus;

import java.io.InputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTest {

    /** Chooses a drawer item and returns the screen that it starts. */
    private Intent drawerItem(int id) {
        activity.navigationView.getMenu().performIdentifierAction(id, 0);
        // The started activity is recorded, not launched, so this returns its Intent, or null if
        // none started.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Robolectric draws nothing, so the drawer's slide runs frame by frame as drawing would run it. */
    private void slideDrawer() {
        // Sixty 16 ms frames is about a second. Each computeScroll advances the drawer's scroller,
        // and without it the drawer never reaches open or closed.
        for (int frame = 0; frame < 60; frame++) {
            idle(16);
            activity.drawerLayout.computeScroll();
        }
    }

    @Test
    public void startShowsTheRecordScreenAndSetsUpTheApp() {
        start(false);
        assertTrue(screen() instanceof RecordFragment);
        assertNotNull(activity.findViewById(R.id.record_btn));
        assertFalse(activity.drawerLayout.isDrawerOpen(GravityCompat.START));
        assertEquals(R.style.AppTheme, (int) shadowOf(activity).callGetThemeResId());
        // Starting applies the preference defaults. note_play_after is "600000", the offset added
        // to a saved note's alarm time.
        assertEquals("600000", PreferenceManager.getDefaultSharedPreferences(app).getString("note_play_after", null));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, BootReceiver.class)));
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel("VoiceNoteNotifier"));
        assertNotNull(activity.updateManager);
        assertNull(activity.findViewById(com.google.android.material.R.id.snackbar_text));

        InAppUpdateManager first = activity.updateManager;
        // recreate builds a new activity, which makes its own update manager rather than keeping
        // the old one.
        controller.recreate();
        assertNotSame(first, controller.get().updateManager);
    }

    @Test
    public void sidebarButtonOpensTheDrawerAndBackClosesIt() {
        start(false);
        ((RecordFragment) screen()).sidebarButton.performClick();
        slideDrawer();
        assertTrue(activity.drawerLayout.isDrawerOpen(GravityCompat.START));
        // With the drawer open, back only closes it and does not finish the activity.
        activity.onBackPressed();
        slideDrawer();
        assertFalse(activity.drawerLayout.isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backCollapsesTheSheetThenLeavesTheListThenTheApp() {
        start(false);
        ((RecordFragment) screen()).recordListButton.performClick();
        idle(0);
        AudioListFragment list = (AudioListFragment) screen();
        list.sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        // One second lets the sheet settle, so its callback has set sheetExpanded.
        idle(1000);
        assertTrue(list.sheetExpanded);
        // Back unwinds one step at a time: first the expanded sheet collapses, then the list
        // returns to the record screen, and only then does the activity finish.
        activity.onBackPressed();
        idle(1000);
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, list.sheetBehavior.getState());
        assertTrue(screen() instanceof AudioListFragment);

        activity.onBackPressed();
        idle(0);
        assertTrue(screen() instanceof RecordFragment);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void settingsItemOpensThePreferencesWithBannerAndUpArrow() {
        start(false);
        Intent intent = drawerItem(R.id.nav_settings);
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        idle(0);
        SettingsActivity.SettingsFragment fragment = (SettingsActivity.SettingsFragment)
                settings.getSupportFragmentManager().findFragmentById(R.id.settings);
        PreferenceScreen screen = fragment.getPreferenceScreen();
        // The preference screen holds four entries, with the ad preference last at index 3.
        assertEquals(4, screen.getPreferenceCount());
        assertNotNull(screen.findPreference("notification_vibration"));
        assertNotNull(screen.findPreference("notification_sound"));
        assertNotNull(screen.findPreference("note_play_after"));
        assertTrue(screen.getPreference(3) instanceof AdmobPreference);
        assertNotNull(settings.adView);
        ActionBar bar = settings.getSupportActionBar();
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

        // The home item is handled, and the activity's parent is MainActivity.
        assertTrue(shadowOf(settings).clickMenuItem(android.R.id.home));
        assertEquals(MainActivity.class.getName(), settings.getSupportParentActivityIntent().getComponent().getClassName());
    }

    @Test
    public void privacyItemShowsTheBundledPolicy() throws Exception {
        start(false);
        Intent intent = drawerItem(R.id.nav_privacy);
        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class, intent).setup().get();
        WebView view = privacy.findViewById(R.id.privacy_view);
        assertEquals("file:///android_asset/privacy_policy.html", shadowOf(view).getLastLoadedUrl());
        try (InputStream page = app.getAssets().open("privacy_policy.html")) {
            // Checks the bundled page itself, since the WebView shadow loads nothing.
            assertTrue(new String(page.readAllBytes()).contains("on your device"));
        }
    }

    @Test
    public void downloadedUpdateShowsASnackbarWhoseRestartCompletesIt() {
        start(false);
        boolean[] completed = {false};
        // The fake records completeUpdate calls. The one-element array holds the flag, because the
        // anonymous class can only capture a final local.
        activity.updateManager.appUpdateManager = new FakeAppUpdateManager(app) {
            @Override
            public Task<Void> completeUpdate() {
                completed[0] = true;
                return super.completeUpdate();
            }
        };
        InAppUpdateStatus status = new InAppUpdateStatus();
        status.installState = new InstallState() {
            // Only installStatus matters here, and DOWNLOADED is the status that triggers the
            // snackbar.
            public int installStatus() { return InstallStatus.DOWNLOADED; }
            public long bytesDownloaded() { return 0; }
            public long totalBytesToDownload() { return 0; }
            public int installErrorCode() { return 0; }
            public String packageName() { return app.getPackageName(); }
        };
        // Feeding the status straight to the handler skips a real download.
        activity.onInAppUpdateStatus(status);
        idle(0);
        TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(app.getString(R.string.update_finished_download), text.getText().toString());
        View restart = activity.findViewById(com.google.android.material.R.id.snackbar_action);
        // The snackbar's action calls completeUpdate on the update manager.
        restart.performClick();
        assertTrue(completed[0]);
    }
}
