// Stand-in for AMap's com.amap.api.maps.model.MyTrafficStyle (AMap 3D map SDK): the colours of the traffic layer.
// The stand-in map has no traffic data, so the colours are only kept.
package com.amap.api.maps.model;

public class MyTrafficStyle {
    private int seriousCongestedColor;
    private int congestedColor;
    private int slowColor;
    private int smoothColor;

    public void setSeriousCongestedColor(int color) {
        seriousCongestedColor = color;
    }

    public void setCongestedColor(int color) {
        congestedColor = color;
    }

    public void setSlowColor(int color) {
        slowColor = color;
    }

    public void setSmoothColor(int color) {
        smoothColor = color;
    }
}
