/*
 * Shows a two-column grid of car images that are read from files unpacked out of a zip archive
 * bundled in the app's assets, and opens SimulatorActivity for the car that is tapped. On the
 * first run, or after a failed extraction, a progress dialog stays up while one worker thread
 * clears the old folder, copies the asset to a file and extracts it. The worker then posts back to
 * the main thread, which loads the sorted path lists and binds the adapter. Later runs load the
 * lists directly. Unpressed and pressed images are paired by their index after sorting, and the
 * static selectedPosition tells the grid which car to show as pressed. The screen also shows an
 * optional adaptive banner ad and an options popup.
 */
package com.priretro.policesirenlightsimulator;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.bumptech.glide.Glide;
import com.priretro.policesirenlightsimulator.NeedClass.AppRater;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;

import permissions.PermissionHelper;
import prefs.AppPreferences;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * The activity is its own click listener, and onClick only reacts to the option button.
 */
public class PoliceButtonDisplay extends AppCompatActivity implements View.OnClickListener {

    private FrameLayout adViewContainer;
    private AdView adView;
    /**
     * The adaptive banner API takes a width in density-independent pixels, so the screen width is
     * divided by the density and truncated: 1080 px at density 2.75 gives 392.7, which becomes 392
     * dp. The full display width is used, not the width of the ad container.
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
     * Created only in the extraction branch of loadCarList, and showCarList dismisses it, so
     * showCarList may only run after that branch.
     */
    ProgressDialog loadingDialog;
    private void showCarList() {
        // The flag is set before the lists load, and only when extraction succeeded, so later
        // launches take the direct path in loadCarList or, after a failure, extract again.
        AppPreferences.setDataExtracted(dataLoaded);
        // The lists must be loaded before the adapter is built, because the load methods swap in
        // new ArrayList objects and the adapter keeps whichever references it receives.
        loadUnpressedCars("UnPressButtons");
        loadPressedCars("PressButtons");
        carAdapter = new CarAdapter(unpressedPaths, pressedPaths, extraPaths);
        carRecyclerView.setHasFixedSize(true);
        carRecyclerView.setAdapter(carAdapter);
        loadingDialog.dismiss();
    }
    private void extractDataInBackground(Handler handler) {
        // One extraction at a time: a screen recreated while unpacking (rotated) waits for the
        // earlier one instead of rewriting the same folder beside it.
        synchronized (PoliceButtonDisplay.class) {
            try {
                // Removes any PoliceCarData folder left from an earlier run, so the lists read
                // only files from this extraction. A path that does not exist is simply skipped.
                deleteRecursive(new File(getFilesDir(), "/PoliceCarData"));
                // Set to true only when copying and extracting both finish without an exception.
                // Otherwise it stays FALSE, and the flag saved in showCarList makes the next
                // launch extract again.
                dataLoaded = unzipAssetData("PoliceCarData.zip", "PoliceCar*Siren220221", "PoliceCarData.zip");
            } catch (Exception e) {
                // The list shows whatever was extracted
                Log.e("error", "extraction failed", e);
            }
        }

        // Update UI on the main thread
        // A screen destroyed meanwhile (rotated) is skipped; its recreated instance shows the list.
        handler.post(() -> {
            if (!isDestroyed()) showCarList();
        });

    }

