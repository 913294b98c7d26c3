/*
 * A Volley string request whose form parameters are token and payPassword. The constructor fills
 * the map, and getParams returns it when Volley builds the body for methods such as POST. The map
 * is package-visible so that SetPwdRequestWithSms can add fields to it.
 */
package com.elmera.ewater.activity;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * 设置支付密码的请求：token、payPassword
 */
class SetPwdRequest extends StringRequest {

    final Map<String, String> params = new HashMap<String, String>();

    SetPwdRequest(Context context, int method, String url, Response.Listener<String> listener,
            Response.ErrorListener errorListener, String token, String payPassword) {
        super(method, url, listener, errorListener);
        params.put("token", token);
        params.put("payPassword", payPassword);
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return params;
    }
}
