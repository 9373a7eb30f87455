// Stand-in for AMap's com.amap.api.maps.model.BitmapDescriptor (AMap 3D map SDK): a marker icon, from a bitmap or
// from a resource decoded when the map first draws it.
package com.amap.api.maps.model;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapDescriptor {
    private Bitmap bitmap;
    private final int resourceId;

    BitmapDescriptor(Bitmap bitmap, int resourceId) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
    }

    /** The icon's picture; a resource icon is decoded with the given resources on first use. */
    public Bitmap getBitmap(Resources res) {
        if (bitmap == null && resourceId != 0) {
            bitmap = BitmapFactory.decodeResource(res, resourceId);
        }
        return bitmap;
    }
}
