// Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.WXAPIFactory (WeChat open SDK, billing). There is no
// WeChat here: the api's sendReq answers a payment as not paid (errCode -2, the user cancelled), handing the pay
// answer to the app's <package>.wxapi.WXPayEntryActivity in an Intent as WeChat would; handleIntent reads it back.
// Test hook: only test code may set nextErrCode (e.g. 0 for paid) before the payment; it is used for the next
// answer only and then goes back to -2. Nothing in the app sets it.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public final class WXAPIFactory {
    /** For tests only: the errCode of the next pay answer (0 paid, -1 failed, -2 cancelled); back to -2 after it. */
    public static int nextErrCode = -2;

    private static final String TAG = "WXAPI(stand-in)";
    private static final String EXTRA_TYPE = "stand_in_wx_resp_type";
    private static final String EXTRA_ERR_CODE = "stand_in_wx_resp_err_code";

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new Api(context.getApplicationContext(), appId);
    }

    private static final class Api implements IWXAPI {
        private final Context context;
        private String appId;

        Api(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (!(req instanceof PayReq)) {
                return false;
            }
            PayReq pay = (PayReq) req;
            int errCode = nextErrCode;
            nextErrCode = -2;
            Log.i(TAG, "pay request " + pay.prepayId + " for app " + appId + " answered errCode " + errCode);
            Intent intent = new Intent();
            intent.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXPayEntryActivity");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(EXTRA_TYPE, pay.getType());
            intent.putExtra(EXTRA_ERR_CODE, errCode);
            context.startActivity(intent);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || intent.getIntExtra(EXTRA_TYPE, 0) != 5) {
                return false;
            }
            PayResp resp = new PayResp();
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, -1);
            handler.onResp(resp);
            return true;
        }
    }
}
