// Stand-in for the mobile ads SDK, which no registry here serves: only the members this app calls.
package com.google.android.gms.ads;

/** Told what a full-screen ad did. */
public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
