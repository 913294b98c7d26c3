/*
 * Reports a failed cancel-order request with a network-error toast and leaves the order list as it
 * was.
 */
package com.elmera.ewater.activity;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elmera.ewater.utils.ToastUtil;

class CancelOrderErrorListener implements Response.ErrorListener {

    CancelOrderErrorListener(ACT_OrderList activity) {
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        ToastUtil.showToast("网络错误", Toast.LENGTH_SHORT);
    }
}
