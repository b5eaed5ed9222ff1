/*
 * Opens SimulatorActivity for the second car after a real car-list launch has unpacked the data.
 * It then checks the sound and light animation, the play/stop toggle, pausing, saving and sharing
 * the sound, and the back button. Setup gives Robolectric an external storage dir and registers
 * the unpacked sounds. mediaDir is the app-named folder under the first external media dir, where
 * save and share put their copies. assertLightsMove and assertLightsStay compare the drawable
 * object on screen over real time.
 */
package com.priretro.policesirenlightsimulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.priretro.policesirenlightsimulator.NeedClass.FAImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SimulatorActivityTest {

    private ActivityController<SimulatorActivity> controller;
    private SimulatorActivity simulator;
    private FAImageView lights;
    private File mediaDir;

    @Before
    public void openSecondCar() throws Exception {
        // The host, like a device, has primary external storage for the media folder.
        ShadowEnvironment.addExternalDir("storage");
        // The list has to be launched first, so that PoliceCarData is unpacked and the sound files
        // exist to register.
        Screens.registerSounds(Screens.launchCarList().get());
        // Set directly, as a car tap would set it; position 1 picks the second car, whose frames
        // sit under Anim/car2.
        PoliceButtonDisplay.selectedPosition = 1;
        controller = Robolectric.buildActivity(SimulatorActivity.class).setup();
        simulator = controller.get();
        lights = simulator.findViewById(R.id.animationView);
        mediaDir = new File(simulator.getExternalMediaDirs()[0], simulator.getString(R.string.app_name));
    }

    @Test
    public void playsTheCarsSirenAndLightsAndPlayStopToggles() throws Exception {
        assertTrue(simulator.mediaPlayer.isPlaying());
        assertTrue(simulator.mediaPlayer.isLooping());
        assertTrue(simulator.animPaths.get(0).toString().endsWith("/Anim/car2/frame01.png"));
        ImageView playStop = simulator.findViewById(R.id.animCloseBtn);
        assertTrue(Screens.shows(playStop, R.drawable.stopbtn));
        assertLightsMove();

        playStop.performClick();
        // Stop releases the player entirely, leaving the field null rather than paused.
        assertNull(simulator.mediaPlayer);
        assertTrue(Screens.shows(playStop, R.drawable.playbtn));
        assertLightsStay();

        // Play builds a fresh player that starts playing at once.
        playStop.performClick();
        assertTrue(simulator.mediaPlayer.isPlaying());
        assertTrue(Screens.shows(playStop, R.drawable.stopbtn));
        assertLightsMove();

        // Pausing the activity acts like stop: no player, and the play image on the button.
        controller.pause();
        assertNull(simulator.mediaPlayer);
        assertTrue(Screens.shows(playStop, R.drawable.playbtn));
        assertLightsStay();
    }

    @Test
    public void saveCopiesTheSoundWithoutItsPrefix() {
        simulator.findViewById(R.id.savebtn).performClick();

        // The saved copy is named yelp.wav, the sound file's name without its prefix; equal
        // lengths show that the whole file was copied.
        File saved = new File(mediaDir, "yelp.wav");
        assertEquals(new File((String) simulator.soundPaths.get(1)).length(), saved.length());
        assertEquals("Save", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareOffersTheSoundAndRemovesTheCopyWhenTheChooserReturns() {
        simulator.findViewById(R.id.sharebtn).performClick();

        // The chooser is started for a result, and its return is what triggers removal of the
        // temporary copy.
        Intent chooser = shadowOf(simulator).getNextStartedActivityForResult().intent;
        assertEquals("Share Sound File", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri sound = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://" + simulator.getPackageName() + ".provider", sound.toString().substring(0, sound.toString().indexOf('/', 10)));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + simulator.getPackageName()));
        assertTrue(new File(mediaDir, "sharedir/yelp.wav").exists());

        shadowOf(simulator).receiveResult(chooser, Activity.RESULT_OK, null);
        assertFalse(new File(mediaDir, "sharedir").exists());
    }

    @Test
    public void backStopsSoundAndLightsAndCloses() throws Exception {
        simulator.findViewById(R.id.backbtn).performClick();

        assertNull(simulator.mediaPlayer);
        assertTrue(simulator.isFinishing());
        assertLightsStay();
    }

    private void assertLightsMove() throws InterruptedException {
        Drawable shown = lights.getDrawable();
        // Any new drawable object counts as movement, whichever frame it is.
        Screens.waitFor(() -> lights.getDrawable() != shown);
    }

    private void assertLightsStay() throws InterruptedException {
        Drawable shown = lights.getDrawable();
        // 600 ms of real time, with the looper drained afterwards, leaves room for several frame
        // changes if the animation were still running.
        Thread.sleep(600);
        Screens.idle(0);
        assertSame(shown, lights.getDrawable());
    }
}
