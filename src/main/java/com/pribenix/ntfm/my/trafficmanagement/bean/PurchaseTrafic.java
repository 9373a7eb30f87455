package com.pribenix.ntfm.my.trafficmanagement.bean;

import java.util.List;

/**
 * One card of getPackListForApp: a title and the packages under it.
 */
public class PurchaseTrafic {

    private String title;
    private List<GVItemFlow> content;

    public String getTitle() {
        return title;
    }

    public List<GVItemFlow> getContent() {
        return content;
    }
}
