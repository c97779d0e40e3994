/*
 * Checks and requests the camera and fine-location permissions from a fragment, and interprets the
 * answer to the camera request. Requests go through Fragment.requestPermissions, so answers arrive
 * in that fragment's onRequestPermissionsResult. The request codes are private, so
 * onRequestCameraPermissionsResult is how callers recognize a camera answer.
 */
package com.zalnovio.app.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.Arrays;

public final class PermissionUtils {

    /**
     * Request codes must differ from any others the fragment uses, because the result callback
     * tells requests apart only by this number.
     */
    private static final int CAMERA_PERMISSION_REQUEST_CODE = 7301;

    private static final int LOCATION_PERMISSION_REQUEST_CODE = 7302;

    private PermissionUtils() {
    }

    public static boolean isCameraPermissionGranted(Context context) {
        return isGranted(context, Manifest.permission.CAMERA);
    }

    public static boolean isLocationPermissionGranted(Context context) {
        return isGranted(context, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public static void requestCameraPermissionIfNeeded(Fragment fragment) {
        // Asks only when not yet granted, so repeated calls do not prompt once the permission is
        // allowed.
        if (!isCameraPermissionGranted(fragment.requireContext())) {
            fragment.requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST_CODE);
        }
    }

    public static void requestLocationPermission(Fragment fragment) {
        // Asks every time it is called, even when the permission is already granted.
        fragment.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                LOCATION_PERMISSION_REQUEST_CODE);
    }

    /** True when this answers the camera request and the camera is now allowed; a refusal shows the rationale. */
    public static boolean onRequestCameraPermissionsResult(int requestCode, String[] permissions, Fragment fragment,
                                                           int rationaleRes) {
        // An answer to another request, or one that does not name CAMERA, is left for other
        // handlers.
        if (requestCode != CAMERA_PERMISSION_REQUEST_CODE
                || !Arrays.asList(permissions).contains(Manifest.permission.CAMERA)) {
            return false;
        }
        // Checks the current permission state instead of reading grantResults.
        if (isCameraPermissionGranted(fragment.requireContext())) {
            return true;
        }
        // Shows the rationale only when the system says so, which happens after a refusal without
        // "don't ask again".
        if (fragment.shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
            Toast.makeText(fragment.requireContext(), rationaleRes, Toast.LENGTH_LONG).show();
        }
        return false;
    }

    private static boolean isGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
