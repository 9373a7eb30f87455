/*
 * Holds a response whose data is a list of start-reminder records, each carrying content, time,
 * latitude and longitude as strings, plus a record id and user id.
 */
package com.pribenix.ntfm.my.model;

import com.pribenix.ntfm.base.model.BaseModel;

import java.util.List;

public class MyVehicleStartRemindModel extends BaseModel {
    public List<MyVehicleStartRemindModel_Data> data;

    public class MyVehicleStartRemindModel_Data{
        public String startContent;
        public String startTime;
        public String lat;
        public String lng;
        public String id;
        public String userId;
    }
}
