/*
 * Read-only pair of a type and an sn string; the class offers getters but gives code no way to set
 * either value.
 */
package com.pribenix.ntfm.home.pictureshare.model;

/**
 * 记录仪文件目录
 */
public class PictureDirItemModel {
    private String type;
    private String sn;

    public String getType() {
        return type;
    }

    public String getSn() {
        return sn;
    }
}
