package com.pribenix.ntfm.common.util;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * App upgrades. MainActivity checks at start and, when DownloadManager reports a finished
 * download, hands its id here to install it.
 */
public class UpgradeUtil {

    /** Id of the upgrade package download this class started; -1 when none. */
    private static long sDownloadApkId = -1;

    /**
     * Looks for a newer version. The code names no upgrade request, so there is nothing to ask and
     * no download is started.
     */
    public static void checkUpgrade(Activity activity) {
    }

    /** Opens the installer for the finished download, when it is the upgrade package this class started. */
    public static void installApk(Activity activity, long downloadApkId) {
        if (downloadApkId == -1 || downloadApkId != sDownloadApkId) {
            return;
        }
        DownloadManager downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = downloadManager.getUriForDownloadedFile(downloadApkId);
        if (uri == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
    }
}
