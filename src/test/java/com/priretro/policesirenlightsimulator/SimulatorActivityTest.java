package com.priretro.policesirenlightsimulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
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
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SimulatorActivityTest {

    private ActivityController<SimulatorActivity> controller;
    private SimulatorActivity simulator;

    @Before
    public void openSecondCar() throws Exception {
        // The host, like a device, has primary external storage for the media folder.
        ShadowEnvironment.addExternalDir("storage");
        PoliceButtonDisplay list = Screens.launchCarList().get();
        Screens.registerSounds(list);
        PoliceButtonDisplay.selectedPosition = 1;
        controller = Robolectric.buildActivity(SimulatorActivity.class).setup();
        simulator = controller.get();
    }

    @Test
    public void playsTheCarsSirenAndLightsAndPlayStopToggles() throws Exception {
        assertTrue(simulator.mediaPlayer.isPlaying());
        assertTrue(simulator.mediaPlayer.isLooping());
        assertTrue(((String) simulator.soundPaths.get(1)).endsWith("02_yelp.wav"));
        assertTrue(simulator.animPaths.get(0).toString().contains("/Anim/car2/frame01"));
        ImageView playStop = simulator.findViewById(R.id.animCloseBtn);
        assertShows(playStop, R.drawable.stopbtn);

        FAImageView lights = simulator.findViewById(R.id.animationView);
        Drawable first = lights.getDrawable();
        Screens.waitFor(() -> lights.getDrawable() != first);

        playStop.performClick();
        assertNull(simulator.mediaPlayer);
        assertShows(playStop, R.drawable.playbtn);
        Drawable stopped = lights.getDrawable();
        Thread.sleep(600);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertSame(stopped, lights.getDrawable());

        playStop.performClick();
        assertTrue(simulator.mediaPlayer.isPlaying());
        assertShows(playStop, R.drawable.stopbtn);
        Drawable restarted = lights.getDrawable();
        Screens.waitFor(() -> lights.getDrawable() != restarted);

        controller.pause();
        assertNull(simulator.mediaPlayer);
        assertShows(playStop, R.drawable.playbtn);
    }

    @Test
    public void saveCopiesTheSoundWithoutItsPrefix() throws Exception {
        simulator.findViewById(R.id.savebtn).performClick();

        File saved = new File(simulator.getExternalMediaDirs()[0], simulator.getString(R.string.app_name) + "/yelp.wav");
        assertTrue(saved.exists());
        assertEquals(new File((String) simulator.soundPaths.get(1)).length(), saved.length());
        assertEquals("Save", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareOffersTheSoundAndRemovesTheCopyWhenTheChooserReturns() throws Exception {
        simulator.findViewById(R.id.sharebtn).performClick();

        Intent chooser = shadowOf(simulator).getNextStartedActivityForResult().intent;
        assertEquals("Share Sound File", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri sound = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", sound.getScheme());
        assertEquals(simulator.getPackageName() + ".provider", sound.getAuthority());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + simulator.getPackageName()));
        byte[] shared;
        try (java.io.InputStream in = simulator.getContentResolver().openInputStream(sound)) {
            shared = in.readAllBytes();
        }
        assertEquals(Files.readAllBytes(new File((String) simulator.soundPaths.get(1)).toPath()).length, shared.length);
        File shareDir = new File(simulator.getExternalMediaDirs()[0], simulator.getString(R.string.app_name) + "/sharedir");
        assertTrue(new File(shareDir, "yelp.wav").exists());

        shadowOf(simulator).receiveResult(chooser, Activity.RESULT_OK, null);
        assertFalse(shareDir.exists());
    }

    @Test
    public void backStopsSoundAndLightsAndCloses() throws Exception {
        FAImageView lights = simulator.findViewById(R.id.animationView);
        simulator.findViewById(R.id.backbtn).performClick();

        assertNull(simulator.mediaPlayer);
        assertTrue(simulator.isFinishing());
        Drawable last = lights.getDrawable();
        Thread.sleep(600);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertSame(last, lights.getDrawable());
    }

    private void assertShows(ImageView view, int drawable) {
        assertSame(simulator.getDrawable(drawable).getConstantState(), view.getDrawable().getConstantState());
    }
}
