// Stand-in for the old WeChat SDK (com.tencent.mm.sdk): WeChat's answer to a request,
// handed to IWXAPIEventHandler.onResp by IWXAPI.handleIntent.
package com.tencent.mm.sdk.modelbase;

public class BaseResp {
    /** 0 done (paid), -2 cancelled by the user. */
    public int errCode;
}
