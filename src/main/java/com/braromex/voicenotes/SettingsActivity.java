package com.braromex.voicenotes;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceFragmentCompat;

import com.braromex.voicenotes.free.R;
import com.google.android.gms.ads.AdView;

import d.c.b.a.e.a.oj2;

/**
 * Hosts SettingsFragment in R.id.settings above a banner ad.
 */
public class SettingsActivity extends AppCompatActivity {

    public AdView adView;

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);

        setContentView(R.layout.settings_activity);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.settings, new SettingsFragment());
        transaction.commit();
        ActionBar ab = getSupportActionBar();
        // The action bar can be null, for example under a theme without one.
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }

        // The ads SDK is initialized here as well, so this screen's banner loads even if
        // RecordFragment never ran.
        oj2.b().a(this, null, new d.c.b.a.a.u.c_2() {
            @Override
            public void a(d.c.b.a.a.u.b_2 initializationStatus) {
            }
        });

        adView = findViewById(R.id.adView);
        d.c.b.a.a.d_2 adRequest = new d.c.b.a.a.d_2.a_2().a();
        adView.a(adRequest);
    }

    public static class SettingsFragment extends PreferenceFragmentCompat {

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.root_preferences, rootKey);
        }
    }
}
