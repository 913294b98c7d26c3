/*
 * Runs on the main looper, so network callbacks can hand the order screen's UI update over to it
 * by sending message 173. It chooses the page through checkHasOrders and initViews, then refreshes
 * the adapter.
 */
package com.elmera.ewater.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 订单数据到达(173)后按有无订单换成列表页或空页面
 */
class OrderHandler extends Handler {

    private final ACT_OrderList activity;

    OrderHandler(ACT_OrderList activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Messages with any other what value are ignored.
        if (msg.what == 173) {
            activity.checkHasOrders();
            activity.initViews();
            activity.orderAdapter.notifyDataSetChanged();
        }
    }
}
