package com.priretro.policesirenlightsimulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TermsDisplayTest {

    @Test
    public void showsThePolicyPageAndItsBackButtonCloses() throws Exception {
        TermsDisplay terms = Robolectric.buildActivity(TermsDisplay.class).setup().get();

        WebView page = terms.findViewById(R.id.webview);
        assertEquals("file:///android_asset/pp_policy.html", shadowOf(page).getLastLoadedUrl());
        try (java.io.InputStream policy = terms.getAssets().open("pp_policy.html")) {
            assertTrue(new String(policy.readAllBytes()).contains("Privacy Policy"));
        }

        terms.findViewById(R.id.ppBack).performClick();
        assertTrue(terms.isFinishing());
    }
}
