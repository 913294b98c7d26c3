/*
 * Draws each order in ACT_OrderList's orders list. For each row it joins the item names, adds one
 * tag view for each item with a non-empty goods type, and looks up the first item's picture in the
 * activity's imageHelper. With no items, the image is set to null so a recycled row does not keep
 * another order's picture. Pictures are fetched elsewhere; PictureResponseListener stores each
 * bitmap in imageHelper and calls notifyDataSetChanged, which redraws these rows with the cached
 * image.
 */
package com.elmera.ewater.activity;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmera.ewater.R;
import com.elmera.ewater.bean.OrderBean;
import com.elmera.ewater.bean.OrderItemBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单行：编号、状态、首个商品的图片、商品名称与类型标签、件数、金额；等待付款的订单可取消
 */
class OrderListAdapter extends BaseAdapter {

    private final ACT_OrderList activity;

    OrderListAdapter(ACT_OrderList activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return activity.orders == null ? 0 : activity.orders.size();
    }

    @Override
    public Object getItem(int position) {
        return activity.orders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView != null ? convertView : View.inflate(activity, R.layout.item_order_list, null);
        OrderBean order = activity.orders.get(position);
        // A null item list is treated as empty, which gives no names, no tags and no picture.
        List<OrderItemBean> items = order.orderItems == null ? new ArrayList<OrderItemBean>() : order.orderItems;
        ((TextView) v.findViewById(R.id.tv_order_code)).setText("订单编号:" + order.orderCode);
        ((TextView) v.findViewById(R.id.tv_order_status)).setText(activity.statusText(order.orderStatus));
        ((TextView) v.findViewById(R.id.tv_order_count)).setText("共" + activity.countItems(items) + "件");
        ((TextView) v.findViewById(R.id.tv_order_amount)).setText("￥" + order.amountPay);

        StringBuilder names = new StringBuilder();
        LinearLayout tags = (LinearLayout) v.findViewById(R.id.ll_order_tags);
        // Cleared first because a recycled row still holds the previous order's tag views.
        tags.removeAllViews();
        for (OrderItemBean item : items) {
            // A separator goes before every name except the first; for example, items A, B and C
            // give A、B、C.
            names.append(names.length() == 0 ? "" : "、").append(item.goodsName);
            if (!TextUtils.isEmpty(item.goodsType)) {
                tags.addView(activity.createTagView(item.goodsType));
            }
        }
        ((TextView) v.findViewById(R.id.tv_order_goods)).setText(names);
        // 与parseOrderList请求图片时的url相同
        ((ImageView) v.findViewById(R.id.iv_order_picture)).setImageBitmap(items.isEmpty() ? null
                : activity.imageHelper.getBitmap("http://" + items.get(0).pictureUrl));

        TextView cancel = (TextView) v.findViewById(R.id.tv_order_cancel);
        // The cancel button shows only while orderStatus is 0; every other status hides it with
        // GONE, so it takes no space.
        cancel.setVisibility(order.orderStatus == 0 ? View.VISIBLE : View.GONE);
        // The listener reads this tag when clicked, so resetting it on every bind keeps a recycled
        // row pointing at its current order.
        cancel.setTag(position);
        cancel.setOnClickListener(new OrderClickListener(activity));
        return v;
    }
}
