package com.pribenix.ntfm.common.util;

import android.app.Activity;

/**
 * App upgrades. MainActivity checks at start and, when DownloadManager reports a finished
 * download, hands its id here to install it. The code names no upgrade request, so no upgrade
 * package is ever downloaded and there is nothing to install.
 */
public class UpgradeUtil {

    public static void checkUpgrade(Activity activity) {
    }

    public static void installApk(Activity activity, long downloadApkId) {
    }
}
