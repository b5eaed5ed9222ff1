/*
 * Checks that TermsDisplay loads the packaged pp_policy.html asset into its web view and closes
 * when its ppBack button is clicked.
 */
package com.priretro.policesirenlightsimulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TermsDisplayTest {

    @Test
    public void showsThePolicyPageAndItsBackButtonCloses() throws Exception {
        TermsDisplay terms = Robolectric.buildActivity(TermsDisplay.class).setup().get();

        assertEquals("file:///android_asset/pp_policy.html", shadowOf(terms.webView).getLastLoadedUrl());
        // The recorded URL is only a string, and open throws if the asset is not packaged.
        terms.getAssets().open("pp_policy.html").close();

        terms.findViewById(R.id.ppBack).performClick();
        assertTrue(terms.isFinishing());
    }
}
