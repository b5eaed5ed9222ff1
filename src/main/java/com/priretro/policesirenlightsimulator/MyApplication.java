/*
 * Holds the process-wide application object, which keeps a reference to whichever activity last
 * called attachActivity.
 */
package com.priretro.policesirenlightsimulator;

import android.app.Activity;
import android.app.Application;

/**
 * The manifest's application class. SplashDisplay attaches itself here when it starts.
 */
public class MyApplication extends Application {

    private Activity attachedActivity;

    public void attachActivity(Activity activity) {
        attachedActivity = activity;
    }
}
