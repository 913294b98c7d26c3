/*
 * Adds smsCode to the parent's parameter map after the parent constructor has put token and
 * payPassword, so getParams sends all three.
 */
package com.elmera.ewater.activity;

import android.content.Context;

import com.android.volley.Response;

/**
 * 设置支付密码的请求，带短信验证码：token、payPassword、smsCode
 */
class SetPwdRequestWithSms extends SetPwdRequest {

    SetPwdRequestWithSms(Context context, int method, String url, Response.Listener<String> listener,
            Response.ErrorListener errorListener, String token, String payPassword, String smsCode) {
        super(context, method, url, listener, errorListener, token, payPassword);
        params.put("smsCode", smsCode);
    }
}
