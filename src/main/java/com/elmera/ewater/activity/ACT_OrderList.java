/*
 * Shows the user's orders as a paged list with product pictures, or shows an empty layout when
 * there are none. init only shows a waiting layout, and each onResume rebuilds the helpers in
 * initData and requests page 1. parseOrderList stores the raw JSON in mCache and starts a picture
 * request for every order item. It then replaces or appends orders depending on currentPage and
 * signals OrderHandler. initViews picks its layout from hasOrders, so checkHasOrders must run
 * first and initData must have created orderAdapter.
 */
package com.elmera.ewater.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.elmera.ewater.R;
import com.elmera.ewater.base.YiActivity;
import com.elmera.ewater.bean.OrderBean;
import com.elmera.ewater.bean.OrderItemBean;
import com.elmera.ewater.image.ImageHelper;
import com.elmera.ewater.utils.YLog;
import com.elmera.ewater.utils.DisplayUtils;
import com.elmera.ewater.utils.JsonUtil;
import com.elmera.ewater.utils.ToastUtil;
import com.elmera.ewater.utils.SpUtil;
import com.elmera.ewater.widget.swipemenulistview.PullToRefreshSwipeMenuListView;
import com.elmera.ewater.widget.swipemenulistview.RefreshTime;
import com.g.a.ak;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zhy.android.percent.support.PercentRelativeLayout;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 订单的全部记录
 */
public class ACT_OrderList extends YiActivity implements PullToRefreshSwipeMenuListView.IXListViewListener {
    private TextView titleText;
    private ImageView backButton;
    private PullToRefreshSwipeMenuListView listView;
    private ImageView rightButton;
    OrderListAdapter orderAdapter;
    List<OrderBean> orders;
    Map<String, String> pictureCache;
    Map<String, String> urlCache;
    Map<String, String> loadedUrls;
    String lastMessage;
    private ak picLoader;
    ImageHelper imageHelper;
    OrderHandler handler;
    private IWXAPI wxApi;
    /**
     * Upper bound for load-more, compared with currentPage; it is not assigned in this class.
     */
    long maxPage;
    /**
     * -1 means no page is known yet; updateLoadState keeps load-more off while it holds -1.
     */
    int currentPage = -1;
    private final int pageSize = 15;
    private View.OnClickListener clickListener = new OrderClickListener(this);
    private boolean hasOrders = false;

    /**
     * 订单当中对应的产品件数
     */
    int countItems(List<OrderItemBean> items) {
        // Sums the quantity of every item, so items with quantities 2 and 3 give 5; an empty list
        // gives 0.
        int num = 0;
        for (int i = 0; i < items.size(); i++) {
            num += items.get(i).quantity;
        }
        return num;
    }

    /**
     * Compares the double value directly, so 0 gives "awaiting payment", any value from 1 to 4
     * (even 2.5) gives "awaiting shipment", and an unlisted value such as 9 gives an empty string.
     */
    String statusText(double state) {
        if (state == 0) {
            return "等待付款";
        } else if (state >= 1 && state <= 4) {
            return "等待发货";
        } else if (state == 5) {
            return "已发货";
        } else if (state == 6) {
            return "已签收";
        } else if (state == 7) {
            return "交易已成功";
        } else if (state == 8) {
            return "交易已关闭";
        } else if (state == 20) {
            return "退货中";
        } else if (state == 21) {
            return "退货驳回";
        } else if (state == 22) {
            return "退货成功";
        } else if (state == 30) {
            return "换货中";
        } else if (state == 31) {
            return "换货驳回";
        } else if (state == 32) {
            return "换货成功";
        } else {
            return "";
        }
    }

