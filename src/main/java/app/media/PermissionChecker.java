/*
 * Requests permissions from an activity under one request code: only the missing entries of
 * REQUIRED, all of REQUIRED, or one named permission.
 */
package app.media;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;

public final class PermissionChecker {
    private static final String[] REQUIRED = {ConfigUtils.REQUIRED_PERMISSION,
            android.Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * All three requests share this code, so the result callback cannot tell them apart by it.
     */
    private static final int REQUEST_CODE = 1;

    /** Asks for the required permissions that are not granted yet. */
    public static void checkPermissions(Activity activity) {
        ArrayList<String> missing = new ArrayList<String>();
        for (String permission : REQUIRED) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // When every entry is granted nothing is requested and no dialog shows.
        if (missing.size() > 0) {
            activity.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
        }
    }

    public static void requestPermission(Activity activity, String permission) {
        activity.requestPermissions(new String[]{permission}, REQUEST_CODE);
    }

    public static void requestPermissions(Activity activity) {
        activity.requestPermissions(REQUIRED, REQUEST_CODE);
    }
}
