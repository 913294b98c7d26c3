/*
 * Stores a downloaded bitmap under the url it was requested with and then redraws the order list.
 * That url must match the one OrderListAdapter builds for its lookup, or the stored bitmap is
 * never found.
 */
package com.elmera.ewater.activity;

import android.graphics.Bitmap;

import com.android.volley.Response;

/**
 * 商品图片到达后存入imageHelper并刷新列表
 */
class PictureResponseListener implements Response.Listener<Bitmap> {

    private final ACT_OrderList activity;
    private final String url;

    PictureResponseListener(ACT_OrderList activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void onResponse(Bitmap bitmap) {
        activity.imageHelper.putBitmap(url, bitmap);
        activity.orderAdapter.notifyDataSetChanged();
    }
}
