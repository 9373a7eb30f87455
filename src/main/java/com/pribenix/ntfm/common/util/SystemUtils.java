/*
 * Gives the release name of the Android version the device runs, read from Build.VERSION.
 */
package com.pribenix.ntfm.common.util;

import android.content.Context;
import android.os.Build;

public class SystemUtils {

    /** The phone's Android version, e.g. "9". */
    public static String getSystemVersion(Context context) {
        return Build.VERSION.RELEASE;
    }
}
