/*
 * Shows a looping seven-frame splash animation for three seconds, then opens PoliceButtonDisplay
 * and finishes. While the splash runs, an interstitial is requested and is shown only if it has
 * loaded when the delay ends. It also schedules a one-shot broadcast to PoliceCarNotification.
 */
package com.priretro.policesirenlightsimulator;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.priretro.policesirenlightsimulator.NeedClass.FAImageView;

import java.util.Calendar;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class SplashDisplay extends AppCompatActivity {

    FAImageView animationView;

    /**
     * Set only by the load callback; it stays null until a load succeeds or after the ad has
     * shown.
     */
    private InterstitialAd interstitialAd;
    void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, getString(R.string.full_id), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                interstitialAd = null;
            }

            @Override
            public void onAdLoaded(InterstitialAd ad) {
                interstitialAd = ad;
            }
        });
    }

    /**
     * Shows the ad once if it has loaded, and clears the field after it appears so the same object
     * is not shown again.
     */
    void showInterstitialAd() {
        if (interstitialAd != null) {
            interstitialAd.show(SplashDisplay.this);
            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){

                @Override
                public void onAdDismissedFullScreenContent() {

                }

                @Override
                public void onAdShowedFullScreenContent() {
                    interstitialAd = null;
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {

                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splashdisplay);

        ((MyApplication) getApplication()).attachActivity(SplashDisplay.this);
        loadInterstitialAd();


        // The alarm time is 9:30:00 today plus one day, so it always falls on the next day's 9:30
        // whatever the launch hour. A launch at 08:00 or at 20:00 both fire at 9:30 the following
        // morning.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 9);
        calendar.set(Calendar.MINUTE, 30);
        calendar.set(Calendar.SECOND, 0);

        Intent intent1 = new Intent(SplashDisplay.this, PoliceCarNotification.class);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every launch reuse one PendingIntent, so
        // setting the alarm again replaces the earlier alarm instead of adding another.
        // FLAG_IMMUTABLE is added from Android 12, where a mutability flag is required.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent1,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // set schedules a single delivery, not a repeating one. RTC_WAKEUP uses wall-clock time
        // and can wake the device, and from API 19 the system may deliver the alarm somewhat later
        // than asked.
        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis() + AlarmManager.INTERVAL_DAY, pendingIntent);

        animationView = findViewById(R.id.sanimationview);
        animationView.setInterval(100);
        animationView.setLoop(true);

        animationView.addFrameResource(R.drawable.anm01);
        animationView.addFrameResource(R.drawable.anm02);
        animationView.addFrameResource(R.drawable.anm03);
        animationView.addFrameResource(R.drawable.anm04);
        animationView.addFrameResource(R.drawable.anm05);
        animationView.addFrameResource(R.drawable.anm06);
        animationView.addFrameResource(R.drawable.anm07);

        animationView.startFrameAnimation();

        // After 3000 ms the next screen starts before the ad is shown, and the splash then
        // finishes so back never returns to it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(SplashDisplay.this, PoliceButtonDisplay.class);
                startActivity(intent);
                showInterstitialAd();
                finish();
            }
        }, 3000);
    }
}
