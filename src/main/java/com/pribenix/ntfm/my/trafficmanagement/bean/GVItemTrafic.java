/*
 * Holds one device's traffic record, which GVItemTraficModel delivers after it posts a device id.
 * Most text fields start as empty strings, so their getters return "" rather than null until they
 * are set. isBase, callbackTele and the public packCycle and packExpirys start as null.
 * getExpiryDate reformats the stored date on every call and does not change the field.
 */
package com.pribenix.ntfm.my.trafficmanagement.bean;

import com.pribenix.ntfm.appsdk.common.util.StringUtils;
import com.pribenix.ntfm.appsdk.common.util.TimeUtils;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Date;

public class GVItemTrafic implements Serializable{

    private String packName = "";
    private String residualFlow  = "";
    private String nickName  = "";
    private String expiryDate  = "";
    private String userId  = "";
    private String isBase;
    /**
     * Public and without accessors, so callers read and write packCycle and packExpirys directly.
     */
    public String packCycle;
    public String packExpirys;
    private String callbackTele;
    private String queryTime = "";

    public String getIsBase() {
        return isBase;
    }

    public void setIsBase(String isBase) {
        this.isBase = isBase;
    }

    public String getQueryTime() {
        return queryTime;
    }

    public void setQueryTime(String queryTime) {
        this.queryTime = queryTime;
    }

    public String getCallbackTele() {
        return callbackTele;
    }

    public void setCallbackTele(String callbackTele) {
        this.callbackTele = callbackTele;
    }

    /**
     * Starts at -1 rather than 0, so a value never set through setPackFlow reads back as -1.
     */
    private float packFlow = -1;

    public String getPackName() {
        return packName;
    }

    public void setPackName(String packName) {
        this.packName = packName;
    }

    /**
     * Returns the field as stored; because it declares the checked ParseException, each caller
     * must catch or declare it.
     */
    public String getResidualFlow()
            throws ParseException
    {
        return residualFlow;
    }

    public void setResidualFlow(String residualFlow) {
        this.residualFlow = residualFlow;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    /**
     * Returns expiryDate converted from TimeUtils.DEFAULT_DATE_FORMAT to TimeUtils.DATE_FORMAT_DATE,
     * leaving the field as it came. Empty text, or text in another format, is returned untouched.
     */
    public String getExpiryDate() {

                    if(!StringUtils.isEmpty(expiryDate)){
                        Date date = null;
                        try {
                            // A ParseException is printed, not rethrown, which leaves date null so
                            // the null check below skips reformatting.
                            date = TimeUtils.stringToDate(expiryDate,TimeUtils.DEFAULT_DATE_FORMAT);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        if (date != null) {
                            return TimeUtils.DataToString(TimeUtils.DATE_FORMAT_DATE,date);
                        }
                    }

        return expiryDate;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public float getPackFlow() {
        return packFlow;
    }

    public void setPackFlow(float packFlow) {
        this.packFlow = packFlow;
    }
}
