/*
 * Checks the cancel reply's result code. HANDLE_SUCCESS shows a confirmation toast and reloads the
 * list. Any other code, a missing one included, only shows a failure toast.
 */
package com.elmera.ewater.activity;

import android.widget.Toast;

import com.android.volley.Response;
import com.elmera.ewater.utils.Constants;
import com.elmera.ewater.utils.JsonUtil;
import com.elmera.ewater.utils.ToastUtil;

/**
 * 取消订单的应答，成功后从第1页重新加载(同ACT_FreeInstallEquipment)
 */
class CancelOrderResponseListener implements Response.Listener<String> {

    private final ACT_OrderList activity;

    CancelOrderResponseListener(ACT_OrderList activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(String response) {
        if ("HANDLE_SUCCESS".equals(JsonUtil.getValue(response, Constants.resultCode))) {
            ToastUtil.showToast("已取消该订单", Toast.LENGTH_SHORT);
            // This is the same reload path that the top-right refresh button takes in
            // OrderClickListener.
            activity.onRefresh();
        } else {
            ToastUtil.showToast("取消订单失败", Toast.LENGTH_SHORT);
        }
    }
}
