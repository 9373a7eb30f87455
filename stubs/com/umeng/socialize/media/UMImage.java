// Stand-in for Umeng share's com.umeng.socialize.media.UMImage (Umeng social share service): the picture of a
// share, keeping its source (here a resource id).
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    private final int resourceId;

    public UMImage(Context context, int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
