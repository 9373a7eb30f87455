/*
 * Derives login and device-binding state from stored preferences. A user counts as logged in when
 * a non-empty identifier is stored.
 */
package com.pribenix.ntfm.common.util;

import android.content.Context;
import android.text.TextUtils;

public class AccountUtil {

    public static boolean isUserLogin(Context context) {
        return !TextUtils.isEmpty(UserPreferences.getInstance(context)
                .getKeyIdentifier());
    }

    /**
     * Bound means device id, ICCID and IMEI are all non-empty; if any one is null or "", the
     * result is false.
     */
    public static boolean isBindingDevice(Context context) {
        return !TextUtils.isEmpty(DevicePreferences.getInstance(context)
                .getKeyDeviceId())
                && !TextUtils.isEmpty(DevicePreferences.getInstance(context)
                .getKeyIccid())
                && !TextUtils.isEmpty(DevicePreferences.getInstance(context)
                .getKeyImei());
    }

}
