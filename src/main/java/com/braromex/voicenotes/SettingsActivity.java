package com.braromex.voicenotes;

import android.os.Bundle;

import b.b.k.j;
import b.m.d.r;
import b.m.d.z;
import b.u.f_2;

import com.braromex.voicenotes.free.R;
import com.google.android.gms.ads.AdView;

import d.c.b.a.e.a.oj2;

/**
 * Hosts SettingsFragment in R.id.settings above a banner ad.
 */
public class SettingsActivity extends j {

    public AdView adView;

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);

        setContentView(R.layout.settings_activity);
        r fragmentManager = f();
        z transaction = new b.m.d.a_2(fragmentManager);
        transaction.a(R.id.settings, new SettingsFragment());
        transaction.a();
        b.b.k.a_2 ab = i();
        // The action bar can be null, for example under a theme without one.
        if (ab != null) {
            ab.c(true);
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

    public static class SettingsFragment extends f_2 {

    }
}
