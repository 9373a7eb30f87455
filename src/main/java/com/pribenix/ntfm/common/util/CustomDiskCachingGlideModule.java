/*
 * Configures Glide to keep its disk cache in the app's image cache directory, capped at 100 MiB,
 * while network loading comes from the OkHttp parent module.
 */
package com.pribenix.ntfm.common.util;

import android.content.Context;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.integration.okhttp3.OkHttpGlideModule;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;
import com.pribenix.ntfm.application.TWAppHelper;

import java.io.File;

public class CustomDiskCachingGlideModule extends OkHttpGlideModule {

    private static final String TAG = CustomDiskCachingGlideModule.class.getSimpleName();

    @Override
    public void applyOptions(final Context context, GlideBuilder builder) {
        builder.setDiskCache(new DiskCache.Factory() {
            @Override
            public DiskCache build() {
                // The path is looked up when Glide builds the cache, not when options are applied.
                // The directory is created if absent so the LRU cache has somewhere to write.
                String downloadDirectoryPath = TWAppHelper.getInstance().getAppInstance(context)
                        .getImageCachePath();
                Log.d(TAG, "downloadDirectoryPath:" + downloadDirectoryPath);
                File cacheLocation = new File(downloadDirectoryPath);
                if (!cacheLocation.exists()) {
                    cacheLocation.mkdirs();
                }
                // 1024 * 1024 * 100 bytes is 100 MiB; past that size the least recently used
                // entries are evicted.
                return DiskLruCacheWrapper.get(cacheLocation, 1024 * 1024 * 100);
            }
        });
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
        super.registerComponents(context, glide);
    }

}
