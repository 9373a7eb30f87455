/*
 * Stores device id, ICCID, IMEI, device type and a query time as strings in a preferences file
 * named device_data, through one lazily created shared instance. Each getter returns null until
 * its key is written. AccountUtil treats the device as bound only when id, ICCID and IMEI are all
 * non-empty.
 */
package com.pribenix.ntfm.common.util;

import android.content.Context;

import com.pribenix.ntfm.application.TWAppHelper;

public class DevicePreferences  extends BasePreferences {

    private static DevicePreferences sPreferences;
    private static String KEY_DEVICEID = "deviceId";
    private static String KEY_ICCID = "iccid";
    private static String KEY_IMEI = "imei";
    private static String KEY_DEVICE_TYPE = "device_type";
    private static final String KEY_DEVICE_INFO_QUERY_TIME = "query_time";

    public DevicePreferences(Context context, String fileName) {
        super(context, fileName);
    }

    /**
     * The first call builds the instance from the context that TWAppHelper resolves. Later calls
     * ignore the passed context and return that same instance.
     */
    public static DevicePreferences getInstance(Context context) {
        if (sPreferences == null) {
            sPreferences = new DevicePreferences(TWAppHelper.getInstance().getAppInstance(context), "device_data");
        }
        return sPreferences;
    }

    public String getKeyDeviceId() {
        return getAccessHelper().getString(KEY_DEVICEID, null);
    }

    public void setKeyDeviceId(String deviceId) {
        getAccessHelper().putString(KEY_DEVICEID, deviceId);
    }

    public String getKeyIccid() {
        return getAccessHelper().getString(KEY_ICCID, null);
    }

    public void setKeyIccid(String iccid) {
        getAccessHelper().putString(KEY_ICCID, iccid);
    }

    public String getKeyImei() {
        return getAccessHelper().getString(KEY_IMEI, null);
    }

    public void setKeyImei(String imei) {
        getAccessHelper().putString(KEY_IMEI, imei);
    }

    /**
     * The query time is kept as an opaque string; no format is imposed here.
     */
    public void setKeyDeviceInfoQueryTime(String queryTime){
        getAccessHelper().putString(KEY_DEVICE_INFO_QUERY_TIME,queryTime);
    }

    public String getKeyDeviceInfoQueryTime(){
        return  getAccessHelper().getString(KEY_DEVICE_INFO_QUERY_TIME,null);
    }

    public String getKeyDeviceType() {
        return getAccessHelper().getString(KEY_DEVICE_TYPE, null);
    }

    public void setKeyDeviceType(String deviceType) {
        getAccessHelper().putString(KEY_DEVICE_TYPE, deviceType);
    }
}
