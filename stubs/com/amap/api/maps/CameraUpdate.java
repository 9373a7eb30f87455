// Stand-in for AMap's com.amap.api.maps.CameraUpdate (AMap 3D map SDK): a change of the camera, made by
// CameraUpdateFactory and applied by AMap.moveCamera.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

public abstract class CameraUpdate {
    CameraUpdate() {
    }

    /** The camera after this change, for a map view of the given size in pixels. */
    abstract CameraPosition apply(CameraPosition current, int width, int height, float density);
}
