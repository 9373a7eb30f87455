/*
 * Persists the current package, remaining traffic and end time as strings in a preferences file
 * named package_data, through one lazily created shared instance. Values are stored as given, with
 * no parsing or units, and each getter returns null until its setter has run.
 */
package com.pribenix.ntfm.common.util;

import android.content.Context;

import com.pribenix.ntfm.application.TWApp;

public class PackagePreferences extends BasePreferences {
    private static PackagePreferences sPreferences;

    private static String KEY_currentPackage = "currentPackage";
    private static String KEY_theRemainingTraffic = "theRemainingTraffic";
    private static String KEY_theEndOfTime = "theEndOfTime";

    /**
     * Takes no context: the instance is built from whatever TWApp.getInstance() returns at the
     * first call, and later calls reuse it.
     */
    public static PackagePreferences getInstance() {
        if (sPreferences == null)
            sPreferences = new PackagePreferences(TWApp.getInstance(), "package_data");
        return sPreferences;
    }

    public PackagePreferences(Context context, String fileName) {
        super(context, fileName);
    }

    public void setCurrentPackage(String currentPackage) {
        getAccessHelper().putString(KEY_currentPackage, currentPackage);
    }

    public String getCurrentPackage() {
        return getAccessHelper().getString(KEY_currentPackage,null);
    }

    public void setTheRemainingTraffic(String theRemainingTraffic) {
        getAccessHelper().putString(KEY_theRemainingTraffic, theRemainingTraffic);
    }

    public String getTheRemainingTraffic() {
        return getAccessHelper().getString(KEY_theRemainingTraffic,null);
    }

    public void setTheEndOfTime(String theEndOfTime) {
        getAccessHelper().putString(KEY_theEndOfTime, theEndOfTime);
    }

    public String getTheEndOfTime() {
        return getAccessHelper().getString(KEY_theEndOfTime,null);
    }
}
