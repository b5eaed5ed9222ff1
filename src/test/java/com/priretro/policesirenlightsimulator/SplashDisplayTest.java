/*
 * Drives SplashDisplay through Robolectric and checks three effects of launching it: its animation
 * starts on anm01 and moves to another frame, it schedules a PoliceCarNotification alarm for 9:30
 * the next day, and it opens PoliceButtonDisplay and finishes itself at the three-second mark.
 */
package com.priretro.policesirenlightsimulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.graphics.drawable.Drawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class SplashDisplayTest {

    @Test
    public void splashPlaysFramesArmsTheReminderAndOpensTheCarListAfterThreeSeconds() throws Exception {
        // setup() runs create, start and resume, so all launch work is done before the first
        // check.
        SplashDisplay splash = Robolectric.buildActivity(SplashDisplay.class).setup().get();

        assertTrue(Screens.shows(splash.animationView, R.drawable.anm01));
        // Keeping the first frame lets the wait end only once the view shows a different drawable.
        Drawable first = splash.animationView.getDrawable();
        Screens.waitFor(() -> splash.animationView.getDrawable() != first);

        AlarmManager alarms = (AlarmManager) splash.getSystemService(Context.ALARM_SERVICE);
        // Robolectric records alarms without firing them, and the saved intent of the alarm's
        // PendingIntent names its target.
        ShadowAlarmManager.ScheduledAlarm reminder = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(PoliceCarNotification.class.getName(),
                shadowOf(reminder.operation).getSavedIntent().getComponent().getClassName());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(reminder.triggerAtTime);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        assertEquals(tomorrow.get(Calendar.DAY_OF_YEAR), at.get(Calendar.DAY_OF_YEAR));
        // Comparing minutes since midnight makes hour and minute both count: 9:30 gives 9 * 60 +
        // 30 = 570.
        assertEquals(9 * 60 + 30, at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE));

        // Idling 2500 and then 500 more shows that nothing starts before the three-second mark but
        // both the launch and the finish have happened by it.
        Screens.idle(2500);
        assertNull(shadowOf(splash).peekNextStartedActivity());
        assertFalse(splash.isFinishing());
        Screens.idle(500);
        assertEquals(PoliceButtonDisplay.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
