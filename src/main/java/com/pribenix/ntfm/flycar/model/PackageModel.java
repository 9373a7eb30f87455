/*
 * A server reply holding a status code, a message and one nested package record, with every
 * package field kept as a string. Both classes are Serializable; PackageData is a non-static inner
 * class, so each instance belongs to an enclosing PackageModel.
 */
package com.pribenix.ntfm.flycar.model;

import java.io.Serializable;

public class PackageModel implements Serializable {

    public String code;
    public String msg;
    public PackageData data;

    /**
     * Because this class is not static, serializing a PackageData also serializes the PackageModel
     * that encloses it.
     */
    public class PackageData implements Serializable{

        public String isBase;
        public String userId;
        public String packExpirys;
        public String packFlow;
        public String packName;
        public String packCycle;
        public String nickName;
        public String residualFlow;
        public String callbackTele;
        public String updateTime;
        public String expiryDate;
    }
}
