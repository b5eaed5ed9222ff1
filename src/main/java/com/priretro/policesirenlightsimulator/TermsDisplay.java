/*
 * Shows the bundled pp_policy.html asset in a WebView with a back button. Both the on-screen
 * button and the system back action go through the back dispatcher to backCallback, which finishes
 * the activity.
 */
package com.priretro.policesirenlightsimulator;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import androidx.activity.OnBackPressedCallback;

public class TermsDisplay extends AppCompatActivity implements View.OnClickListener {

    WebView webView;
    ImageView ppBackButton;
    /**
     * Only the ppBack view is handled; clicks from any other view given this listener are ignored.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ppBack) {
            getOnBackPressedDispatcher().onBackPressed();
        }
    }

    OnBackPressedCallback backCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.termsdisplay);

        getOnBackPressedDispatcher().addCallback(backCallback);

        ppBackButton = findViewById(R.id.ppBack);

        webView = findViewById(R.id.webview);
        webView.loadUrl("file:///android_asset/pp_policy.html");

        ppBackButton.setOnClickListener(this);
    }


}
