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

    public void setTitle(String title) {
        this.title = title;
    }

    public List<GVItemFlow> getContent() {
        return content;
    }

    public void setContent(List<GVItemFlow> content) {
        this.content = content;
    }
}
