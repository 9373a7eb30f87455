/*
 * Holds one latitude/longitude pair as a plain bean; both values are 0.0 until their setters run.
 */
package com.pribenix.ntfm.main.bean;

/**
 * 轨迹点 (trackDetail 的 data 数组元素)
 */
public class Point {
    private double lat;
    private double lng;

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }
}
