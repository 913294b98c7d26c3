/*
 * Routes clicks by view id, both from the order screen's own controls and from each row's cancel
 * button.
 */
package com.elmera.ewater.activity;

import android.view.View;

import com.elmera.ewater.R;
import com.elmera.ewater.base.YiActivity.ANIM_TYPE;

/**
 * 订单页的点击：返回、右上角刷新、行内取消订单(tag为订单的位置)
 */
class OrderClickListener implements View.OnClickListener {

    private final ACT_OrderList activity;

    OrderClickListener(ACT_OrderList activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.purchase_back:
                activity.finish(ANIM_TYPE.RIGHT_OUT);
                break;
            case R.id.purchase_right_button:
                activity.onRefresh();
                break;
            case R.id.tv_order_cancel:
                // The view's tag must be an Integer row position; OrderListAdapter.getView sets it
                // on each cancel button.
                activity.cancelOrder((Integer) v.getTag());
                break;
            default:
                break;
        }
    }
}
