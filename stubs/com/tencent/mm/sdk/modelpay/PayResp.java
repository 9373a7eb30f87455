// Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelpay.PayResp (WeChat open SDK, billing): the answer to a
// PayReq, for the prepay id it names.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {
    public String prepayId;

    @Override
    public int getType() {
        return 5;
    }
}
