/*
 * Submits an order by passing the caller's untyped HashMap to BaseModel's sendPostJSONRequest; the
 * callback receives the reply as a String.
 */
package com.pribenix.ntfm.my.trafficmanagement.model;

import android.content.Context;

import com.pribenix.ntfm.luyou.httputils.HttpRequestCallback;
import com.pribenix.ntfm.luyou.moudle.basemodule.BaseModel;

import java.util.HashMap;

public class GetOrderModel extends BaseModel {


    public void getOrder(Context context, String url, HashMap params, HttpRequestCallback<String> callBack ){

        sendPostJSONRequest(context, url  ,  params,  callBack );

    }

}
