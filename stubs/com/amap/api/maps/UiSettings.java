// Stand-in for AMap's com.amap.api.maps.UiSettings (AMap 3D map SDK): the map's own controls. The stand-in map
// draws no controls; the setting does nothing.
package com.amap.api.maps;

public final class UiSettings {
    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }
}
