// Stand-in for AMap's com.amap.api.maps.CameraUpdateFactory (AMap 3D map SDK): camera changes by target, zoom,
// bearing and bounds (the bounds fit the view by Web Mercator sizes, 256 dp tiles).
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(final LatLng target, final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition c, int width, int height, float density) {
                return new CameraPosition(target, zoom, c.tilt, c.bearing);
            }
        };
    }

    public static CameraUpdate changeLatLng(final LatLng target) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition c, int width, int height, float density) {
                return new CameraPosition(target, c.zoom, c.tilt, c.bearing);
            }
        };
    }

    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition c, int width, int height, float density) {
                return new CameraPosition(c.target, zoom, c.tilt, c.bearing);
            }
        };
    }

    public static CameraUpdate zoomIn() {
        return zoomBy(1f);
    }

    public static CameraUpdate zoomOut() {
        return zoomBy(-1f);
    }

    private static CameraUpdate zoomBy(final float amount) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition c, int width, int height, float density) {
                return new CameraPosition(c.target, c.zoom + amount, c.tilt, c.bearing);
            }
        };
    }

    public static CameraUpdate changeBearing(final float bearing) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition c, int width, int height, float density) {
                return new CameraPosition(c.target, c.zoom, c.tilt, bearing);
            }
        };
    }

    /** Centres on the bounds and takes the largest zoom at which they fit inside the view less the padding. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition c, int width, int height, float density) {
                double x1 = MapProjection.worldX(bounds.southwest.longitude);
                double x2 = MapProjection.worldX(bounds.northeast.longitude);
                double y1 = MapProjection.worldY(bounds.northeast.latitude);
                double y2 = MapProjection.worldY(bounds.southwest.latitude);
                LatLng centre = new LatLng(MapProjection.latitudeOf((y1 + y2) / 2),
                        (bounds.southwest.longitude + bounds.northeast.longitude) / 2);
                float zoom = c.zoom;
                int w = width - 2 * padding;
                int h = height - 2 * padding;
                if (w > 0 && h > 0) {
                    // world fractions to pixels: fraction * 256dp * 2^zoom must stay within the view
                    double zx = x2 > x1 ? log2(w / ((x2 - x1) * MapProjection.TILE_DP * density)) : Double.MAX_VALUE;
                    double zy = y2 > y1 ? log2(h / ((y2 - y1) * MapProjection.TILE_DP * density)) : Double.MAX_VALUE;
                    double z = Math.min(zx, zy);
                    zoom = z == Double.MAX_VALUE ? AMap.MAX_ZOOM : (float) z;
                }
                return new CameraPosition(centre, zoom, c.tilt, c.bearing);
            }
        };
    }

    private static double log2(double v) {
        return Math.log(v) / Math.log(2);
    }
}
