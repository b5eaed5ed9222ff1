/*
 * Posts a high-priority reminder notification whose tap opens the car list, and then schedules
 * itself again through AlarmManager. On Android 8 and later it first makes sure the notification
 * channel exists. Each notification gets a random ID, and each run sets a new alarm for 9:30 the
 * following day.
 */
package com.priretro.policesirenlightsimulator;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import java.util.Calendar;
import java.util.Random;

public class PoliceCarNotification extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        Intent newIntent = new Intent(context, PoliceButtonDisplay.class);
        // With CLEAR_TOP, if the car list is already in the task, any activities above it are
        // closed and the list comes to the front.
        newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pendingIntent;
        // Android 12 and later require every PendingIntent to declare whether it is mutable, so
        // FLAG_IMMUTABLE is added there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(context, 0, newIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else
            pendingIntent = PendingIntent.getActivity(context, 0, newIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        Random generator = new Random();
        // A random ID means a new notification almost never replaces an earlier one still in the
        // shade.
        int n = generator.nextInt();

        String CHANNEL_ID = "cat2";// The id of the channel.
        String channel = "Channel name";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // Creating a channel with an ID that already exists does not change its importance, so
            // repeating this on every run is harmless.
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID,channel, NotificationManager.IMPORTANCE_HIGH);

            mChannel.setDescription("Channel description");
            notificationManager.createNotificationChannel(mChannel);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);
        builder.setContentTitle(context.getResources().getString(R.string.app_name))
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText("Prank with amazing Police Car Light & Siren, Tap to start"))
                .setColor(context.getResources().getColor(R.color.colorPrimary)).setSound(alarmSound)
                .setSmallIcon(R.drawable.ic_notification_icon).setContentText("Prank with amazing Police Car Light & Siren, Tap to start")
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setPriority(NotificationCompat.PRIORITY_HIGH).setAutoCancel(true).setWhen(System.currentTimeMillis())
                .setContentIntent(pendingIntent)
                .setVibrate(new long[] { 1000, 1000, 1000, 1000, 1000 });

        notificationManager.notify(n, builder.build());

        // This is today at 9:30:00 local time, with the milliseconds left as they are. Adding
        // INTERVAL_DAY makes it tomorrow at 9:30, whether the receiver runs at 8:00 or at 21:00.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 9);
        calendar.set(Calendar.MINUTE, 30);
        calendar.set(Calendar.SECOND, 0);

        Intent intent2 = new Intent(context, PoliceCarNotification.class);

        PendingIntent pendingIntent2;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // The same request code, target and flags match the same PendingIntent each time, so
            // set replaces any earlier alarm for this receiver instead of adding another one.
            pendingIntent2 = PendingIntent.getBroadcast(context, 0, intent2, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else
            pendingIntent2 = PendingIntent.getBroadcast(context, 0, intent2, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // set is inexact from Android 4.4 on, so delivery may come after 9:30. RTC_WAKEUP wakes
        // the device when the alarm goes off.
        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis() + AlarmManager.INTERVAL_DAY, pendingIntent2);
    }
}
