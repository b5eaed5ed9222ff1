/*
 * Decides on each showIfNeeded call whether to show a star-rating dialog or to set the siren flag
 * and close all activities in the task, based on counts and timestamps in the "app_rater" shared
 * preferences. showIfNeeded counts calls and checks a one-day gap, then hands off to
 * showRatingDialog. That method builds a non-cancelable dialog whose listeners call the private
 * helpers. The public static fields hold the values last read from preferences and are shared by
 * these methods.
 */
package com.priretro.policesirenlightsimulator.NeedClass;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.Toast;

import com.priretro.policesirenlightsimulator.PoliceButtonDisplay;
import com.priretro.policesirenlightsimulator.R;

/**
 * Abstract with only static members, so it is used without instances.
 */
@SuppressWarnings("BooleanMethodIsAlwaysInverted")
public abstract class AppRater {
    public static Long firstLaunchTime ;

    /**
     * Kept only in memory and reset to 1 on each process start, so launch_date_time is rewritten
     * at most five times per process.
     */
    public static int launchesCounted   = 1     ;
    public static int totalLaunchCount  = 0     ;
    public static int neverCount  = 0     ;
    public static int rateCount  = 0     ;
    public static Long launchTime ;
    /**
     * Holds the Context from the latest showIfNeeded call; the Activity casts below require it to
     * be an Activity.
     */
    public static Context context ;


    public static void showIfNeeded(Context con,
                                    int rateLayout,
                                    int ratingBarId,
                                    int btn_no_thanks,
                                    int btn_rate_it,
                                    String packName
    ) {
        // get context
        context = con;

        // get preference storage
        SharedPreferences sp = context.getSharedPreferences("app_rater", Context.MODE_PRIVATE);
        SharedPreferences.Editor spe = sp.edit();
        // get stored values
        totalLaunchCount = sp.getInt("total_launch_count", 1);
        neverCount  = sp.getInt("never_count", 1);
        rateCount   = sp.getInt("rate_count", 1);
        boolean doNotShowAgain=sp.getBoolean("do_not_show_again", false);
        // stop if user does not want to be reminded
        if (doNotShowAgain) { return ; }
        // check for first launch
        firstLaunchTime = sp.getLong("first_launch_date_time", 0) ;
        // Zero means nothing is stored yet; the timestamp is put once and saved by a later commit.
        if (firstLaunchTime==0) {
            firstLaunchTime = System.currentTimeMillis();
            spe.putLong("first_launch_date_time", firstLaunchTime);
        }
        // check when last launch occurred
        launchTime = sp.getLong("launch_date_time", 0);
        // launchTime keeps the value read before this update, so the one-day test further down
        // still uses the previous timestamp; on the first call it is 0, so the test passes.
        if (System.currentTimeMillis() >= launchTime + DateUtils.DAY_IN_MILLIS && launchesCounted <= 5) {
            spe.putLong("launch_date_time", System.currentTimeMillis());

            launchesCounted=launchesCounted+1;
        }


        // Read values 1 to 5 allow a dialog, and each stores the value plus one; the sixth call
        // reads 6 and only closes the app.
        if(totalLaunchCount<=5){

            if (spe != null) {

                spe.putInt("total_launch_count", totalLaunchCount + 1);
                spe.commit();
            }

            if(totalLaunchCount==1){
                showRatingDialog(context, rateLayout,ratingBarId,btn_no_thanks, btn_rate_it,packName);
            }
            else{
                // Example: a second call on the day launch_date_time was last written finds now
                // below launchTime plus a day, so it closes instead.
                if(System.currentTimeMillis()>=launchTime + DateUtils.DAY_IN_MILLIS){
                    showRatingDialog(context, rateLayout,ratingBarId,btn_no_thanks, btn_rate_it,packName);
                }
                else{
                    // When no dialog appears, the siren flag is set and every activity in this
                    // task finishes.
                    PoliceButtonDisplay.sirenSoundOn=true;
                    ((Activity)context).finishAffinity();
                }
            }
        }
        else{
            PoliceButtonDisplay.sirenSoundOn=true;
            ((Activity)context).finishAffinity();
        }

        // Saves the pending timestamps on the path where the count is above 5 and nothing was
        // committed above.
        spe.commit();
    }



