/*
 * Measures and clears the app's internal cache folder plus, when external storage is mounted, its
 * external cache folder. Sizes come from a recursive walk in getFolderSize and are turned into
 * text by getFormatSize; clearing deletes each child of the cache folders depth-first through
 * deleteDir, leaving the folders themselves.
 */
package com.pribenix.ntfm.common.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;

/**
 * The app's cache: the size of its cache folders as text, and clearing them.
 */
public class DataCleanManager {

    /** Size of the internal and external cache folders, e.g. "1.25MB". */
    public static String getTotalCacheSize(Context context) throws Exception {
        long cacheSize = getFolderSize(context.getCacheDir());
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // getExternalCacheDir can return null; getFolderSize then counts 0.
            cacheSize += getFolderSize(context.getExternalCacheDir());
        }
        return getFormatSize(cacheSize);
    }

    /** Deletes the contents of the internal and external cache folders. */
    public static void clearAllCache(Context context) {
        deleteContents(context.getCacheDir());
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            deleteContents(context.getExternalCacheDir());
        }
    }

    /** Deletes what the folder holds and keeps the folder. */
    private static void deleteContents(File dir) {
        // A null folder or one that cannot be listed leaves nothing to delete.
        File[] children = dir == null ? null : dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(child);
            }
        }
    }

    private static boolean deleteDir(File dir) {
        if (dir == null) {
            return false;
        }
        // Children go first because File.delete only removes an empty directory.
        if (dir.isDirectory()) {
            String[] children = dir.list();
            if (children != null) {
                for (String child : children) {
                    deleteDir(new File(dir, child));
                }
            }
        }
        // True only when this entry itself was removed.
        return dir.delete();
    }

    public static long getFolderSize(File file) {
        long size = 0;
        if (file == null || !file.exists()) {
            return 0;
        }
        File[] files = file.listFiles();
        // listFiles gives null for a plain file or a folder that cannot be listed, whose own
        // length is then taken as the size.
        if (files == null) {
            return file.length();
        }
        for (File f : files) {
            size += f.isDirectory() ? getFolderSize(f) : f.length();
        }
        return size;
    }

    /** Bytes as text in B, KB, MB, GB or TB with two decimals. */
    public static String getFormatSize(double size) {
        double kiloByte = size / 1024;
        if (kiloByte < 1) {
            // Under 1024 bytes the whole count is shown, e.g. 512 gives "512B".
            return (long) size + "B";
        }
        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            return new BigDecimal(Double.toString(kiloByte)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
        }
        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            // E.g. 1310720 bytes: kiloByte 1280, megaByte 1.25, so "1.25MB"; Double.toString makes
            // the BigDecimal start from the short decimal form of the double.
            return new BigDecimal(Double.toString(megaByte)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
        }
        double teraBytes = gigaByte / 1024;
        if (teraBytes < 1) {
            return new BigDecimal(Double.toString(gigaByte)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
        }
        return new BigDecimal(teraBytes).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "TB";
    }
}
