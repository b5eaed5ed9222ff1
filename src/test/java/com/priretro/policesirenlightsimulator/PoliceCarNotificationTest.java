/*
 * Calls the reminder receiver directly with the application context and checks both of its
 * effects. One is a notification with the app name, the prank text and a tap intent for
 * PoliceButtonDisplay. The other is a new alarm that will deliver the same receiver again later.
 */
package com.priretro.policesirenlightsimulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class PoliceCarNotificationTest {

    @Test
    public void reminderPostsTheNotificationAndArmsItselfAgain() {
        Application app = RuntimeEnvironment.getApplication();
        // onReceive is called by hand, so no alarm has to fire to run it.
        new PoliceCarNotification().onReceive(app, new Intent(app, PoliceCarNotification.class));

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.app_name), posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Prank with amazing Police Car Light & Siren, Tap to start",
                posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(PoliceButtonDisplay.class.getName(),
                shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());

        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // getNextScheduledAlarm reads the alarm the receiver set, and its PendingIntent has to
        // point back at the receiver.
        ShadowAlarmManager.ScheduledAlarm next = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(PoliceCarNotification.class.getName(),
                shadowOf(next.operation).getSavedIntent().getComponent().getClassName());
        // The next alarm lies in the future, so the reminder repeats instead of firing again at
        // once.
        assertTrue(next.triggerAtTime > System.currentTimeMillis());
    }
}
