/*
 * Fetches an order from the server and starts WeChat Pay with it. initPara must be called first to
 * build the request parameters, which include the user id taken from UserPreferences. getOrder
 * then posts those parameters to the given url through GetOrderModel. It parses the response body
 * as JSON and passes it to WeixinPay, which registers with the activity and sends the pay request.
 */
package com.pribenix.ntfm.my.trafficmanagement.viewmodel;

import com.pribenix.ntfm.appsdk.customview.CountDownProgressDialog;
import com.pribenix.ntfm.common.util.UserPreferences;
import com.pribenix.ntfm.luyou.httputils.HttpException;
import com.pribenix.ntfm.luyou.httputils.HttpRequestCallback;
import com.pribenix.ntfm.my.trafficmanagement.model.GetOrderModel;
import com.pribenix.ntfm.my.trafficmanagement.view.activity.PayActivity;
import com.pribenix.ntfm.weixinpayutils.WeixinPayUtils;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取订单信息 开启支付流程 ViewModel
 */
public class PayActivityVM {
    private PayActivity mActivity;
    /**
     * Null until initPara runs, and replaced by every later initPara call.
     */
    private HashMap<Object, Object> para;

    public PayActivityVM(PayActivity activity) {
        mActivity = activity;
    }
    public void WeixinPay(JSONObject json){
        // Registers against the activity each time a payment starts, then submits the order JSON
        // as the pay request.
        WeixinPayUtils.payReq(WeixinPayUtils.registerToapp(mActivity), json);
    }

    /**
     * 获取服务器上的订单信息 获取成功则开启微信支付功能
     */
    public void getOrder(String url) {
        GetOrderModel getOrderModel = new GetOrderModel();
        // Without a prior initPara call, getOrder returns without sending a request.
        if(para != null) {
            getOrderModel.getOrder(mActivity, url, para, new HttpRequestCallback<String>() {
                private CountDownProgressDialog mProgressDialog;
                @Override
                public void onStart() {
                    // Posted to the activity's UI thread, so the dialog is created there whichever
                    // thread runs the callback.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mProgressDialog = CountDownProgressDialog.show(mActivity);
                        }
                    });

                }

                @Override
                public void onFinish() {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mProgressDialog.dismiss();
                        }
                    });

                }

                @Override
                public void onResponse(String body) throws IOException {
                    try {
                        // A body that is not a JSON object throws JSONException, which is only
                        // logged, and no payment starts.
                        JSONObject jsonObject = new JSONObject(body);
                        WeixinPay(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call call, HttpException e) {
                    mProgressDialog.dismiss();
                }
            });
        }
    }

    public void initPara(String deviceId, String iccid, String subId, String validityWay, String imei, String money, String packType){
        // A new map on each call, so parameters from an earlier order do not carry over.
        para = new HashMap<>();
        para.put("deviceId", deviceId);
        // The user id is read when initPara runs, not when getOrder sends the request.
        para.put("userId", UserPreferences.getInstance(mActivity).getKeyIdentifier());
        para.put("iccid", iccid);
        // packType is sent under the key "type".
        para.put("type", packType);
        para.put("subId", subId);
        para.put("validityWay",validityWay);
        para.put("money",money);
        para.put("imei",imei);
    }
}
