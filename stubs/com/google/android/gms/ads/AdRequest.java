// Stand-in for the mobile ads SDK, which no registry here serves: only the members this app calls.
package com.google.android.gms.ads;

/** A stand-in ad request: it carries nothing. */
public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
