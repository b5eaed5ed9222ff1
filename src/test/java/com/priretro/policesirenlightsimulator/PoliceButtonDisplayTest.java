/*
 * Drives the car list screen end to end under Robolectric. It covers unpacking PoliceCarData on
 * the first launch and retrying after a failed unpack. It also covers opening the simulator from a
 * car tap through the notification permission, the denied-permission paths, the options popup and
 * the back-press rating dialog. The @Before resets the static selected position and
 * AppRater.launchesCounted, since both outlive a single activity. Most tests start from
 * Screens.launchCarList, which waits for the app's worker thread to fill the grid.
 */
package com.priretro.policesirenlightsimulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.priretro.policesirenlightsimulator.NeedClass.AppRater;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import prefs.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class PoliceButtonDisplayTest {

    @Before
    public void newProcess() {
        // The denied-tap test expects this starting value to be unchanged at its end.
        PoliceButtonDisplay.selectedPosition = -1;
        AppRater.launchesCounted = 1;
    }

    @Test
    public void firstLaunchUnpacksDataOnceAndLaterLaunchesReadItDirectly() throws Exception {
        PoliceButtonDisplay first = Robolectric.buildActivity(PoliceButtonDisplay.class).setup().get();
        // The progress dialog is up straight after setup, before the unpack finishes.
        ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Loading data...", shadowOf(loading).getMessage());

        RecyclerView cars = first.findViewById(R.id.policecarRecyclerView);
        Screens.waitFor(() -> cars.getAdapter() != null);
        assertFalse(loading.isShowing());
        assertTrue(AppPreferences.isDataExtracted());
        assertEquals(2, ((GridLayoutManager) cars.getLayoutManager()).getSpanCount());
        // A short idle lets the grid lay out. Three cars in two columns make two rows, and the
        // last child must end inside the list's height.
        Screens.idle(100);
        assertEquals(3, cars.getChildCount());
        assertTrue(cars.getChildAt(2).getBottom() <= cars.getHeight());
        // show_ads is unset on a fresh install and defaults to true, so the ad row is visible.
        assertEquals(View.VISIBLE, first.findViewById(R.id.bottomads).getVisibility());

        // An unpack would clear the folder; the next launch binds at once and keeps it.
        File marker = new File(first.getFilesDir(), "PoliceCarData/marker");
        assertTrue(marker.createNewFile());
        // commit writes synchronously, so the next activity already reads show_ads as false.
        first.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).edit().putBoolean("show_ads", false).commit();
        PoliceButtonDisplay later = Robolectric.buildActivity(PoliceButtonDisplay.class).setup().get();
        // No waitFor is needed here: with data_extracted already true, setup binds the three cars
        // directly.
        assertEquals(3, ((RecyclerView) later.findViewById(R.id.policecarRecyclerView)).getAdapter().getItemCount());
        assertTrue(marker.exists());
        assertEquals(View.GONE, later.findViewById(R.id.bottomads).getVisibility());
    }

    @Test
    public void failedUnpackIsTriedAgainOnTheNextLaunch() throws Exception {
        // A folder where the archive's copy goes makes the copy fail.
        File inTheWay = new File(RuntimeEnvironment.getApplication().getFilesDir(), "PoliceCarData.zip");
        assertTrue(inTheWay.mkdirs());
        Screens.launchCarList();
        // The failure leaves data_extracted false, which is what makes the next launch try again.
        assertFalse(AppPreferences.isDataExtracted());

        assertTrue(inTheWay.delete());
        // With the directory gone, the second launch unpacks the archive and lists the three cars.
        RecyclerView cars = Screens.launchCarList().get().findViewById(R.id.policecarRecyclerView);
        assertEquals(3, cars.getAdapter().getItemCount());
        assertTrue(AppPreferences.isDataExtracted());
    }

    @Test
    public void grantedCarTapOpensTheSimulatorForThatCar() throws Exception {
        PoliceButtonDisplay list = Screens.launchCarList().get();
        tapCar(list, 1);
        // The tap asks for POST_NOTIFICATIONS first, and granting it lets the tap go on.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS,
                Screens.answerPermissions(list, PackageManager.PERMISSION_GRANTED)[0]);

        // The pressed image stays 150 ms; the frames' clock may run a few ms ahead of that.
        Screens.idle(100);
        // At 100 ms nothing has started yet, so the launch follows the pressed-image delay and not
        // the tap itself.
        assertNull(shadowOf(list).peekNextStartedActivity());
        Screens.idle(50);
        assertEquals(SimulatorActivity.class.getName(),
                shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        // selectedPosition records the tapped adapter position, which SimulatorActivity reads when
        // it opens.
        assertEquals(1, PoliceButtonDisplay.selectedPosition);

        // Once granted, a tap opens the car without asking again.
        shadowOf(list.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        tapCar(list, 2);
        // This time there is no permission prompt; only the 150 ms delay stands before the start.
        assertNull(shadowOf(list).peekNextStartedActivity());
        Screens.idle(150);
        assertEquals(SimulatorActivity.class.getName(),
                shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        assertEquals(2, PoliceButtonDisplay.selectedPosition);
    }

    @Test
    public void deniedCarTapExplainsInsteadOfOpening() throws Exception {
        PoliceButtonDisplay list = Screens.launchCarList().get();
        String permission = Manifest.permission.POST_NOTIFICATIONS;

        // With the rationale flag on, a denial is explained by a toast.
        shadowOf(list.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        tapCar(list, 0);
        Screens.answerPermissions(list, PackageManager.PERMISSION_DENIED);
        assertEquals("Please allow the permission", ShadowToast.getTextOfLatestToast());

        // With the rationale flag off, a denial shows a dialog that offers the app's settings page
        // instead of a toast.
        shadowOf(list.getPackageManager()).setShouldShowRequestPermissionRationale(permission, false);
        tapCar(list, 0);
        Screens.answerPermissions(list, PackageManager.PERMISSION_DENIED);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Later", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        assertEquals("Open settings", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.idle(1000);
        // The settings page is started for a result, so it is found through
        // getNextStartedActivityForResult after the looper has run.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                shadowOf(list).getNextStartedActivityForResult().intent.getAction());
        // Neither denial records a selected car.
        assertEquals(-1, PoliceButtonDisplay.selectedPosition);
    }

    @Test
    public void optionsPopupSharesRatesAndOpensPolicy() throws Exception {
        PoliceButtonDisplay list = Screens.launchCarList().get();

        clickOption(list, R.id.ShareLayout);
        Intent chooser = shadowOf(list).getNextStartedActivity();
        // Sharing goes through a chooser whose inner intent carries a store link ending in this
        // package's id.
        assertEquals("Share using", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + list.getPackageName()));

        clickOption(list, R.id.RateLayout);
        // Rate opens the rating dialog with its star bar on screen.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.ratingBar).isShown());

        clickOption(list, R.id.termsLayout);
        assertEquals(TermsDisplay.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        // Choosing terms also closes the popup.
        assertFalse(list.optionPopup.isShowing());
    }

    @Test
    public void backShowsTheRatingDialogOnFirstLaunchThenCloses() throws Exception {
        PoliceButtonDisplay list = Screens.launchCarList().get();

        // The first back press after launch is taken by the rating dialog.
        list.getOnBackPressedDispatcher().onBackPressed();
        Dialog rating = ShadowDialog.getLatestDialog();
        assertTrue(rating.findViewById(R.id.rateusbtn).isShown());
        assertFalse(list.isFinishing());

        rating.findViewById(R.id.laterbtn1).performClick();
        // Once the dialog is closed with laterbtn1, the next back press finishes the activity.
        list.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(list.isFinishing());
    }

    /**
     * Clicks the policecardisplay view inside the row at the given adapter position. The row must
     * already be laid out, which launchCarList's idle provides.
     */
    private static void tapCar(PoliceButtonDisplay list, int position) {
        RecyclerView cars = list.findViewById(R.id.policecarRecyclerView);
        cars.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.policecardisplay).performClick();
    }

    /**
     * Opens the options popup each time, then clicks a row inside its content view through the
     * activity's optionPopup field.
     */
    private static void clickOption(PoliceButtonDisplay list, int row) {
        list.findViewById(R.id.optionBtn).performClick();
        list.optionPopup.getContentView().findViewById(row).performClick();
    }
}
