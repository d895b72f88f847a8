/*
 * Shows the privacy policy page bundled in the app's assets in a WebView, then gives the view
 * focus so key input goes to the page.
 */
package com.braromex.voicenotes;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.braromex.voicenotes.free.R;

/**webview that loaded the privacy policy*/
public class PrivacyActivity extends AppCompatActivity {
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        WebView privacyView = findViewById(R.id.privacy_view);
        privacyView.loadUrl("file:///android_asset/privacy_policy.html");
        privacyView.requestFocus();
    }
}
