// Stand-in for the Weibo share SDK (com.sina.weibo.sdk): the app key, redirect URL and scope of a web share.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {
    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}
