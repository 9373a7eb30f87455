/*
 * Plain holder of a file's name, sn, time and path. name, time and filePath can be set, but sn has
 * only a getter, so code can read it and this class gives no way to set it.
 */
package com.pribenix.ntfm.home.pictureshare.model;

/**
 * 记录仪或本地的文件
 */
public class PictureFileItemModel {
    private String name;
    private String sn;
    private String time;
    private String filePath;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSn() {
        return sn;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
