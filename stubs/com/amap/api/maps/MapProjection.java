// Part of the AMap map stand-in (com.amap.api.maps, AMap 3D map SDK): Web Mercator sums shared by the camera
// changes and the stand-in MapView's drawing. Not an SDK class.
package com.amap.api.maps;

final class MapProjection {
    /** Width of the whole world at zoom 0, in dp. */
    static final float TILE_DP = 256f;

    private MapProjection() {
    }

    /** Longitude as a fraction of the world's width, 0 at 180°W. */
    static double worldX(double longitude) {
        return (longitude + 180) / 360;
    }

    /** Latitude as a fraction of the world's height, 0 at the top. */
    static double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double latitudeOf(double worldY) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * worldY))));
    }

    /** Pixels across the whole world at this zoom. */
    static double worldSize(float zoom, float density) {
        return TILE_DP * density * Math.pow(2, zoom);
    }
}
