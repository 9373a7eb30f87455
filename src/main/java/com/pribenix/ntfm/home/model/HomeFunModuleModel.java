/*
 * Plain data for one grid cell: HomeFunModuleAdapter shows resId as the icon and text as the
 * label.
 */
package com.pribenix.ntfm.home.model;

/**
 * 首页功能模块
 */
public class HomeFunModuleModel {
    public int indexId;
    public String text;
    public int resId;
    public String key;
}
