/*
 * Shared helpers for the Robolectric tests, which mix the paused main looper with real time. idle
 * advances the looper clock, and waitFor polls in real time while draining the looper so that work
 * posted from background threads lands. launchCarList builds on waitFor to start the car list once
 * its data is ready. answerPermissions plays the system's part in a permission request, and
 * registerSounds lets ShadowMediaPlayer accept the unpacked sound files.
 */
package com.priretro.policesirenlightsimulator;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/** Test helpers: the main looper, the app's worker threads, and the car list with its data unpacked. */
public final class Screens {

    public static void idle(long millis) {
        // idleFor moves the looper's fake clock forward and runs whatever becomes due, so delayed
        // posts fire without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds; the app's worker threads post to it. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 400 rounds of 25 ms, about 10 seconds of real time; if the condition still does
        // not hold, the assert below fails.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    public static boolean shows(ImageView view, int drawable) {
        // Compares constant states because each getDrawable call returns a new Drawable object,
        // while drawables loaded from the same resource share one constant state.
        return view.getDrawable().getConstantState() == view.getContext().getDrawable(drawable).getConstantState();
    }

    /** Launches the car list and waits until PoliceCarData.zip is unpacked and the cars are laid out. */
    static ActivityController<PoliceButtonDisplay> launchCarList() throws InterruptedException {
        ActivityController<PoliceButtonDisplay> controller = Robolectric.buildActivity(PoliceButtonDisplay.class).setup();
        RecyclerView cars = controller.get().findViewById(R.id.policecarRecyclerView);
        waitFor(() -> cars.getAdapter() != null);
        // The extra 100 ms lets the grid lay out its rows, so view holders exist for taps.
        idle(100);
        return controller;
    }

    /** Answers the activity's pending permission request as the system would; returns what was asked. */
    static String[] answerPermissions(Activity activity, int result) {
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Also takes the same start from the plain started list, so later checks of
        // getNextStartedActivity do not see it.
        shadowOf(activity).getNextStartedActivity();
        String[] names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        Arrays.fill(results, result);
        // Builds the reply in the system's own extras format, so the activity's permission
        // callback sees every requested name with the same result.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        return names;
    }

    /** Tells the host's media player about the unpacked sounds, as a device would know them. */
    static void registerSounds(Context context) {
        for (File sound : new File(context.getFilesDir(), "PoliceCarData/Sound").listFiles()) {
            // Gives each file a 1000 ms length and no preparation delay; without this info
            // ShadowMediaPlayer cannot prepare these sources.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Uri.parse(sound.getAbsolutePath())),
                    new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
    }

    private Screens() {
    }
}