    RecyclerView carRecyclerView;
    /**
     * Boxed and starting at FALSE, so an extraction that throws before assigning it still leaves a
     * definite false for setDataExtracted.
     */
    Boolean dataLoaded = Boolean.FALSE;
    /**
     * Static, so the value outlives a recreated activity and new adapters. -1 never equals an
     * adapter position, so no car starts out pressed. Both positions are set to the tapped index
     * just before SimulatorActivity starts.
     */
    public static int selectedPosition = -1;
    public static int pendingPosition = -1;
    /**
     * Registered while the activity object is being constructed, since registerForActivityResult
     * has to be called before the activity is started. It is used to open the app's settings page
     * from showPermissionRationale.
     */
    private ActivityResultLauncher<Intent> permissionLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> runPermissionCallback(result));
    private static void runPermissionCallback(ActivityResult result) {
        result.getResultCode();
    }

    RelativeLayout bottomAdsLayout;
    ImageView optionButton;

    File[] unpressedFiles;
    File[] pressedFiles;
    /**
     * Raw lists holding absolute path strings, which the adapter casts back to String.
     */
    ArrayList unpressedPaths = new ArrayList();
    ArrayList pressedPaths = new ArrayList();
    ArrayList extraPaths = new ArrayList();

    CarAdapter carAdapter;
    /**
     * Checked for null before use. After it is stopped it is released and set to null, so a
     * stopped player is never touched again.
     */
    MediaPlayer mediaPlayer;

    public static boolean sirenSoundOn = false;

    /**
     * Enabled from the start, so the default back action of finishing the activity does not run.
     * What happens after a back press is left entirely to AppRater.showIfNeeded.
     */
    private OnBackPressedCallback backCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            AppRater.showIfNeeded(PoliceButtonDisplay.this, R.layout.dialog_rate, 0, R.id.laterbtn,
                    R.id.rateusbtn, "main");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.policebuttondisplay);

        // The instance is constructed before any static AppPreferences call in this class and is
        // not kept.
        new AppPreferences(this);
        bottomAdsLayout = findViewById(R.id.bottomads);
        if (AppPreferences.shouldShowAds(this)) {
            bottomAdsLayout.setVisibility(View.VISIBLE);
            adViewContainer = findViewById(R.id.ad_view_container);

            // The AdView is created in code and added to the container. Its size is set in
            // loadBannerAd, because an AdView needs a size before loadAd.
            adView = new AdView(this);
            adView.setAdUnitId(getString(R.string.banner_id));
            adViewContainer.addView(adView);

            loadBannerAd();
        } else {
            bottomAdsLayout.setVisibility(View.GONE);
        }

        // The builder has no detections enabled, so this replaces the process's VM policy with an
        // empty one.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        getOnBackPressedDispatcher().addCallback(backCallback);

        optionButton = findViewById(R.id.optionBtn);
        optionButton.setOnClickListener(this);

        carRecyclerView = findViewById(R.id.policecarRecyclerView);
        carRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));

        // Called last, after the recycler view and its layout manager exist, because both branches
        // set its adapter.
        loadCarList();
    }



    public void loadCarList() {
        if (!AppPreferences.isDataExtracted()) {
            // The dialog cannot be cancelled, so the grid stays covered until showCarList
            // dismisses it.
            loadingDialog = new ProgressDialog(this, R.style.DimAlertDialog);
            loadingDialog.setMessage("Loading data...");
            loadingDialog.setCancelable(false);
            loadingDialog.show();
            // The handler is bound to the main looper so the worker can hand its result back to
            // the UI thread.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            Handler handler = new Handler(Looper.getMainLooper());
            executor.execute(() -> extractDataInBackground(handler));
            // The worker thread ends once the extraction is done.
            executor.shutdown();
        } else {
            loadUnpressedCars("UnPressButtons");
            loadPressedCars("PressButtons");
            carAdapter = new CarAdapter(unpressedPaths, pressedPaths, extraPaths);

            carRecyclerView.setHasFixedSize(true);
            carRecyclerView.setAdapter(carAdapter);
        }

    }

    private void loadBannerAd() {
        AdRequest adRequest = new AdRequest.Builder().build();

        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);

        adView.loadAd(adRequest);
    }
    /**
     * Shown after a denial. If the system says a rationale may be shown, the user can still be
     * asked again, so a toast is enough. Otherwise a dialog points to the app's settings page,
     * since asking again would not show a prompt.
     */
    public void showPermissionRationale(String permName) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permName)) {
            Toast.makeText(this, "Please allow the permission", Toast.LENGTH_SHORT).show();
        } else {
            AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.DimAlertDialog)
                    .setMessage("Please allow the permission or you can't use this application")
                    .setPositiveButton("Open settings", (dialog, which) -> {
                        // The "package" scheme with this app's package name makes the
                        // details-settings intent open this app's own page.
                        Uri uri = Uri.fromParts("package", getApplicationContext().getPackageName(), null);
                        Intent intentPermissionSettings = new Intent();
                        intentPermissionSettings.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intentPermissionSettings.setData(uri);
                        intentPermissionSettings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        permissionLauncher.launch(intentPermissionSettings);
                    }).setNegativeButton("Later", (dialog, which) -> {
                    }).create();
            // Not cancelable, so only the two buttons close it. "Later" just closes it.
            alertDialog.setCancelable(false);
            alertDialog.show();
        }
    }


    /**
     * Built from the two path lists, where position i pairs the i-th normal image with the i-th
     * pressed image. The item count comes from normalPaths alone.
     */
    class CarAdapter extends RecyclerView.Adapter<CarAdapter.CarViewHolder> {
        ArrayList normalPaths, pressedPaths;
        ArrayList extraPaths;
        public CarAdapter(ArrayList normalPaths, ArrayList pressedPaths, ArrayList extraPaths) {
            this.normalPaths = normalPaths;
            this.pressedPaths = pressedPaths;
            this.extraPaths = extraPaths;
        }
        @NonNull
        @Override
        public CarViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.policecaradapteritem, parent, false);
            return new CarViewHolder(v);
        }
        @Override
        public void onBindViewHolder(@NonNull CarViewHolder holder, int position) {
            bindCarItem(holder, position);
        }
        @Override
        public int getItemCount() {
            return normalPaths.size();
        }
        /**
         * Loads the normal image, attaches the tap handler, and then loads again based on
         * selection. The last load started decides what the view finally shows.
         */
        public void bindCarItem(CarViewHolder carViewHolder, final int position) {

            Glide.with(PoliceButtonDisplay.this).load(
                            (String) normalPaths.get(position))
                    .into(carViewHolder.carImage);

            carViewHolder.carImage.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Tapping the selected car while its player is playing stops and releases the
                    // player, restores the normal image and returns without opening the simulator
                    // again.
                    if (position == selectedPosition) {
                        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                            mediaPlayer.stop();
                            mediaPlayer.release();
                            mediaPlayer = null;
                            Glide.with(PoliceButtonDisplay.this).load(
                                            (String) normalPaths.get(position))
                                    .into(carViewHolder.carImage);
                            return;
                        }
                    }

                    // From Android 13 on, notifications need the runtime POST_NOTIFICATIONS
                    // permission, so the simulator opens only from the callback once it is
                    // granted. The return keeps the older-version path below from also running.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        PermissionHelper.request(PoliceButtonDisplay.this,
                                new String[]{Manifest.permission.POST_NOTIFICATIONS},
                                (allGranted, requestCode, grantedPermissions, deniedPermissions) -> {
                                    if (allGranted) {
                                        Glide.with(PoliceButtonDisplay.this)
                                                .load((String) pressedPaths.get(position))
                                                .into(carViewHolder.carImage);
                                        // The pressed image stays up for 150 ms as a press effect.
                                        // Then the normal image comes back and the simulator
                                        // starts. A Handler with no looper argument uses the
                                        // current thread, here the main thread.
                                        new Handler().postDelayed(new Runnable() {
                                            public void run() {
                                                Glide.with(PoliceButtonDisplay.this).load(
                                                                (String) normalPaths.get(position))
                                                        .into(carViewHolder.carImage);

                                                // Setting the position just before leaving means
                                                // that when this list rebinds, this car is drawn
                                                // with its pressed image.
                                                selectedPosition = pendingPosition = position;

                                                Intent p = new Intent(PoliceButtonDisplay.this,
                                                        SimulatorActivity.class);
                                                startActivity(p);
                                            }
                                        }, 150);
                                    } else if (deniedPermissions.contains(Manifest.permission.POST_NOTIFICATIONS)) {
                                        showPermissionRationale(Manifest.permission.POST_NOTIFICATIONS);
                                    }
                                });
                        return;
                    }
                    // Below Android 13 there is no notification permission to ask for at runtime,
                    // so the press effect and the launch run straight away.
                    Glide.with(PoliceButtonDisplay.this)
                            .load((String) pressedPaths.get(position))
                            .into(carViewHolder.carImage);
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            Glide.with(PoliceButtonDisplay.this).load(
                                            (String) normalPaths.get(position))
                                    .into(carViewHolder.carImage);

                            selectedPosition = pendingPosition = position;

                            Intent p = new Intent(PoliceButtonDisplay.this, SimulatorActivity.class);

                            startActivity(p);
                        }
                    }, 150);
                }
            });

            // The last opened car is shown with its pressed image
            if (selectedPosition == position) {
                Glide.with(PoliceButtonDisplay.this).load(
                                (String) pressedPaths.get(position))
                        .into(carViewHolder.carImage);
            } else {
                Glide.with(PoliceButtonDisplay.this).load(
                                (String) normalPaths.get(position))
                        .into(carViewHolder.carImage);
            }
        }
        public class CarViewHolder extends RecyclerView.ViewHolder {
            ImageView carImage;
            RelativeLayout carLayout;
            /**
             * Views are looked up once per holder, so rebinding only swaps images.
             */
            public CarViewHolder(@NonNull View itemView) {
                super(itemView);
                carImage = itemView.findViewById(R.id.policecardisplay);
                carLayout = itemView.findViewById(R.id.policecarlayout);
            }
        }
    }
    /**
     * Copies in 1024-byte chunks until read returns 0 or -1. Returns null if any IOException
     * occurs.
     * Both streams are closed either way.
     */
    private File copyStreamToFile(InputStream in, String fileName) {
        // The name comes from the caller's outputFolder argument, so the call in unzipAssetData
        // writes the copy as PoliceCarData.zip directly in the files directory.
        File file = new File(getFilesDir() + "/" + fileName);
        try (in; OutputStream output = new FileOutputStream(file)) {

            byte[] buffer = new byte[1024]; // Adjust if you want
            int bytesRead;
            while ((bytesRead = in.read(buffer)) > 0) {
                output.write(buffer, 0, bytesRead);
            }

            return file;
        } catch (IOException e) {
            Log.e("error", e.getMessage());
            return null;
        }
    }
    /**
     * Children are deleted first because File.delete does not remove a directory that still has
     * entries. The result of delete is not checked.
     */
    public void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);

        fileOrDirectory.delete();
    }
    /**
     * Copies the asset to a file, opens it with zip4j, sets the password only if the archive is
     * encrypted, and extracts every entry. It returns false on a ZipException or on an IOException
     * from opening the asset, and true otherwise.
     */
    public boolean unzipAssetData(String assetDataName, String password, String outputFolder) {
        AssetManager assetManager = getAssets();
        File zipFile;
        try {
            zipFile = copyStreamToFile(assetManager.open(assetDataName), outputFolder);

            try {
                ZipFile archive = new ZipFile(zipFile);
                if (archive.isEncrypted()) {
                    archive.setPassword(password.toCharArray());
                }

                // Extracts into the root of the files directory, so the archive's own folder
                // layout decides where files land. The loaders below read them under
                // PoliceCarData.
                archive.extractAll(getFilesDir() + "/");

            } catch (ZipException e) {
                Log.e("error", e.getMessage());
                return false;
            }
        } catch (IOException e2) {
            Log.e("error", e2.getMessage());
            return false;
        }

        return true;
    }

    /**
     * The list is replaced only if the folder exists; otherwise the earlier list, empty at first,
     * is kept. Sorting uses String.compareTo, so ".../car10.png" comes before ".../car2.png". Both
     * loaders sort the same way, so matching file names line up by index.
     */
    public void loadPressedCars(String dirName) {
        File directory = new File(getFilesDir() + "/PoliceCarData/" + dirName);
        if (directory.isDirectory()) {
            pressedFiles = directory.listFiles();
            pressedPaths = new ArrayList();
            for (int i = 0; i < pressedFiles.length; i++) {
                pressedPaths.add(pressedFiles[i].getAbsolutePath());
            }

            Collections.sort(pressedPaths, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareStrings((String) o1, (String) o2);
                }
                public int compareStrings(String str1, String str2) {
                    return str1.compareTo(str2);
                }
            });

        }
    }
    /**
     * Builds the list the same way as loadPressedCars. Its size sets the adapter's item count, and
     * pressedPaths is read at the same indexes.
     */
    public void loadUnpressedCars(String dirName) {
        File directory = new File(getFilesDir() + "/PoliceCarData/" + dirName);
        if (directory.isDirectory()) {
            unpressedFiles = directory.listFiles();
            unpressedPaths = new ArrayList();
            for (int i = 0; i < unpressedFiles.length; i++) {
                unpressedPaths.add(unpressedFiles[i].getAbsolutePath());
            }

            Collections.sort(unpressedPaths, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareStrings((String) o1, (String) o2);
                }
                public int compareStrings(String str1, String str2) {
                    return str1.compareTo(str2);
                }
            });
        }
    }
    @Override
    public void onClick(View v) {
        // Each click on the option button builds a new popup from optionlayout.
        int id = v.getId();
        if (id == R.id.optionBtn) {
            optionPopup = new PopupWindow(this);
            // PopupWindow needs a background drawable on older Android versions before outside
            // touches will dismiss it.
            optionPopup.setBackgroundDrawable(new BitmapDrawable());
            View layout = getLayoutInflater().inflate(R.layout.optionlayout, null);
            optionPopup.setContentView(layout);

            LinearLayout shareBtn = layout.findViewById(R.id.ShareLayout);
            LinearLayout rateBtn = layout.findViewById(R.id.RateLayout);
            LinearLayout privacyBtn = layout.findViewById(R.id.termsLayout);
            shareBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setType("text/plain");
                    // The share text ends with a Play Store link built from this app's package
                    // name.
                    i.putExtra(Intent.EXTRA_TEXT, "Try this awesome application "
                            + getResources().getString(R.string.app_name) + " .click the link to download now "
                            + "http://play.google.com/store/apps/details?id=" + getPackageName());
                    startActivity(Intent.createChooser(i, "Share using"));
                    optionPopup.dismiss();
                }
            });
            rateBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    optionPopup.dismiss();
                    AppRater.showRatingDialog(PoliceButtonDisplay.this, R.layout.dialog_rate, 0, R.id.laterbtn,
                            R.id.rateusbtn, "main");
                }
            });
            privacyBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    optionPopup.dismiss();
                    Intent intent = new Intent(PoliceButtonDisplay.this, TermsDisplay.class);
                    startActivity(intent);
                }
            });
            optionPopup.setFocusable(true);
            optionPopup.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            optionPopup.setOutsideTouchable(true);
            // The popup opens below the option button, 1 px lower than its bottom edge.
            optionPopup.showAsDropDown(v, 0, 1);
        }
    }
    /**
     * Kept as a field so the listeners created in onClick can dismiss it. It is replaced on every
     * open.
     */
    PopupWindow optionPopup;

    /**
     * Passes every permission result on to PermissionHelper after the default handling, since the
     * notification request in bindCarItem is made through PermissionHelper.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String permissions[], final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