    /**
     * 获取订单列表
     */
    private void loadOrderPage(final int page) {
        // The page number is sent but not stored here; currentPage is not updated anywhere in this
        // class.
        String url =
                "https://mobile.service.example/app-mobile/order/findOrderList?" +
                        "token=" + SpUtil.getInstance(mContext).getToken() +
                        "&pageNum=" + page +
                        "&pageSize=" + pageSize;
        StringRequest request = new StringRequest(Request.Method.GET, url,
                new OrderListResponseListener(this),
                new OrderListErrorListener(this));
        mQueue.add(request);
    }

    /**
     * 取消订单
     */
    void cancelOrder(int tag) {
        // tag is an index into orders, so orders must be loaded and the index in range, or the get
        // call throws.
        String url =
                "https://mobile.service.example/app-mobile/order/cancelOrder?" +
                        "token=" + SpUtil.getInstance(mContext).getToken() +
                        "&orderId=" + orders.get(tag).id;
        StringRequest request = new StringRequest(Request.Method.GET, url,
                new CancelOrderResponseListener(this),
                new CancelOrderErrorListener(this));
        mQueue.add(request);
    }

    void parseOrderList(String result) {
        List<OrderBean> newOrders = JsonUtil.getObjectList(result, OrderBean.class);
        // The raw response is cached under "orderList_jsonStr" before the parsed result is
        // checked.
        mCache.put("orderList_jsonStr", result);
        if (newOrders != null) {
            for (int i = 0; i < newOrders.size(); i++) {
                List<OrderItemBean> items = newOrders.get(i).orderItems;
                if (items != null) {
                    OrderItemBean orderItemBean =
                            new OrderItemBean();

                    for (int j = 0; j < items.size(); j++) {
                        orderItemBean = items.get(j);
                        String url = "http://" + orderItemBean.pictureUrl;
                        loadPicture(url);
                    }
                }
            }
        }
        // Page 1 replaces the list and later pages append to it; -1 or 0 leaves orders unchanged.
        if (currentPage == 1) {
            orders = newOrders;
        } else if (currentPage > 1) {
            orders.addAll(newOrders);
        }
        // Notifies OrderHandler with message code 173; no view is touched in this method.
        handler.sendEmptyMessage(173);
    }

    final void onDataChanged() {
    }

    /**
     * 加载订单商品图片
     */
    private void loadPicture(String url) {
        // Requests a 75dp square bitmap decoded as RGB_565 (two bytes per pixel, no alpha), and
        // passes the URL to the listener so the result can be tied to its source.
        ImageRequest request = new ImageRequest(url, new PictureResponseListener(this, url),
                DisplayUtils.dip2px(this, 75),
                DisplayUtils.dip2px(this, 75),
                Bitmap.Config.RGB_565, new PictureErrorListener(this));
        mQueue.add(request);
    }

    final void initViews() {
        // hasOrders chooses between the full list layout and the empty layout, and only the list
        // layout gets the list, title and right-button wiring.
        if (hasOrders) {
            setContentView(R.layout.ac_orderlist);
            wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
            wxApi.registerApp("YOUR_WX_APP_ID");
            this.listView = (PullToRefreshSwipeMenuListView) this.findViewById(R.id.purchase_list_view);
            this.rightButton = (ImageView) this.findViewById(R.id.purchase_right_button);
            this.titleText = (TextView) this.findViewById(R.id.purchase_title);
            this.rightButton.setOnClickListener(clickListener);
            listView.getHeaderView().setContainerBackgroundColor(this.getResources().getColor(R.color.homepage_background));
            listView.getHeaderView().setTextColor(this.getResources().getColor(R.style.up2downAnim));
            listView.setPullRefreshEnable(true);
            listView.setPullLoadEnable(true);
            listView.setAutoLoadEnable(true);
            // Runs after the three enable calls above, so the page state decides whether load-more
            // stays on.
            updateLoadState();
            listView.setXListViewListener(this);
            listView.setDividerHeight(0);
            listView.setAdapter(this.orderAdapter);
            titleText.requestFocus();
        } else {
            setContentView(R.layout.ac_orderlist_empty);
        }
        // Runs for both layouts, so each must contain customer_main_status and purchase_back; the
        // top padding is 7% of screen height, for example 134 px on a 1920 px screen.
        PercentRelativeLayout statusBar = (PercentRelativeLayout) this.findViewById(R.id.customer_main_status);
        statusBar.setPadding(0, (int) (DisplayUtils.getHeight() * 0.07f),
                0, 0);
        this.backButton = (ImageView) this.findViewById(R.id.purchase_back);
        this.backButton.setOnClickListener(clickListener);
    }

