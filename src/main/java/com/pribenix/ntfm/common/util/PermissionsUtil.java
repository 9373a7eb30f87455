/*
 * Checks and requests Android runtime permission groups for an Activity: storage, location, audio,
 * camera with audio, and storage with location. Each verify method tests one or two key
 * permissions and, if any is missing, asks for the whole group with its own request code. That
 * code lets the Activity's permission-result callback tell which request is being answered.
 * Requests are asynchronous, so verify methods return before the user responds. The has methods
 * only check and never prompt.
 */
package com.pribenix.ntfm.common.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

public class PermissionsUtil {

    private static final String TAG = PermissionsUtil.class.getSimpleName();

    /**
     * Codes 1 to 5 must stay distinct, since the code is how the result callback matches an answer
     * to its group.
     */
    public static final int REQUEST_EXTERNAL_STORAGE_CODE = 1;

    public static final int REQUEST_LOCATION_CODE = 2;

    public static final int REQUEST_AUDIO_CODE = 3;

    public static final int REQUEST_VIDEO_CODE = 4;

    public static final int REQUEST_S_L_CODE = 5;


    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private static String[] PERMISSIONS_LOCATION = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    private static String[] PERMISSIONS_AUDIO = {
            Manifest.permission.RECORD_AUDIO
    };



    private static String[] PERMISSIONS_VIDEO = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA
    };

    private static String[] PERMISSIONS_S_L = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    /**
     * Private so the class is used only through its static methods.
     */
    private PermissionsUtil() {
    }

    public static void verifyStoragePermissions(Activity activity) {
        // Only write is checked, yet read and write are both requested, so the dialog is skipped
        // whenever write is already granted, whatever the state of read.
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE_CODE);
        }
    }

    public static int verifyLocationPermissions(Activity activity) {
        int permission =ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, PERMISSIONS_LOCATION, REQUEST_LOCATION_CODE);
        }
        // Returns the state from before any request, so a caller should proceed only if it equals
        // PERMISSION_GRANTED. Otherwise it should wait for the result callback with code 2.
        return permission;
    }

    public static void verifyAudioPermissions(Activity activity) {
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, PERMISSIONS_AUDIO, REQUEST_AUDIO_CODE);
        }
    }

    public static void verifyVideoAndAudioPermissions(Activity activity) {
        int audioPermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO);
        int cameraPermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);
        // If either audio or camera is missing, both are requested together under code 4.
        if (audioPermission != PackageManager.PERMISSION_GRANTED || cameraPermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, PERMISSIONS_VIDEO, REQUEST_VIDEO_CODE);
        }
    }

    public static void verifyStorageAndLocationPermissions(Activity activity) {
        int storagePermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int locationPermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION);
        // Tests write storage and fine location only, but requests all four permissions under code
        // 5 when either is missing.
        if (storagePermission != PackageManager.PERMISSION_GRANTED || locationPermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, PERMISSIONS_S_L, REQUEST_S_L_CODE);
        }
    }

    /**
     * A check with no prompt: false means the caller must request first, for example through
     * verifyAudioPermissions.
     */
    public static boolean hasAudioPermissions(Activity activity) {
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO);
        return permission == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasAudioAndVideoPermissions(Activity activity) {
        int audioPermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO);
        int cameraPermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);
        return audioPermission == PackageManager.PERMISSION_GRANTED && cameraPermission == PackageManager.PERMISSION_GRANTED;
    }
}
