/*
 * Requests Android runtime permissions and routes each answer back to the caller's callback.
 * request finds which permissions are missing and reserves a request code from the static counter.
 * It then either answers at once, or stores the callback in pendingCallbacks and asks the system.
 * onRequestPermissionsResult later takes the callback out by that code and splits the results into
 * granted and denied lists. The static map and counter are shared by every activity in the
 * process, and a stored callback is removed before it runs, so it fires at most once.
 */
package permissions;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Asks for runtime permissions and hands the answer to a callback. The activity passes its
 * onRequestPermissionsResult on to onRequestPermissionsResult here.
 */
public class PermissionHelper {

    public interface PermissionCallback {
        void onResult(boolean allGranted, int requestCode, List<String> grantedPermissions,
                      List<String> deniedPermissions);
    }

    // Callbacks waiting for the system's answer, by request code.
    private static final Map<Integer, PermissionCallback> pendingCallbacks = new HashMap<>();
    /**
     * Grows by one on every request call, including calls that need no system prompt, so
     * consecutive calls get distinct codes.
     */
    private static int nextRequestCode = 1;

    /**
     * Calls back at once when every permission is granted already; otherwise asks the system for
     * the missing ones.
     */
    public static void request(Activity activity, String[] permissions, PermissionCallback callback) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        int requestCode = nextRequestCode++;
        if (missing.isEmpty()) {
            // Everything is already held, so the full list is reported as granted with an empty
            // denied list, and nothing is stored in the pending map.
            callback.onResult(true, requestCode, Arrays.asList(permissions), new ArrayList<>());
            return;
        }
        pendingCallbacks.put(requestCode, callback);
        // Only the missing permissions go to the system, so the later result lists only those and
        // not the ones already held.
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionCallback callback = pendingCallbacks.remove(requestCode);
        // An unknown code, or one whose answer was already handled, is ignored.
        if (callback == null) {
            return;
        }
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        // Walks permissions and grantResults in step, so the two arrays are expected to have the
        // same length.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        // An interrupted request answers with no permissions at all, which grants nothing.
        callback.onResult(!granted.isEmpty() && denied.isEmpty(), requestCode, granted, denied);
    }
}
