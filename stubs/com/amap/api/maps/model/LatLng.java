// Stand-in for AMap's com.amap.api.maps.model.LatLng (AMap 3D map SDK): a plain point, latitude first.
package com.amap.api.maps.model;

public class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
