// Stand-in for the Weibo share SDK (com.sina.weibo.sdk): the outcome of a share.
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
    /** 0 shared, 1 cancelled, 2 failed. */
    public int errCode;
}
