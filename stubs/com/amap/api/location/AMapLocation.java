// Stand-in for AMap's com.amap.api.location.AMapLocation (AMap location SDK): an android.location.Location with an
// error code (0 = a good location) and error text, and the address parts the phone's Geocoder gave (empty when
// it gave none).
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    private int errorCode;
    private String errorInfo = "";
    private String address = "";
    private String city = "";
    private String district = "";
    private String street = "";

    /** A good location, copied from the phone's. */
    public AMapLocation(Location location) {
        super(location);
    }

    /** A failed location: no position, only the error. */
    AMapLocation(String provider, int errorCode, String errorInfo) {
        super(provider);
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getStreet() {
        return street;
    }

    void setAddressParts(String address, String city, String district, String street) {
        this.address = address == null ? "" : address;
        this.city = city == null ? "" : city;
        this.district = district == null ? "" : district;
        this.street = street == null ? "" : street;
    }
}
