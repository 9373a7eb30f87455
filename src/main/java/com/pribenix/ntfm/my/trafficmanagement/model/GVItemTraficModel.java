/*
 * Requests one device's traffic record by posting the device id as request parameter "deviceId"
 * through BaseModel's sendPostRequest; the callback is typed to receive a GVItemTrafic.
 */
package com.pribenix.ntfm.my.trafficmanagement.model;

import android.content.Context;

import com.pribenix.ntfm.luyou.httputils.HttpRequestCallback;
import com.pribenix.ntfm.luyou.httputils.RequestParams;
import com.pribenix.ntfm.luyou.moudle.basemodule.BaseModel;
import com.pribenix.ntfm.my.trafficmanagement.bean.GVItemTrafic;

public class GVItemTraficModel extends BaseModel{

    public void getGvItem(Context context, String url , String deviceId, HttpRequestCallback<GVItemTrafic> callBack ){


        RequestParams params = new RequestParams();
        params.put("deviceId", deviceId);

        sendPostRequest(context, url  ,  params,  callBack );


    }

}
