/*
 * Wraps the app's private SharedPreferences file, which holds the ad flag and the data-unpack
 * flag. The unpack flag is read and written through the static handle that the constructor sets.
 * shouldShowAds opens the file itself from the context it is given, so it works without an
 * instance.
 */
package prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings. The constructor opens them for the static calls, so an
 * AppPreferences is created before isDataExtracted or setDataExtracted is used.
 */
public class AppPreferences {
    private static final String PREFS_NAME = "app_prefs";
    private static SharedPreferences preferences;

    public AppPreferences(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    // The ad rows show unless the stored "show_ads" setting says no.
    public static boolean shouldShowAds(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean("show_ads", true);
    }

    // Whether PoliceCarData.zip has been unpacked into the files directory.
    public static boolean isDataExtracted() {
        return preferences.getBoolean("data_extracted", false);
    }

    public static void setDataExtracted(boolean extracted) {
        // apply writes to disk in the background, but the new value is visible to reads at once.
        preferences.edit().putBoolean("data_extracted", extracted).apply();
    }
}
