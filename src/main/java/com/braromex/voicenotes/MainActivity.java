/*
 * Hosts the navigation drawer and the fragment container. On creation it runs one-time setup: it
 * writes default preference values once, enables BootReceiver and creates the notification channel
 * on API 26 and later. On API 21 and later it also starts a flexible in-app update check. Back
 * presses pass through the drawer, the player sheet and the recording confirmation before the
 * default handling. Update status callbacks show an indefinite snackbar whose action completes a
 * downloaded update.
 */
package com.braromex.voicenotes;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.braromex.voicenotes.free.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;

import com.google.android.play.core.install.model.InstallStatus;

import app.notes.ContextHolder;

import eu.dkaratzas.android.inapp.update.InAppUpdateHandler;
import eu.dkaratzas.android.inapp.update.InAppUpdateManager;
import eu.dkaratzas.android.inapp.update.InAppUpdateStatus;
import eu.dkaratzas.android.inapp.update.UpdateMode;

public class MainActivity extends AppCompatActivity implements InAppUpdateHandler {

    public DrawerLayout drawerLayout;
    public Fragment currentFragment;
    public InAppUpdateManager updateManager;
    public NavigationView navigationView;
    public ContextHolder navigationListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The theme is set before super.onCreate so that it applies to the layout inflated below.
        setTheme(R.style.AppTheme);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Load shared preferences and set default values
        // The default preferences name, the one PreferenceManager.getDefaultSharedPreferences reads
        String prefsName = getPackageName() + "_preferences";
        // A separate preferences file holds only the flag saying the defaults were written, so the
        // XML defaults are applied until that flag is set and not again.
        SharedPreferences defaultPrefs = getSharedPreferences("_has_set_default_values", Context.MODE_PRIVATE);

        if (!defaultPrefs.getBoolean("_has_set_default_values", false)) {
            PreferenceManager preferenceManager = new PreferenceManager(this);
            preferenceManager.setSharedPreferencesName(prefsName);
            preferenceManager.setSharedPreferencesMode(Context.MODE_PRIVATE);
            // Inflating root_preferences against the default preferences file stores each
            // preference's declared default there.
            preferenceManager.inflateFromResource(this, R.xml.root_preferences, null);
            defaultPrefs.edit().putBoolean("_has_set_default_values", true).apply();
        }

        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        navigationListener = new ContextHolder(this, false);
        // bringToFront raises the navigation view above the other children of the drawer layout,
        // so it draws on top and receives touches.
        navigationView.bringToFront();
        navigationView.setNavigationItemSelectedListener(navigationListener);

        // Enable the boot receiver
        ComponentName receiver = new ComponentName(this, BootReceiver.class);
        PackageManager pm = getPackageManager();

        // Runs on every create; DONT_KILL_APP keeps the app process alive while the component
        // state changes.
        pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

        // Create notification channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "10MinsVoiceChannel";
            String description = "10 Mins Voice Notes Channel";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // Notifications posted with the channel id "VoiceNoteNotifier" appear in this channel.
            NotificationChannel channel = new NotificationChannel("VoiceNoteNotifier", name, importance);
            channel.setDescription(description);
            // Register the channel with the system; you can no longer
            // change the importance or other notification behaviors after this
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }

        // Check for updates
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Created once and kept in the static field until this activity is destroyed; the next
            // instance then builds its own.
            if (InAppUpdateManager.instance == null) {
                InAppUpdateManager.instance = new InAppUpdateManager(this, 103);
            }
            InAppUpdateManager manager = InAppUpdateManager.instance;
            manager.resumeUpdates = true;
            manager.mode = UpdateMode.FLEXIBLE;
            manager.snackBarMessage = getString(R.string.update_finished_download);
            manager.setupSnackbar();
            manager.snackBarAction = getString(R.string.restart);
            manager.setupSnackbar();
            // Update status and errors come back to this activity through the two
            // InAppUpdateHandler methods below.
            manager.handler = this;
            updateManager = manager;
            manager.checkForUpdate(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The static manager belongs to this activity, so it goes with it.
        InAppUpdateManager.instance = null;
    }

    @Override
    public void onBackPressed() {
        // Back press order: an open drawer closes first, then an expanded player sheet collapses,
        // then an active recording asks for confirmation. Only when none of these apply is
        // super.onBackPressed() called.
        Fragment navHost = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // The visible screen is the primary navigation fragment of the container's host; when
        // there is no host it is null, and only the drawer check applies before the default back
        // action.
        currentFragment = navHost != null ? navHost.getChildFragmentManager().getPrimaryNavigationFragment() : null;

        // Close drawer if open
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            if (currentFragment instanceof AudioListFragment) {
                // An expanded player sheet is collapsed and the back press ends there, so the
                // screen stays open.
                if (((AudioListFragment) currentFragment).sheetExpanded) {
                    ((AudioListFragment) currentFragment).sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    ((AudioListFragment) currentFragment).sheetExpanded = false;
                    return;
                }

            } else if (currentFragment instanceof RecordFragment) {
                // During a recording, back shows the confirmation dialog and ends there. The
                // listener given to the dialog stops the recording, clears the flag, returns the
                // orientation to the sensor and resets the record button image.
                if (((RecordFragment) currentFragment).recording) {
                    ((RecordFragment) currentFragment).showStopConfirmDialog(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                            ((RecordFragment) currentFragment).stopRecording();
                            ((RecordFragment) currentFragment).recording = false;
                            ((RecordFragment) currentFragment).getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                            ((RecordFragment) currentFragment).recordButton.setImageDrawable(getResources().getDrawable(R.drawable.record_btn_stopped));

                        }
                    }, null);

                    return;
                }

            }

            super.onBackPressed();
        }

    }

    @Override
    public void onInAppUpdateStatus(InAppUpdateStatus state) {
        // The update has been downloaded
        if (state.installState != null && state.installState.installStatus() == InstallStatus.DOWNLOADED) {
            // LENGTH_INDEFINITE keeps the snackbar on screen until its action is tapped or it is
            // dismissed.
            Snackbar snackbar = Snackbar.make(getWindow().getDecorView().findViewById(android.R.id.content), getString(R.string.update_finished_download), Snackbar.LENGTH_INDEFINITE);
            View.OnClickListener l = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // completeUpdate installs the downloaded update, which restarts the app.
                    updateManager.appUpdateManager.completeUpdate();
                }
            };
            snackbar.setAction(snackbar.getContext().getText(R.string.restart), l);

            snackbar.show();
        }
    }

    /**
     * Update errors trigger no action.
     */
    @Override
    public void onInAppUpdateError(int code, Throwable error) {
    }

}
