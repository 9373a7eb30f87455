package com.pribenix.ntfm.application;

import android.app.Application;

import com.pribenix.ntfm.common.util.StorePathConstances;

import java.io.File;

/**
 * The application: keeps itself for code that has no Context at hand, and names the app's
 * storage folders.
 */
public class TWApp extends Application {

    private static TWApp sInstance;

    public static TWApp getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
    }

    /** Folder for the avatar picture (on the SD card). */
    public String getAvatarPath() {
        return StorePathConstances.BASE_SD + File.separator + getPackageName() + File.separator + "avatar";
    }

    /** Glide's disk cache folder, inside the app's cache folder so that clearing the cache clears it. */
    public String getImageCachePath() {
        return getCacheDir().getAbsolutePath() + File.separator + "image_cache";
    }
}
