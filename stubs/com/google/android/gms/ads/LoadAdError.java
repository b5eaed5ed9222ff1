// Stand-in for the mobile ads SDK, which no registry here serves: only the members this app calls.
package com.google.android.gms.ads;

/** A stand-in load error: it carries nothing. */
public class LoadAdError extends AdError {
}
