// Stand-in for AMap's com.amap.api.maps.model.MyTrafficStyle (AMap 3D map SDK): the colours of the traffic layer.
// The stand-in map has no traffic data, so the colours do nothing.
package com.amap.api.maps.model;

public class MyTrafficStyle {

    public void setSeriousCongestedColor(int color) {
    }

    public void setCongestedColor(int color) {
    }

    public void setSlowColor(int color) {
    }

    public void setSmoothColor(int color) {
    }
}
