/*
 * Logs a failed order-list request and still sends message 173, so OrderHandler moves the screen
 * off its loading state with the orders it already has.
 */
package com.elmera.ewater.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elmera.ewater.utils.YLog;

class OrderListErrorListener implements Response.ErrorListener {

    private final ACT_OrderList activity;

    OrderListErrorListener(ACT_OrderList activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        YLog.e(activity, error);
        activity.handler.sendEmptyMessage(173);
    }
}
