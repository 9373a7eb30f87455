// Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelbase.BaseReq (WeChat open SDK, billing): a request sent
// to WeChat through IWXAPI.sendReq.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    /** The request's kind; 5 is a payment. */
    public abstract int getType();
}
