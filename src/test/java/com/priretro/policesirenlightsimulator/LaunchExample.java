/*
 * Drives a full app launch under Robolectric and prints each stage. It builds the splash screen
 * and advances the main looper three seconds. It then follows the intent the splash started into
 * PoliceButtonDisplay, waits for the car grid's adapter, and prints the number of items and the
 * file names in unpressedPaths.
 */
package com.priretro.policesirenlightsimulator;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * Not a test: starts the app in Robolectric as Android would and prints what is on screen.
 * The README's start command runs it by name; the default test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchExample {

    @Test
    public void launch() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashDisplay.class).setup().get();
        System.out.println("Up: SplashDisplay, showing its frames");
        Screens.idle(3000);

        // Takes the intent the splash started after its delay, so the list opens with whatever
        // extras the splash put on it.
        Intent next = shadowOf(splash).getNextStartedActivity();
        PoliceButtonDisplay list = Robolectric.buildActivity(PoliceButtonDisplay.class, next).setup().get();
        System.out.println("Up: " + list.getClass().getSimpleName() + " (splash finishing: " + splash.isFinishing() + ")");
        RecyclerView cars = list.findViewById(R.id.policecarRecyclerView);
        Screens.waitFor(() -> cars.getAdapter() != null);
        System.out.println("Car buttons shown: " + cars.getAdapter().getItemCount());
        for (Object path : list.unpressedPaths) {
            System.out.println("  " + new File((String) path).getName());
        }
    }
}
