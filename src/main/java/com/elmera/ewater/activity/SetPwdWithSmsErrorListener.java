/*
 * Logs a failed reset-password request for ACT_SetPwdOfGetCash and shows a network-error toast,
 * leaving the screen open.
 */
package com.elmera.ewater.activity;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elmera.ewater.utils.ToastUtil;
import com.elmera.ewater.utils.YLog;

class SetPwdWithSmsErrorListener implements Response.ErrorListener {

    private final ACT_SetPwdOfGetCash activity;

    SetPwdWithSmsErrorListener(ACT_SetPwdOfGetCash activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        YLog.e(activity, error);
        ToastUtil.showToast("网络出错", Toast.LENGTH_SHORT);
    }
}
