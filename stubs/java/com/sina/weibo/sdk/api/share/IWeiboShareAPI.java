// Stand-in for the Weibo share SDK (com.sina.weibo.sdk): the app's handle on Weibo. See WeiboShareSDK.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;

public interface IWeiboShareAPI {
    boolean registerApp();

    boolean isWeiboAppInstalled();

    /** listener: the auth listener of the real SDK; the stand-in takes any value (the app passes null). */
    boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request, AuthInfo authInfo,
            String token, Object listener);

    boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler);
}
