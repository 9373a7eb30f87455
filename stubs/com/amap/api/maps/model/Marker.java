// Stand-in for AMap's com.amap.api.maps.model.Marker (AMap 3D map SDK): a marker on the map, keeping its options,
// its icon and the object the app stores on it.
package com.amap.api.maps.model;

public final class Marker {
    private final MarkerOptions options;
    private BitmapDescriptor icon;
    private Object object;

    public Marker(MarkerOptions options) {
        this.options = options;
        this.icon = options.getIcon();
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public Object getObject() {
        return object;
    }
}
