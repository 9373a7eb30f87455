package com.pribenix.ntfm.luyou.httputils;

import okhttp3.FormBody;

/**
 * 请求参数
 */
public class RequestParams {
    /**
     * Pairs accumulate in this one builder for the whole life of the object, and put calls made
     * after toParams still go into it.
     */
    private FormBody.Builder builder;
    public RequestParams() {
        builder = new FormBody.Builder();
    }

    /**
     *
     * 添加参数
     * @param key String        参数名
     * @param value String      参数值
     */
    public void put(String key, String value) {
        // Pairs are sent in the order they were added, and a repeated key is appended again rather
        // than replacing the earlier value.
        builder.add(key, value);
    }

    /**
     * 获得FormBody对象
     * @return FormBody         封装参数对象
     */
    public FormBody toParams() {
        return builder.build();
    }
}