    /**
     * Both dismiss helpers only close the dialog and change no preference, so the dialog can
     * return on a later call.
     */
    private static void dismissLater(Dialog dialog, View v) {
        dialog.dismiss();
    }

    private static void updateRatingImage(ImageView btnSubmit, RatingBar stars, float v, boolean b) {

        // Ratings 0 and 5 show the rate image and 1 to 4 the feedback image; any other value, such
        // as a half star, keeps the current image.
        if (v == 0 || v == 5) {
            btnSubmit.setImageResource(R.drawable.ratebtn);
        } else if (v == 1 || v == 2 || v == 3 || v == 4) {
            btnSubmit.setImageResource(R.drawable.feedback_btn);
        }
    }
    private static void dismissDialog(Dialog dialog, View v) {
        dialog.dismiss();
    }


    private static void onRateSubmit(RatingBar stars, Context context, Dialog dialog, SharedPreferences.Editor spe, View v) {
        // With no stars, a toast is shown and the dialog stays open.
        if (stars.getRating() == 0) {

            Toast.makeText(context, "Fill the stars", Toast.LENGTH_SHORT).show();
            return;
        }
        // Ratings 1 to 4 open an email chooser addressed to the account_email_id string and change
        // no preference.
        if (stars.getRating() >= 1.0 && stars.getRating() <= 4.0) {

            Intent Email = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + context.getResources().getString(R.string.account_email_id)));
           context.startActivity(Intent.createChooser(Email, "Chooser Title"));
            dialog.dismiss();
            return;
        }
    // rate_count starts at 1: reads of 1 and 2 open the store and store 2 and 3, while the third
    // top rating reads 3 and sets do_not_show_again instead.
    if (rateCount <= 2) {
        if (spe != null) {
            spe.putInt("rate_count",rateCount + 1);
            spe.commit();
        }

            Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            context.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            // Without a market app, the store page opens through a web URL and a toast explains
            // why.
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
            Toast.makeText(context, " unable to find market app", Toast.LENGTH_LONG).show();
        }

    }
    else {
        if (spe != null) {
            spe.putBoolean("do_not_show_again", true);
            spe.commit();
        }
        }
        dialog.dismiss();
    }




    public static void showRatingDialog(Context mContext, int rateLayout, int ratingBarId, int btn_no_thanks, int btn_rate_it, String str) {



        // get preference storage
        SharedPreferences sp = mContext.getSharedPreferences("app_rater", Context.MODE_PRIVATE);
        SharedPreferences.Editor spe = sp.edit();
        // get stored values
        boolean doNotShowAgain=sp.getBoolean("do_not_show_again", false);
        // Read fresh here so onRateSubmit compares against the stored count.
        rateCount = sp.getInt("rate_count", 1);

        // show rate dialog
        if (doNotShowAgain) { return ; }

        // Not cancelable and not closed by outside touches, so only its own buttons can close it.
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        // The cast requires mContext to be an Activity.
        LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
        View dialogView = inflater.inflate(rateLayout, null);
        final SharedPreferences.Editor finalSpe = spe;
        final Context finalContext = mContext;
        ImageView btn_no = dialogView.findViewById(btn_no_thanks);
        ImageView btn_later1 = dialogView.findViewById(R.id.laterbtn1);
        btn_later1.setOnClickListener(v -> dismissLater(dialog, v));

        ImageView btn_submit = dialogView.findViewById(btn_rate_it);
        RatingBar stars = dialogView.findViewById(R.id.ratingBar);
        stars.setOnRatingBarChangeListener((ratingBar, v, b) -> updateRatingImage(btn_submit, stars, v, b));

        btn_no.setOnClickListener(v ->
                dismissDialog(dialog, v));
        btn_submit.setOnClickListener(v -> onRateSubmit(stars, finalContext, dialog, finalSpe, v));
        dialog.setContentView(dialogView);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.dimAmount = 0.98f;
        dialog.getWindow().setAttributes(params);

        dialog.show();
    }



}