    /**
     * Called on every onResume, so each resume replaces the handler, adapter and the three maps
     * with new, empty ones.
     */
    final void initData() {
        picLoader = new ak();
        handler = new OrderHandler(ACT_OrderList.this);
        orderAdapter = new OrderListAdapter(this);
        imageHelper = new ImageHelper();
        pictureCache = new HashMap<>();
        urlCache = new HashMap<>();
        loadedUrls = new HashMap<>();
    }

    /**
     * 根据订单数据设置是否有订单
     */
    final void checkHasOrders() {
        // A null or empty order list both count as no orders.
        if (orders != null && orders.size() > 0) {
            hasOrders = true;
        } else {
            hasOrders = false;
        }
    }

    /**
     * 更新加载状态
     */
    final void updateLoadState() {
        // The null check covers the empty layout, where listView is never found.
        if (listView != null) {
            // For example, page 2 of 3 keeps load-more on, while page 3 of 3 or an unknown page
            // (-1) turns it off.
            if (currentPage < maxPage && currentPage != -1) {
                listView.setPullLoadEnable(true);
                listView.setAutoLoadEnable(true);
            } else {
                listView.setPullLoadEnable(false);
                listView.setAutoLoadEnable(false);
            }
        }
    }

    /**
     * Builds a small label chip: 10sp white text, 2dp side padding, a 7dp right margin and the
     * shape_order background. Its LinearLayout params mean it should be added to a LinearLayout.
     */
    public TextView createTagView(String tag) {
        TextView view = new TextView(this);
        view.setTextSize(10);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.rightMargin = DisplayUtils.dip2px(this, 7);
        view.setLayoutParams(params);
        Drawable drawable = getResources().getDrawable(R.drawable.shape_order);
        view.setPadding(DisplayUtils.dip2px(this, 2), 0,
                DisplayUtils.dip2px(this, 2), 0);
        view.setBackgroundDrawable(drawable);
        view.setTextColor(Color.WHITE);
        view.setText(tag);
        return view;
    }

    /**
     * 下拉刷新去获取新的数据
     */
    @Override
    public void onRefresh() {
        loadOrderPage(1);//无论当前是否处于第一页，下拉刷新都从1开始
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
        RefreshTime.setRefreshTime(mContext, dateFormat.format(new java.util.Date()));
    }

    /**
     * 上拉加载数据，一次请求某一页完整的数据
     */
    @Override
    public void onLoadMore() {
        if (currentPage < maxPage) {
            loadOrderPage(currentPage + 1);
        } else {
            ToastUtil.showToast("无更多数据了", Toast.LENGTH_SHORT);
            // When no later page exists, load-more is switched off here as well as announced.
            listView.setPullLoadEnable(false);
            listView.setAutoLoadEnable(false);
            listView.stopRefresh();
        }
    }

    @Override
    protected int getLayoutId() {
        // Returns 0 because this activity sets its layouts itself, in init and initViews.
        return 0;
    }

    @Override
    public void init() {
        // Shows the waiting layout until the order data decides which layout initViews will use.
        setContentView(R.layout.ac_orderlist_wait);
    }

    @Override
    protected void onResume() {
        YLog.deBug = false;
        super.onResume();
        initData();
        // Each resume reloads from page 1 after initData has recreated the helpers.
        loadOrderPage(1);
    }
}
