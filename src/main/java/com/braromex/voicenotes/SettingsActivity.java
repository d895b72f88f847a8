/*
 * Shows the app's settings screen: the activity puts a PreferenceFragmentCompat built from an XML
 * resource into its settings container, turns on the up button, and loads a banner ad.
 */
package com.braromex.voicenotes;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceFragmentCompat;

import com.braromex.voicenotes.free.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class SettingsActivity extends AppCompatActivity {

    public AdView adView;

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);

        setContentView(R.layout.settings_activity);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // replace, rather than add, leaves one settings fragment in the container each time
        // onCreate runs.
        transaction.replace(R.id.settings, new SettingsFragment());
        transaction.commit();
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            // The action bar may be absent, so the up button is enabled only when one exists.
            ab.setDisplayHomeAsUpEnabled(true);
        }

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    public static class SettingsFragment extends PreferenceFragmentCompat {

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // Preference values edited here are stored in the default SharedPreferences, the same
            // store RecordFragment reads note_play_after from.
            setPreferencesFromResource(R.xml.root_preferences, rootKey);
        }
    }
}
