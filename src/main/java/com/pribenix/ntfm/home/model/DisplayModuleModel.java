/*
 * Plain holder of a reply's code and its data entries, each of which carries a single constValue
 * string.
 */
package com.pribenix.ntfm.home.model;

import java.util.List;

/**
 * getAppCode 返回的功能模块
 */
public class DisplayModuleModel {
    public String code;
    public List<DisplayModuleModel_Data> data;

    public class DisplayModuleModel_Data {
        public String constValue;
    }
}
