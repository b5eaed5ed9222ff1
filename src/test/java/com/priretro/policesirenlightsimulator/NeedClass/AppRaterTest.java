/*
 * Checks AppRater's rating dialog under Robolectric: how the star count picks the submit image and
 * action, how five-star ratings open the store, and when showIfNeeded shows the dialog. Each test
 * starts from a fresh host activity and resets AppRater.launchesCounted. The helpers open the
 * dialog with the dialog_rate layout and read the outcome from Robolectric's latest dialog, the
 * started intents and the app_rater preferences.
 */
package com.priretro.policesirenlightsimulator.NeedClass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.format.DateUtils;
import android.widget.ImageView;
import android.widget.RatingBar;

import com.priretro.policesirenlightsimulator.R;
import com.priretro.policesirenlightsimulator.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppRaterTest {

    private Activity host;

    @Before
    public void newProcess() {
        // launchesCounted is static and would otherwise carry over between tests in the same JVM,
        // so it is put back to 1 here.
        AppRater.launchesCounted = 1;
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void starsPickTheSubmitImageAndFewerThanFiveAskByEmail() {
        Dialog dialog = openDialog();
        RatingBar stars = dialog.findViewById(R.id.ratingBar);
        ImageView submit = dialog.findViewById(R.id.rateusbtn);
        // The submit image follows the rating as it changes, before any click.
        stars.setRating(3);
        assertTrue(Screens.shows(submit, R.drawable.feedback_btn));
        stars.setRating(0);
        assertTrue(Screens.shows(submit, R.drawable.ratebtn));

        submit.performClick();
        assertEquals("Fill the stars", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        // Two stars take the email route: the activity started is a chooser whose inner intent is
        // a mailto link to the app's address string.
        stars.setRating(2);
        submit.performClick();
        Intent email = shadowOf(host).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:" + host.getString(R.string.account_email_id), email.getDataString());
        assertFalse(dialog.isShowing());
        // A low rating stores nothing in the app_rater preferences.
        assertTrue(prefs().getAll().isEmpty());

        // laterbtn is the id passed to showRatingDialog and laterbtn1 is not, yet each one closes
        // a freshly opened dialog.
        for (int button : new int[]{R.id.laterbtn1, R.id.laterbtn}) {
            Dialog closing = openDialog();
            closing.findViewById(button).performClick();
            assertFalse(closing.isShowing());
        }
    }

    @Test
    public void fiveStarsOpenTheStoreTwiceThenTheDialogNeverShowsAgain() {
        // With no browser registered, the first five-star rating goes to the market link for this
        // package.
        rateFiveStars();
        assertEquals("market://details?id=" + host.getPackageName(), shadowOf(host).getNextStartedActivity().getDataString());

        // Where no store app answers, the store's web page opens in the browser.
        String page = "http://play.google.com/store/apps/details?id=" + host.getPackageName();
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Registers a browser for the web page. checkActivities makes Robolectric refuse any
        // intent that no activity resolves, so the market link fails and the fallback is taken.
        shadowOf(host.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(page)), browser);
        shadowOf(host.getApplication()).checkActivities(true);
        rateFiveStars();
        assertEquals(page, shadowOf(host).getNextStartedActivity().getDataString());

        // After two five-star ratings, a third submit starts nothing.
        rateFiveStars();
        assertNull(shadowOf(host).getNextStartedActivity());
        Dialog last = ShadowDialog.getLatestDialog();
        // openDialog hands back the same latest dialog, so no new dialog was created.
        assertSame(last, openDialog());
    }

    @Test
    public void showIfNeededShowsOnDailyLaunchesFiveAtMost() {
        long twoDaysAgo = System.currentTimeMillis() - 2 * DateUtils.DAY_IN_MILLIS;
        // Three launches with a launch date two days back make the dialog due; it is shown and the
        // host keeps running.
        prefs().edit().putInt("total_launch_count", 3).putLong("launch_date_time", twoDaysAgo).commit();
        Dialog before = ShadowDialog.getLatestDialog();
        showIfNeeded(host);
        assertTrue(ShadowDialog.getLatestDialog() != before && !host.isFinishing());

        // At six launches, past the limit of five, no dialog is shown and the activity is finished
        // instead.
        prefs().edit().putInt("total_launch_count", 6).putLong("launch_date_time", twoDaysAgo).commit();
        Activity sixth = Robolectric.buildActivity(Activity.class).setup().get();
        before = ShadowDialog.getLatestDialog();
        showIfNeeded(sixth);
        assertTrue(ShadowDialog.getLatestDialog() == before && sixth.isFinishing());
    }

    private Dialog openDialog() {
        AppRater.showRatingDialog(host, R.layout.dialog_rate, 0, R.id.laterbtn, R.id.rateusbtn, "main");
        return ShadowDialog.getLatestDialog();
    }

    private static void showIfNeeded(Activity activity) {
        AppRater.showIfNeeded(activity, R.layout.dialog_rate, 0, R.id.laterbtn, R.id.rateusbtn, "main");
    }

    private void rateFiveStars() {
        Dialog dialog = openDialog();
        ((RatingBar) dialog.findViewById(R.id.ratingBar)).setRating(5);
        dialog.findViewById(R.id.rateusbtn).performClick();
        assertFalse(dialog.isShowing());
    }

    private SharedPreferences prefs() {
        // The preferences file where AppRater keeps total_launch_count and launch_date_time.
        return host.getSharedPreferences("app_rater", Context.MODE_PRIVATE);
    }
}
