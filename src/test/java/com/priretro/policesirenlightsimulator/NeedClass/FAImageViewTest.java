/*
 * Checks FAImageView and PulseTimer in real time. The view gets three frames at 100 ms each, and
 * the tests wait with Screens.waitFor until a given frame appears. assertStays sleeps 300 ms, runs
 * the main looper, and then requires the very same drawable object. The timer test counts pulses
 * to show that repeated starts run only one pulse source and that stop ends them.
 */
package com.priretro.policesirenlightsimulator.NeedClass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import com.priretro.policesirenlightsimulator.R;
import com.priretro.policesirenlightsimulator.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class FAImageViewTest {

    private FAImageView view;

    @Before
    public void threeFrames() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        view = new FAImageView(host, null);
        view.setInterval(100);
        view.addFrameResource(R.drawable.anm01);
        view.addFrameResource(R.drawable.anm02);
        view.addFrameResource(R.drawable.anm03);
    }

    @Test
    public void loopingStartsAgainFromTheFirstFrameUntilStopped() throws Exception {
        view.setLoop(true);
        view.startFrameAnimation();
        // The second start must not add a second timer; it only resets the view to the first
        // frame.
        view.startFrameAnimation();
        Screens.waitFor(() -> Screens.shows(view, R.drawable.anm03));
        // Seeing anm01 after anm03 shows the wrap back to the first frame.
        Screens.waitFor(() -> Screens.shows(view, R.drawable.anm01));

        view.stopFrameAnimation();
        assertStays();
    }

    @Test
    public void withoutLoopItStopsOnTheLastFrameAndCanStartAgain() throws Exception {
        view.setLoop(false);
        view.startFrameAnimation();
        Screens.waitFor(() -> Screens.shows(view, R.drawable.anm03));
        assertStays();

        // A new start after the animation ended on its own shows frame 0 at once and then runs
        // again.
        view.startFrameAnimation();
        assertTrue(Screens.shows(view, R.drawable.anm01));
        Screens.waitFor(() -> Screens.shows(view, R.drawable.anm03));
    }

    @Test
    public void timerStartedTwiceOrRestartedAtOnceKeepsOnePulseThread() throws Exception {
        AtomicInteger pulses = new AtomicInteger();
        PulseTimer timer = new PulseTimer(100, t -> pulses.incrementAndGet());
        timer.start();
        timer.start();
        Thread.sleep(300);
        timer.stop();
        timer.start();
        // Drains the main looper so that pulses from before the reset are not counted afterwards.
        Screens.idle(0);
        pulses.set(0);
        long begun = System.nanoTime();
        Thread.sleep(1000);
        // Over roughly 1000 ms the bound below is 1000 / 100 + 2 = 12, while two pulse sources
        // would give about 20.
        Screens.idle(0);
        // One pulse thread gives about one pulse each 100 ms; two would give twice as many.
        assertTrue(pulses.get() <= (System.nanoTime() - begun) / 100_000_000 + 2);

        timer.stop();
        // The wait after stop lets a pulse that is already on its way land before the count is
        // reset.
        Thread.sleep(250);
        Screens.idle(0);
        pulses.set(0);
        Thread.sleep(300);
        Screens.idle(0);
        assertEquals(0, pulses.get());
    }

    private void assertStays() throws InterruptedException {
        Drawable shown = view.getDrawable();
        Thread.sleep(300);
        Screens.idle(0);
        assertSame(shown, view.getDrawable());
    }
}
