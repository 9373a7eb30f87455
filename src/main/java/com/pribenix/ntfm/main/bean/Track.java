/*
 * Plain data holder for one trip. Every getter returns exactly what the last setter stored, with
 * no checks or conversions. Implementing Serializable lets a whole Track travel in an Intent extra
 * or a Bundle. Every field is a String, a Date or an int, all of which serialize without extra
 * code.
 */
package com.pribenix.ntfm.main.bean;

import java.io.Serializable;
import java.util.Date;

/**
 * 行车轨迹 (travelSearch 的 details 数组元素); color、describe、title 由 TrackAdapter 按得分填写
 */
public class Track implements Serializable {
    private String id;
    /**
     * A Date object rather than a formatted string, and null until set, so code that formats it
     * must handle null.
     */
    private Date startTime;
    private int score;
    private String startPoi;
    private String endPoi;
    /**
     * Kept as the text that was set, and no arithmetic happens here. Any parsing into a number is
     * left to the code that reads it.
     */
    private String totalMile;
    /**
     * These three counters are ints that default to 0, so a count that was never set reads as zero
     * rather than as missing.
     */
    private int acNum;
    private int brNum;
    private int swNum;
    private String shareKey;
    /**
     * This and the two fields below are 0 or null until the adapter fills them in from the score.
     */
    private int color;
    private String describe;
    private String title;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getStartPoi() {
        return startPoi;
    }

    public void setStartPoi(String startPoi) {
        this.startPoi = startPoi;
    }

    public String getEndPoi() {
        return endPoi;
    }

    public void setEndPoi(String endPoi) {
        this.endPoi = endPoi;
    }

    public String getTotalMile() {
        return totalMile;
    }

    public void setTotalMile(String totalMile) {
        this.totalMile = totalMile;
    }

    public int getAcNum() {
        return acNum;
    }

    public void setAcNum(int acNum) {
        this.acNum = acNum;
    }

    public int getBrNum() {
        return brNum;
    }

    public void setBrNum(int brNum) {
        this.brNum = brNum;
    }

    public int getSwNum() {
        return swNum;
    }

    public void setSwNum(int swNum) {
        this.swNum = swNum;
    }

    public String getShareKey() {
        return shareKey;
    }

    public void setShareKey(String shareKey) {
        this.shareKey = shareKey;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
