/*
 * Plays a looping siren sound together with a looping frame animation for the entry picked by
 * PoliceButtonDisplay.selectedPosition, and lets the user save or share that sound. onCreate first
 * builds sorted lists of sound files and animation folder names from PoliceCarData in internal
 * storage. playSiren then decodes the matching frames into animationView and starts one
 * MediaPlayer. The single mediaPlayer field is shared by the play/stop button, the back handler
 * and onPause, and each of them stops, releases and nulls it. Saving and sharing copy the sound
 * into a folder under the first external media directory, and shared copies are deleted when the
 * chooser returns.
 */
package com.priretro.policesirenlightsimulator;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.priretro.policesirenlightsimulator.NeedClass.FAImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import prefs.AppPreferences;

public class SimulatorActivity extends AppCompatActivity {

    /**
     * Sorted names of the subfolders of PoliceCarData/Anim. Position i here and position i in
     * soundPaths are taken to be the same entry, because both lists are indexed with the same
     * selectedPosition.
     */
    ArrayList policeCarNames = new ArrayList();
    /**
     * Raw directory listing, in whatever order listFiles returns; only the sorted soundPaths is
     * used for lookups.
     */
    File soundFiles[];
    File animFiles[];

    /**
     * The one player in use, or null when nothing is playing. Every stop path releases it and sets
     * it to null, so the next playSiren always builds a fresh player.
     */
    MediaPlayer mediaPlayer;

    /**
     * Absolute paths of the files in PoliceCarData/Sound, sorted as strings; loadSoundFiles
     * replaces the whole list on each load.
     */
    ArrayList soundPaths = new ArrayList();
    /**
     * Sorted absolute frame paths for the current entry, rebuilt by loadAnimFrames every time the
     * siren starts.
     */
    ArrayList animPaths = new ArrayList();

    FAImageView animationView;

    ImageView closeButton, saveButton, shareButton, backButton;

    RelativeLayout bottomAdsLayout;

    private FrameLayout adViewContainer;
    private AdView bannerAdView;

    private InterstitialAd fullScreenAd;

