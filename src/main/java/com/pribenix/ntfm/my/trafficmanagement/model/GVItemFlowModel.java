/*
 * Fetches the flow package list with a GET to the caller's URL; BaseModel's sendGetRequest hands
 * the result to a callback typed as a list of GVItemFlow.
 */
package com.pribenix.ntfm.my.trafficmanagement.model;

import android.content.Context;

import com.pribenix.ntfm.luyou.httputils.HttpRequestCallback;
import com.pribenix.ntfm.luyou.moudle.basemodule.BaseModel;
import com.pribenix.ntfm.my.trafficmanagement.bean.GVItemFlow;

import java.util.List;

public class GVItemFlowModel extends BaseModel {

    public void getGvItem(Context context, String url , HttpRequestCallback<List<GVItemFlow>> callBack ){

        sendGetRequest(context, url  ,  callBack );

    }


}
