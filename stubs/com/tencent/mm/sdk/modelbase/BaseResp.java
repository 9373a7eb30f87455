// Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelbase.BaseResp (WeChat open SDK, billing): WeChat's answer,
// handed to the app's entry activity. errCode 0 = done, -1 = failed, -2 = cancelled by the user.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    public int errCode;

    /** The answer's kind, as its request's; 5 is a payment. */
    public abstract int getType();
}