    /**
     * Starts the animation and the sound for the selected entry. Frames are reloaded from disk on
     * each call. Any player still held is stopped and released first, so two loops never play over
     * each other. The sound loops until some stop path releases it, and the button switches to the
     * stop image so the next tap stops playback.
     */
    private void playSiren() {
        loadAnimFrames(policeCarNames.get(PoliceButtonDisplay.selectedPosition).toString());
        animationView.startFrameAnimation();

        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        if (mediaPlayer == null) {

            // The sound is looked up with the same index that chose the animation folder above, so
            // both lists must be sorted into matching order.
            mediaPlayer = MediaPlayer.create(SimulatorActivity.this, Uri.parse(soundPaths.get(PoliceButtonDisplay.selectedPosition).toString()));
            mediaPlayer.setLooping(true);
            mediaPlayer.start();
        }

        closeButton.setImageResource(R.drawable.stopbtn);
    }
    private void saveSound(int position) {
        ensureAppMediaDir();

        File sourcePath = new File(soundPaths.get(position).toString());

        // drop the three-character prefix of the stored file name
        String destinationName = sourcePath.getName().substring(3);

        // For a source named 01_siren.mp3 this gives <first external media dir>/<app
        // name>/siren.mp3. An existing file with that name is overwritten.
        File destinationPath = new File(getExternalMediaDirs()[0] + "/" + getResources().getString(R.string.app_name) + "/" + destinationName);
        try {
            // A failed copy is only printed to the log, and no toast appears.
            copyFile(sourcePath, destinationPath);

            Toast.makeText(SimulatorActivity.this, "Save", Toast.LENGTH_SHORT).show();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Copies the sound into the sharedir subfolder under the same shortened name, then offers it
     * through a share chooser. The chooser is launched through shareLauncher, so cleanShareDir
     * runs when it returns and the copy does not stay on disk.
     */
    private void shareSound(int position) {
        ensureShareDir();

        File sourcePath = new File(soundPaths.get(position).toString());
        String destinationName = sourcePath.getName().substring(3);
        File destinationPath = new File(getExternalMediaDirs()[0] + "/" + getResources().getString(R.string.app_name) + "/sharedir/" + destinationName);

        try {
            copyFile(sourcePath, destinationPath);
        } catch (IOException e) {
            e.printStackTrace();
            Log.i("_test", "Exception : " + e.getMessage());
            // Without the copy there is nothing to share, so the chooser does not open.
            return;
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        // A wildcard audio type lets any app that accepts audio appear in the chooser.
        intent.setType("audio/*");

        intent.putExtra(Intent.EXTRA_TEXT, "Download this sound from " + getResources().getString(R.string.app_name) + ". click the link to download now http://play.google.com/store/apps/details?id=" + getPackageName());
        // Receiving apps get a content URI rather than a file path. The authority
        // <package>.provider must match the app's declared FileProvider, and getUriForFile throws
        // if the file is outside that provider's configured paths.
        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(SimulatorActivity.this, getPackageName() + ".provider", new File(destinationPath.getAbsolutePath())));
        shareLauncher.launch(Intent.createChooser(intent, "Share Sound File"));
    }
    /**
     * The adaptive banner needs the screen width in density-independent units, so the pixel width
     * is divided by the density. For example, 1080 px at density 2.75 gives 392.7, and the int
     * cast truncates it to 392 dp.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }
    /**
     * Streams the source into the destination in 1 KB chunks, creating or truncating the
     * destination. The nested finally blocks close the output and then the input, even if a read
     * or write throws. If opening the output itself fails, only the input is closed. Any
     * IOException then reaches the caller.
     */
    public void copyFile(File sourceLocation, File destinationLocation) throws IOException {
        InputStream sourceInputStream = new FileInputStream(sourceLocation);
        try {
            OutputStream destinationOutputStream = new FileOutputStream(destinationLocation);
            try {
                byte[] buffer = new byte[1024];
                int length;
                while ((length = sourceInputStream.read(buffer)) > 0) {
                    destinationOutputStream.write(buffer, 0, length);
                }
            } finally {
                destinationOutputStream.close();
            }
        } finally {
            sourceInputStream.close();
        }
    }
    /**
     * Children are deleted before their folder because File.delete only removes empty directories.
     * The boolean results are not checked, so a file that cannot be deleted is silently left in
     * place.
     */
    public void deleteRecursively(File file) {
        if (file.isDirectory()) {
            for (File child : file.listFiles())
                deleteRecursively(child);
        }
        file.delete();
    }
    /**
     * Creates the app-named folder, and any missing parents, under the first external media
     * directory. An existing folder is left as it is.
     */
    public void ensureAppMediaDir() {
        File path = new File(getExternalMediaDirs()[0] + "/" + getResources().getString(R.string.app_name));

        if (!path.mkdirs()) {
            path.mkdirs();
        }
    }

    /**
     * Because sharedir sits inside the app-named folder, creating it also creates that parent if
     * it is missing.
     */
    private void ensureShareDir() {
        File path = new File(getExternalMediaDirs()[0] + "/" + getResources().getString(R.string.app_name) + "/" + "sharedir");

        if (!path.mkdirs()) {
            path.mkdirs();
        }
    }
    // removes the copies made for sharing once the chooser has returned
    private void cleanShareDir(ActivityResult result) {
        // The whole sharedir folder is removed, not just the latest copy, and ensureShareDir
        // recreates it on the next share. The result code is not examined, so cleanup runs whether
        // the user shared or cancelled, and any exception is swallowed.
        try {
            File path = new File(getExternalMediaDirs()[0] + "/" + getResources().getString(R.string.app_name) + "/" + "sharedir");
            deleteRecursively(path);
        } catch (Exception e) {

        }
    }
    /**
     * Fills soundPaths with every entry of PoliceCarData/<path>, sorted by String.compareTo. That
     * comparison is case-sensitive and goes character by character, so 10.mp3 sorts before 2.mp3.
     * If the folder is missing or is not a directory, the previous list is kept unchanged.
     */
    public void loadSoundFiles(String path) {
        File dirName = new File(getFilesDir() + "/PoliceCarData/" + path);
        if (dirName.isDirectory()) {
            soundFiles = dirName.listFiles();
            soundPaths = new ArrayList();

            for (int i = 0; i < soundFiles.length; i++) {
                soundPaths.add(soundFiles[i].getAbsolutePath());
            }

            Collections.sort(soundPaths, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    String s1 = (String) o1;
                    String s2 = (String) o2;
                    return compareNames(s1, s2);
                }

                public int compareNames(String s1, String s2) {
                    return s1.compareTo(s2);
                }
            });
        }
    }

