package com.pribenix.ntfm.weixinpayutils;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信支付：注册应用，按订单回复发起支付。支付结果由 wxapi.WXPayEntryActivity 接收。
 */
public class WeixinPayUtils {

    /**
     * The same app id WXPayEntryActivity registers with.
     */
    public static final String APP_ID = "WX_APP_ID_PLACEHOLDER";

    public static IWXAPI registerToapp(Context context) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, null);
        api.registerApp(APP_ID);
        return api;
    }

    /**
     * Builds the pay request from the order reply's WeChat fields and sends it. A reply missing a
     * field sends nothing.
     */
    public static void payReq(IWXAPI api, JSONObject json) {
        try {
            PayReq req = new PayReq();
            req.appId = json.getString("appid");
            req.partnerId = json.getString("partnerid");
            req.prepayId = json.getString("prepayid");
            req.packageValue = json.getString("package");
            req.nonceStr = json.getString("noncestr");
            req.timeStamp = json.getString("timestamp");
            req.sign = json.getString("sign");
            api.sendReq(req);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
