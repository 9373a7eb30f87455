/*
 * Fetches traffic purchase info with a GET; the callback is a raw HttpRequestCallback, so no
 * result type is declared for it.
 */
package com.pribenix.ntfm.my.trafficmanagement.model;

import android.content.Context;

import com.pribenix.ntfm.luyou.httputils.HttpRequestCallback;
import com.pribenix.ntfm.luyou.moudle.basemodule.BaseModel;

public class PurchaseTraficModle extends BaseModel {


    public void getTraficInfo(Context context, String url , HttpRequestCallback callBack ){

        sendGetRequest(context, url, callBack );

    }

}
