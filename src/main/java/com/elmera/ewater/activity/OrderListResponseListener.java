/*
 * Handles one order-list reply. A code other than HANDLE_SUCCESS only sends message 173 to
 * OrderHandler. On success, the page numbers are stored on the activity and the raw reply goes to
 * parseOrderList.
 */
package com.elmera.ewater.activity;

import com.android.volley.Response;
import com.elmera.ewater.bean.ResultPageBean;
import com.elmera.ewater.utils.Constants;
import com.elmera.ewater.utils.JsonUtil;

/**
 * 订单列表一页的应答：记下页码后解析；失败时订单不变，页面照样从加载页换出
 */
class OrderListResponseListener implements Response.Listener<String> {

    private final ACT_OrderList activity;

    OrderListResponseListener(ACT_OrderList activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(String response) {
        if (!"HANDLE_SUCCESS".equals(JsonUtil.getValue(response, Constants.resultCode))) {
            activity.handler.sendEmptyMessage(173);
            return;
        }
        ResultPageBean page = JsonUtil.getPageData(response);
        // With no page data, both figures fall back to 1, meaning a single page.
        activity.currentPage = page == null ? 1 : page.pageNum;
        activity.maxPage = page == null ? 1 : page.pages;
        activity.parseOrderList(response);
    }
}
