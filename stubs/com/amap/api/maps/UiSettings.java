// Stand-in for AMap's com.amap.api.maps.UiSettings (AMap 3D map SDK): the map's own controls. The stand-in map
// draws no controls; the setting is kept.
package com.amap.api.maps;

public final class UiSettings {
    private boolean zoomControlsEnabled = true;

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }
}
