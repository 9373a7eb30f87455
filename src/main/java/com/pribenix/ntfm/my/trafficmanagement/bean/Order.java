/*
 * Data holder whose accessors only read or write their fields. State and amount are strings, so
 * checks compare text, for example "1".equals(getOrderState()). The three time fields are Dates
 * and stay null until set.
 */
package com.pribenix.ntfm.my.trafficmanagement.bean;

import java.io.Serializable;
import java.util.Date;

/**
 * One row of pageOrder. Serializable, so it can go to OrderDetailActivity as the "order" extra.
 * orderState "1" means paid.
 */
public class Order implements Serializable {

    private String orderNo;
    private String packName;
    private String orderState;
    /**
     * Kept as text as it was set; nothing here does arithmetic on it.
     */
    private String money;
    private Date createTime;
    private Date packBeginTime;
    private Date packEndTime;

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getPackName() {
        return packName;
    }

    public void setPackName(String packName) {
        this.packName = packName;
    }

    public String getOrderState() {
        return orderState;
    }

    public void setOrderState(String orderState) {
        this.orderState = orderState;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Date getPackBeginTime() {
        return packBeginTime;
    }

    public void setPackBeginTime(Date packBeginTime) {
        this.packBeginTime = packBeginTime;
    }

    public Date getPackEndTime() {
        return packEndTime;
    }

    public void setPackEndTime(Date packEndTime) {
        this.packEndTime = packEndTime;
    }
}