    /**
     * Replaces animationView's frames with the images in PoliceCarData/Anim/<animName>, in sorted
     * path order. animPaths is cleared first, so a missing folder leaves the view with no frames
     * instead of the previous entry's frames. Every image is decoded into a full bitmap on each
     * call.
     */
    private void loadAnimFrames(String animName) {
        File dirName = new File(getFilesDir() + "/PoliceCarData/Anim/" + animName);
        animPaths.clear();

        if (dirName.isDirectory()) {
            animFiles = dirName.listFiles();
            animPaths = new ArrayList();

            for (int i = 0; i < animFiles.length; i++) {
                animPaths.add(animFiles[i].getAbsolutePath());
            }

            // Frames play in plain string order, so with files named frame9 and frame10, frame10
            // plays first.
            Collections.sort(animPaths, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    String s1 = (String) o1;
                    String s2 = (String) o2;
                    return compareNames(s1, s2);
                }

                public int compareNames(String s1, String s2) {
                    return s1.compareTo(s2);
                }
            });
        }

        animationView.clearFrames();
        for (int i = 0; i < animPaths.size(); i++) {
            Bitmap animBitmap = BitmapFactory.decodeFile(animPaths.get(i).toString());
            Drawable animDrawableBitmap = new BitmapDrawable(animBitmap);
            animationView.addFrameDrawable(animDrawableBitmap);
        }
    }

    /**
     * Keeps only the subfolder names of PoliceCarData/<path> and skips plain files. The list is
     * cleared first, so repeated calls do not add duplicates, and it is sorted the same way as
     * soundPaths so that positions line up.
     */
    private void loadAnimNames(String path) {
        File dirName = new File(getFilesDir() + "/PoliceCarData/" + path);
        File list[];
        policeCarNames.clear();

        list = dirName.listFiles();

        for (File f : list) {
            if (f.isDirectory()) {
                String name = f.getName();
                policeCarNames.add(name);
            }
        }

        Collections.sort(policeCarNames, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                String s1 = (String) o1;
                String s2 = (String) o2;
                return compareNames(s1, s2);
            }

            public int compareNames(String s1, String s2) {
                return s1.compareTo(s2);
            }
        });
    }

    /**
     * Registered as a field initializer so the launcher exists before the activity starts, as
     * registerForActivityResult requires. Its callback runs when the chooser closes.
     */
    private ActivityResultLauncher<Intent> shareLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        cleanShareDir(result);
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simulator);

        // The instance is not kept. The call runs only for whatever its constructor sets up before
        // shouldShowAds is read.
        new AppPreferences(SimulatorActivity.this);
        bottomAdsLayout = findViewById(R.id.bottomads);
        // When ads are off, the bottom area is hidden and neither ad is requested, so
        // showFullScreenAd later finds a null ad and does nothing.
        if (AppPreferences.shouldShowAds(this)) {
            bottomAdsLayout.setVisibility(View.VISIBLE);

            // The interstitial is requested now so it has time to load before the user leaves.
            loadFullScreenAd();

            adViewContainer = findViewById(R.id.ad_view_container);
            bannerAdView = new AdView(this);
            bannerAdView.setAdUnitId(getString(R.string.banner_id));

            // The banner is placed in its container first; loadBannerAd then sets its size and
            // sends the request.
            adViewContainer.addView(bannerAdView);
            loadBannerAd();
        } else {
            bottomAdsLayout.setVisibility(View.GONE);
        }

        // The callback is created enabled, so the system back action runs it instead of the
        // default finish.
        getOnBackPressedDispatcher().addCallback(backCallback);

        animationView = findViewById(R.id.animationView);
        animationView.setInterval(250);
        animationView.setLoop(true);

        closeButton = findViewById(R.id.animCloseBtn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sound's playing state decides the tap, not the animation's. If sound is
                // playing, the tap stops both sound and animation; otherwise playSiren restarts
                // both.
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    if (mediaPlayer != null) {
                        mediaPlayer.stop();
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }

                    if (animationView != null) {
                        animationView.stopFrameAnimation();
                    }

                    closeButton.setImageResource(R.drawable.playbtn);
                } else {
                    playSiren();
                }
            }
        });

        saveButton = findViewById(R.id.savebtn);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSound(PoliceButtonDisplay.selectedPosition);
            }
        });

        shareButton = findViewById(R.id.sharebtn);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareSound(PoliceButtonDisplay.selectedPosition);
            }
        });

        backButton = findViewById(R.id.backbtn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going through the dispatcher makes the on-screen back button run the same stop,
                // ad and finish steps as the system back action.
                getOnBackPressedDispatcher().onBackPressed();
            }
        });

        // Both lists must be filled before playSiren, which indexes them with selectedPosition.
        loadSoundFiles("Sound");
        loadAnimNames("Anim");

        playSiren();
    }

    /**
     * Stops the sound and the animation, shows the interstitial if one has loaded by now, and then
     * finishes the activity.
     */
    OnBackPressedCallback backCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }

            if (animationView != null) {
                animationView.stopFrameAnimation();
            }
            showFullScreenAd();
            finish();
        }
    };

    private void loadBannerAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        AdSize adSize = getAdSize();
        bannerAdView.setAdSize(adSize);
        bannerAdView.loadAd(adRequest);

    }

    /**
     * The interstitial loads asynchronously and reaches fullScreenAd through the callback. A show
     * attempt made before loading finishes sees null and does nothing.
     */
    void loadFullScreenAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(
                this,
                getString(R.string.full_id),
                adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        // Only the loaded ad is kept; after a failed load the field stays null and
                        // nothing is shown on exit.
                        fullScreenAd = null;
                    }

                    @Override
                    public void onAdLoaded(InterstitialAd loadedAd) {
                        fullScreenAd = loadedAd;
                    }
                });
    }
    /**
     * Shows the loaded ad at most once. Only onAdShowedFullScreenContent acts; dismissal and a
     * failure to show leave the field as it was.
     */
    void showFullScreenAd() {
        if (fullScreenAd != null) {
            fullScreenAd.show(SimulatorActivity.this);
            fullScreenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {

                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // Cleared once the ad has shown, so the same loaded object is not shown a second time.
                    fullScreenAd = null;
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {

                }
            });
        }
    }
    /**
     * The player is released rather than paused, so sound does not resume when the activity
     * returns; the button is reset to play and a tap is needed to start again. Opening the share
     * chooser also pauses this activity, which stops the siren. After the back handler has already
     * released the player, the null checks make this second stop do nothing.
     */
    @Override
    protected void onPause() {

        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        if (animationView != null) {
            animationView.stopFrameAnimation();
        }
        if (closeButton != null) {
            closeButton.setImageResource(R.drawable.playbtn);
        }

        super.onPause();
    }
}
