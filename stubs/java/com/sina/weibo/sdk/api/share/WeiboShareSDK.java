// Stand-in for the Weibo share SDK (com.sina.weibo.sdk), a share service that can't be had here.
// No network: sendRequest takes the share as done and reports it the way Weibo does, by starting
// the app's own <package>.wbapi.WBEntryActivity, whose intent goes to handleWeiboResponse.
// isWeiboAppInstalled tells whether the package com.sina.weibo is installed on the device.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.sina.weibo.sdk.auth.AuthInfo;

public class WeiboShareSDK {

    private static final String EXTRA_ERR_CODE = "weibo_stand_in_err_code";

    public static IWeiboShareAPI createWeiboAPI(final Context context, String appKey) {
        return new IWeiboShareAPI() {
            @Override
            public boolean registerApp() {
                return true;
            }

            @Override
            public boolean isWeiboAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo("com.sina.weibo", 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request,
                    AuthInfo authInfo, String token, Object listener) {
                Intent intent = new Intent();
                intent.setClassName(activity, activity.getPackageName() + ".wbapi.WBEntryActivity");
                intent.putExtra(EXTRA_ERR_CODE, 0);
                activity.startActivity(intent);
                return true;
            }

            @Override
            public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
                if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
                    return false;
                }
                BaseResponse response = new BaseResponse();
                response.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 2);
                handler.onResponse(response);
                return true;
            }
        };
    }
}
