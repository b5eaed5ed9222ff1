package com.priretro.policesirenlightsimulator.NeedClass;

import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Looper;

import com.priretro.policesirenlightsimulator.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class FAImageViewTest {

    private Activity host;
    private FAImageView view;

    @Before
    public void threeFrames() {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        view = new FAImageView(host, null);
        view.setInterval(20);
        view.addFrameResource(R.drawable.anm01);
        view.addFrameResource(R.drawable.anm02);
        view.addFrameResource(R.drawable.anm03);
    }

    @Test
    public void loopingStartsAgainFromTheFirstFrameUntilStopped() throws Exception {
        view.setLoop(true);
        view.startFrameAnimation();
        view.startFrameAnimation();
        waitFor(() -> shows(R.drawable.anm03));
        waitFor(() -> shows(R.drawable.anm01));

        view.stopFrameAnimation();
        assertStays();
    }

    @Test
    public void withoutLoopItStopsOnTheLastFrameAndCanStartAgain() throws Exception {
        view.setLoop(false);
        view.startFrameAnimation();
        waitFor(() -> shows(R.drawable.anm03));
        assertStays();

        view.startFrameAnimation();
        waitFor(() -> shows(R.drawable.anm02));
    }

    private boolean shows(int frame) {
        return view.getDrawable().getConstantState() == host.getDrawable(frame).getConstantState();
    }

    private void assertStays() throws InterruptedException {
        Drawable shown = view.getDrawable();
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(shown, view.getDrawable());
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        org.junit.Assert.assertTrue(condition.getAsBoolean());
    }
}
