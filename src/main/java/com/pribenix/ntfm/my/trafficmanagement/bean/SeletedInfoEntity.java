/*
 * Carries the package the user picked in ChooseFlowPackageActivity to PayActivity. It implements
 * Serializable so it can travel as an Intent extra. The id and fee arrive as text built from
 * GVItemFlow's long and double, and groupName and packName both receive the package name.
 */
package com.pribenix.ntfm.my.trafficmanagement.bean;

import java.io.Serializable;

public class SeletedInfoEntity implements Serializable {


    private int packType;
    private String packId;
    private String packFee;
    /**
     * Not set by ChooseFlowPackageActivity, so expandName and describe are null when the entity
     * comes from that screen.
     */
    private String expandName;
    private String describe;
    private String groupName;
    private String packDesc;

    public String getPackDesc() {
        return packDesc;
    }

    public void setPackDesc(String packDesc) {
        this.packDesc = packDesc;
    }

    private String packName;

    public int getPackType()     {
        return packType;
    }

    public void setPackType(int packType) {
        this.packType = packType;
    }

    public String getPackId() {
        return packId;
    }

    public void setPackId(String packId) {
        this.packId = packId;
    }

    public String getPackFee() {
        return packFee;
    }

    public void setPackFee(String packFee) {
        this.packFee = packFee;
    }

    public String getExpandName() {
        return expandName;
    }

    public void setExpandName(String expandName) {
        this.expandName = expandName;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getPackName() {
        return packName;
    }

    public void setPackName(String packName) {
        this.packName = packName;
    }
}
