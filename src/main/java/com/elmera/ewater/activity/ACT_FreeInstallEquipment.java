/*
 * Shows the user's free-install equipment orders. onResume fetches the order list with the stored
 * token, and getNeedData parses the orders, the order items, the remaining free count and the page
 * total into fields. MyHandler messages, handled on the main thread, then either rebuild the
 * screen (GETDATA) or refresh the list (DATACHANGE). The hasFreeEquipment flag, set from the
 * response, picks between an order-list layout and a recharge-prompt layout. MyAdapter binds each
 * row from orders and orderDatas taken at the same index, with product images held in a
 * BitmapCache keyed by the http-prefixed picture url. Row buttons cancel an order on the server,
 * open the confirm-pay screen or open logistics tracking, and confirmPayOrder starts an Alipay or
 * WeChat payment from parameters the server supplies.
 */
package com.elmera.ewater.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.elmera.ewater.R;
import com.elmera.ewater.alipay.PayByAliPay;
import com.elmera.ewater.base.YiActivity;
import com.elmera.ewater.bean.JsonResultBean;
import com.elmera.ewater.bean.OrderBean;
import com.elmera.ewater.bean.OrderItemBean;
import com.elmera.ewater.bean.ResultPageBean;
import com.elmera.ewater.bean.WXPayParamsBean;
import com.elmera.ewater.constant.ConstantValue;
import com.elmera.ewater.image.BitmapCache;
import com.elmera.ewater.utils.AndroidUtil;
import com.elmera.ewater.utils.Constants;
import com.elmera.ewater.utils.DateUtil;
import com.elmera.ewater.utils.DisplayUtils;
import com.elmera.ewater.utils.GsonUtil;
import com.elmera.ewater.utils.JsonUtil;
import com.elmera.ewater.utils.SpUtil;
import com.elmera.ewater.utils.ToastUtil;
import com.squareup.okhttp.OkHttpClient;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zhy.android.percent.support.PercentRelativeLayout;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The wait page is shown until the first order response arrives. Each resume fetches again, so the
 * layout is rebuilt whenever the user comes back from the mall, recharge or payment screens.
 */
public class ACT_FreeInstallEquipment extends YiActivity {
    private static final String TAG = "ACT_FreeInstallEquipment";

    /**
     * These are the what codes for MyHandler. GETDATA rebuilds the whole screen after a fetch
     * finishes, and DATACHANGE only refreshes the adapter after new data or an image arrives.
     */
    private static final int GETDATA = 171;
    private static final int DATACHANGE = 173;
    /**
     * These are view tags stored on row TextViews. The shared row click listener unboxes the tag
     * to choose between cancel, pay and logistics, so each value must stay distinct.
     */
    private static final int BTN_TAG_CANCEL_ORDER = 4471;
    private static final int BTN_TAG_PAY = 4473;
    private static final int BTN_TAG_DELETE_ORDER = 4481;
    private static final int TAG_LOGISTICS_INFO = 4483;
    /**
     * 支付宝支付方式
     */
    private static final String ALIPAY = "02";
    /**
     * 微信支付方式
     */
    private static final String WEIXIN = "03";


    /**
     * Starts true but is overwritten by each fetch. It becomes false on a non-success result code,
     * on a network error, or on a response with no total and no items. initView uses it to pick
     * the layout.
     */
    private boolean hasFreeEquipment = true;
    /**
     * -1 means the server sent no result_num. In that case initViewState leaves the
     * remaining-count text at its layout default, and the add button shows a toast.
     */
    private int restNum = -1;//免费安装剩余台数
    /**
     * Taken from the response's page data. It keeps its previous value when a response has no page
     * data.
     */
    private int totalNum;
    /**
     * Holds the last successful order-list response body. Failed fetches leave it unchanged.
     */
    private String nowResponse;// 接收到的数据

    private ImageView backIv;
    private ImageView addEquipIv;

    private TextView titleEquipNumTv;
    private TextView restNumTv;
    private TextView remindInfoTv;

    private ListView listView;

    /**
     * Decoded product images keyed by full url. A fresh cache is created on each resume and on
     * each GETDATA.
     */
    private BitmapCache bitmapCache;
    private MyAdapter adapter;
    /**
     * The Volley callbacks post to this handler instead of touching views directly.
     */
    private MyHandler mHandler;

    private TextView rechargeRemindTv; //没充值时候的提醒
    private Button rechargeNowBtn;//立即充值

    /**
     * The row count comes from this list, and null means no rows.
     */
    private List<OrderItemBean> orderDatas; // ListView 的数据
    /**
     * Paired with orderDatas by index: row i shows order i's address, status and price next to
     * item i's name and picture.
     */
    private List<OrderBean> orders;//订单列表

    private ProgressDialog mDialog;
    OkHttpClient client;

    @Override
    protected int getLayoutId() {
        return 0;
    }

    /**
     * Sets only a waiting layout. The real layout replaces it in initView once the first GETDATA
     * message is handled.
     */
    @Override
    public void init() {
        setContentView(R.layout.wait_page);

    }

    @Override
    protected void onResume() {
        // The handler and adapter must exist before the request is queued, because the response
        // callbacks send messages through mHandler.
        initResources();
        getOrderInfo();
        super.onResume();
    }

    /**
     * Runs after initView, so only the views of the chosen layout are non-null, and this branch
     * must match the one there. Example: restNum 3 shows the title "可安装3台" as a link to the mall
     * and the count text "还可添加3台". restNum 0 hides the title but still shows 0 remaining.
     */
    private void initViewState() {
        if (!hasFreeEquipment) {
            rechargeRemindTv.setText(Html.fromHtml(getResources().getString(R.string.recharge_remind_info)));
        } else {
            if (restNum > 0) {
                titleEquipNumTv.setText("可安装" + restNum + "台");
                titleEquipNumTv.setVisibility(View.VISIBLE);
                titleEquipNumTv.setOnClickListener(mOnClickListener);
            } else {
                titleEquipNumTv.setVisibility(View.GONE);
            }
            if (restNum != -1) {
                restNumTv.setText("还可添加" + restNum + "台");
            }
            listView.setDividerHeight(0);
            listView.setAdapter(adapter);
            remindInfoTv.requestFocus();
        }
    }

    /**
     * Switches the list to wrap its content only when it has at most one item; with more items the
     * height stays as the layout set it. orderDatas must be non-null, and the cast requires the
     * ListView's parent to be a LinearLayout.
     */
    public void setListviewHeight() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) listView
                .getLayoutParams();
        if (orderDatas.size() <= 1) // 无数据，空项时
        {
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            listView.setLayoutParams(params);
        }
    }

    /**
     * Must follow the data fetch. It swaps the content view, so every view field is looked up
     * again here. Only the list layout creates and registers the WeChat API object that
     * confirmPayOrder's WeChat branch uses.
     */
    private void initView() {
        if (hasFreeEquipment) {
            setContentView(R.layout.act_free_install_equip);
            api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
            api.registerApp("YOUR_WECHAT_APP_ID");

            titleEquipNumTv = (TextView) findViewById(R.id.free_install_title_equip_num_tv);
            restNumTv = (TextView) findViewById(R.id.free_install_rest_equip_num_tv);
            listView = (ListView) findViewById(R.id.free_install_listview);
            addEquipIv = (ImageView) findViewById(R.id.free_install_add_image);
            restNumTv = (TextView) findViewById(R.id.free_install_rest_equip_num_tv);
            remindInfoTv = (TextView) findViewById(R.id.free_install_equip_remind_info_tv);

            addEquipIv.setOnClickListener(mOnClickListener);
        } else {
            setContentView(R.layout.act_free_install_no_equip);
            rechargeRemindTv = (TextView) findViewById(R.id.free_install_no_equ_recharge_remind_tv);
            rechargeNowBtn = (Button) findViewById(R.id.free_install_no_equ_recharge_now_btn);
            rechargeNowBtn.setOnClickListener(mOnClickListener);
        }
        // Both layouts must contain the title container and the back button, because they are
        // looked up outside the branch.
        PercentRelativeLayout titleContainer = (PercentRelativeLayout) findViewById(R.id.free_install_title_container);
        float screenWidth = DisplayUtils.getWidth();
        // Top padding is 7% of the screen width. For example, a 1080 px wide screen gives 75.6,
        // which truncates to 75 px.
        int marginTop = (int) (screenWidth * 0.07F);
        titleContainer.setPadding(0, marginTop, 0, 0);

        backIv = (ImageView) findViewById(R.id.free_install_back);
        backIv.setOnClickListener(mOnClickListener);
    }

    /**
     * Called from onResume and again on GETDATA. Each call replaces the HTTP client, handler,
     * adapter and image cache with new instances.
     */
    private void initResources() {
        client = new OkHttpClient();

        mHandler = new MyHandler(this);
        adapter = new MyAdapter();
        bitmapCache = new BitmapCache();
    }

    /**
     * Volley delivers the response on the main thread. Both the success and the error path end by
     * sending GETDATA, so the waiting page is replaced whatever the outcome.
     */
    private void getOrderInfo() {
        String url = "https://mobile.shop.example/shop-mobile/order/findOrderList?token="
                + SpUtil.getInstance(mContext).getToken();
        // token 不写入日志
        Log.v(TAG, "url = " + url.split("\\?")[0]);

        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "https://mobile.shop.example/shop-mobile/order/findOrderList" + "\n getOrderInfo  onResponse  response = " + response);
                        // Only the exact code HANDLE_SUCCESS counts. A missing code becomes an
                        // empty string and falls to the failure branch.
                        Object code = JsonUtil.getValue(response, Constants.resultCode);
                        String resultCode = "";
                        if (code != null) {
                            resultCode = (String) code;
                        }
                        Log.v(TAG, "resultCode = " + resultCode);
                        if (!TextUtils.isEmpty(resultCode) && resultCode.equals("HANDLE_SUCCESS")) {
                            nowResponse = response;
                            // getNeedData may post DATACHANGE itself, which is queued ahead of the
                            // GETDATA sent below.
                            getNeedData(nowResponse);
                        } else {
                            // A server-side failure is shown as the no-equipment layout, not as an
                            // error message.
                            hasFreeEquipment = false;
                        }
                        mHandler.sendEmptyMessage(GETDATA);

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "https://mobile.shop.example/shop-mobile/order/findOrderList" + "\ngetUseData  onResponse  error = " + error);
                hasFreeEquipment = false;
                mHandler.sendEmptyMessage(GETDATA);
            }
        });
        mQueue.add(request);
    }

    /**
     * position indexes orderDatas and must be a current row index. The orderId here comes from the
     * item list, not from orders.
     */
    private void cancelOrder(final int position) {
        String url = "https://mobile.shop.example/shop-mobile/order/cancelOrder?token=" + SpUtil.getInstance(mContext).getToken()
                + "&orderId=" + orderDatas.get(position).orderId;
        // token 不写入日志
        Log.v(TAG, "url = " + url.split("\\?")[0]);
        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "https://mobile.shop.example/shop-mobile/order/cancelOrder" + "\n cancelOrder  onResponse  response = " + response);
                        Object code = JsonUtil.getValue(response, Constants.resultCode);
                        String resultCode = "";
                        if (code != null) {
                            resultCode = (String) code;
                        }
                        Log.v(TAG, "resultCode = " + resultCode);
                        if (!TextUtils.isEmpty(resultCode) && resultCode.equals("HANDLE_SUCCESS")) {
                            ToastUtil.showToast("已取消该订单", Toast.LENGTH_SHORT);
                            // Reloading sends GETDATA again, which rebuilds the whole screen with
                            // the updated status.
                            getOrderInfo();
                        } else {
                            ToastUtil.showToast("取消订单失败", Toast.LENGTH_SHORT);
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "https://mobile.shop.example/shop-mobile/order/cancelOrder" + "\ngetUseData  onResponse  error = " + error);
                ToastUtil.showToast("网络错误", Toast.LENGTH_SHORT);
            }
        });
        mQueue.add(request);
    }

    /**
     * Reads the same response three ways: the top-level orders, the nested orderItems list and the
     * page data. Example: total 0 with an empty item list sets hasFreeEquipment to false, while
     * total 0 with one item still shows the list. For each item it starts an image download, then
     * posts DATACHANGE.
     */
    private void getNeedData(String response) {
        orders = JsonUtil.getObjectList(response, OrderBean.class);
        for (OrderBean o : orders) {
            com.umeng.socialize.utils.Log.v(TAG, "OrderBean:" + o.toString());
        }
        orderDatas = JsonUtil.getObjectList(response, "orderItems", OrderItemBean.class);
        ResultPageBean pageData = JsonUtil.getPageData(response);
        for (OrderItemBean oi : orderDatas) {
            com.umeng.socialize.utils.Log.i(TAG, "OrderItemBean:" + oi.toString());
        }
        Object restNumValue = JsonUtil.getValue(response, "result_num");
        if (restNumValue != null) {
            // The value is unboxed as an Integer. When result_num is absent, restNum keeps its
            // previous value.
            restNum = (int) restNumValue;
        }
        if (pageData != null) {
            totalNum = (int) pageData.total;
        }
        if (totalNum <= 0 && (orderDatas == null || orderDatas.size() == 0)) {
            hasFreeEquipment = false;
        } else {
            hasFreeEquipment = true;
            Log.i(TAG, "totalNum = " + totalNum + ",restNum = " + restNum);
            if (orderDatas != null) {
                Log.i(TAG, "list.size = " + orderDatas.size());
                for (int i = 0; i < orderDatas.size(); i++) {
                    Log.i(TAG, "orderDatas = " + orderDatas.get(i).toString());
                    // This string is the bitmapCache key, so getView must build exactly the same
                    // string.
                    final String machineImageUrl = "http://" + orderDatas.get(i).pictureUrl;//添加前缀，获得完整的图片url地址
                    requestPicture(machineImageUrl);
                }
            } else {
                Log.e(TAG, "list == null");
            }
            Log.i(TAG, "pageData = " + pageData);
            mHandler.sendEmptyMessage(DATACHANGE);
        }
    }

    /**
     * Downloads one image, scaled to fit within 75 dp square and decoded as RGB_565 (2 bytes per
     * pixel, no alpha). It stores the image under its url and posts DATACHANGE so visible rows
     * pick it up. A failure is only logged and nothing is stored.
     */
    private void requestPicture(final String machineImageUrl) {
        com.umeng.socialize.utils.Log.d(TAG, "machineImageUrl = " + machineImageUrl);
        ImageRequest imageRequest = new ImageRequest(machineImageUrl, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                bitmapCache.putBitmap(machineImageUrl, bitmap);
                mHandler.sendEmptyMessage(DATACHANGE);
            }
        }, DisplayUtils.dip2px(this, 75),
                DisplayUtils.dip2px(this, 75), Bitmap.Config.RGB_565,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, "请求图片出错.. eLog = " + error.toString());
                    }
                });
        mQueue.add(imageRequest);
    }


    /**
     * 标签显示 样式
     */
    public TextView newLabelTextView(String text) {
        // Builds a small chip with white text on an orange background: 10 sp text, 2 dp side
        // padding and a 7 dp right margin. Its LinearLayout params mean it belongs in a
        // LinearLayout, such as a row's label container.
        TextView textView = new TextView(this);
        textView.setTextSize(10);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.rightMargin = DisplayUtils.dip2px(this, 7);
        textView.setLayoutParams(params);

        Drawable drawable = getResources().getDrawable(R.drawable.orangle_tv_rectangle);
        textView.setPadding(DisplayUtils.dip2px(this, 2), 0, DisplayUtils.dip2px(this, 2), 0);
        textView.setBackgroundDrawable(drawable);
        textView.setTextColor(Color.WHITE);
        textView.setText(text);
        return textView;
    }

    /**
     * 获得 颜色信息（从服务器返回的 String goodsName信息分割得到）
     */
    public String getColorFromNameInfo(String goodsName) {
        // Takes the second space-separated word. Example: "Purifier White" gives "White", and a
        // single word gives "". Two spaces in a row make the second piece empty, so "A  B" also
        // gives "".
        String color = "";//格式：名称 颜色，以空格隔开
        if (!TextUtils.isEmpty(goodsName)) {
            String[] strs = goodsName.split("\\ ");
            if (strs.length >= 2) {
                color = strs[1];
            }
        }
        return color;
    }


    /**
     * 更新 listview的数据
     */
    public void notifyListViewDataChanged() {
        // Performs the same refresh as a DATACHANGE message.
        adapter.notifyDataSetChanged();
    }

    /**
     * 获得物流信息（根据服务器返回的orderStatus）
     */
    public String getLogisticInfo(double orderStatus) {
        // Compares the double status against exact values. The whole range 1 to 4 inclusive shares
        // one text, so 2.5 maps to it too. 7 or any other unlisted value keeps the default
        // no-logistics text.
        String info = "无物流状态";

        if (orderStatus == 0) {
            info = "未发货";
        } else if (orderStatus >= 1 && orderStatus <= 4) {
            info = "配货中";
        } else if (orderStatus == 5) {
            info = "已发货";
        } else if (orderStatus == 6) {
            info = "已签收";
        }
        return info;
    }

    /**
     * 获得状态信息（根据服务器返回的orderStatus）
     */
    public String getStatusInfo(double orderStatus) {
        // Unlisted statuses, such as 9 or 23, return an empty string, which leaves the row's
        // status text blank.
        String info = "";

        if (orderStatus == 0) {
            info = "等待付款";
        } else if (orderStatus >= 1 && orderStatus <= 4) {
            info = "等待发货";
        } else if (orderStatus == 5) {
            info = "已发货";
        } else if (orderStatus == 6) {
            info = "已签收";
        } else if (orderStatus == 7) {
            info = "交易已成功";
        } else if (orderStatus == 8) {
            info = "交易已关闭";
        } else if (orderStatus == 20) {
            info = "退货中";
        } else if (orderStatus == 21) {
            info = "退货驳回";
        } else if (orderStatus == 22) {
            info = "退货成功";
        } else if (orderStatus == 30) {
            info = "换货中";
        } else if (orderStatus == 31) {
            info = "换货驳回";
        } else if (orderStatus == 32) {
            info = "换货成功";
        }
        return info;
    }


    /**
     * One listener for the page's fixed buttons, dispatched by view id. The ids come from both
     * layouts, and a case can only fire for views present in the current one.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.free_install_back:
                    finish(ANIM_TYPE.RIGHT_OUT);
                    break;
                // The title is visible and clickable only when restNum > 0, so no count check is
                // repeated here.
                case R.id.free_install_title_equip_num_tv: {
                    Intent intent = new Intent(ACT_FreeInstallEquipment.this, ACT_WaterMall.class);
                    intent.putExtra("orderType", ConstantValue.ORDER_TYPE_FREE_INSTALL);
                    intent.putExtra("freeInstalCount", restNum);
                    startActivity(intent);
                    overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
                    break;
                }
                case R.id.free_install_add_image:
                    // The add button is wired whenever the list layout is shown, so it checks the
                    // count itself. At 0 or -1 it shows a toast instead.
                    if (restNum > 0) {
                        Intent intent = new Intent(ACT_FreeInstallEquipment.this, ACT_WaterMall.class);
                        intent.putExtra("orderType", ConstantValue.ORDER_TYPE_FREE_INSTALL);
                        intent.putExtra("freeInstalCount", restNum);
                        startActivity(intent);
                        overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
                    } else {
                        ToastUtil.showToast("您没有赠机名额了", Toast.LENGTH_SHORT);
                    }
                    break;
                case R.id.free_install_no_equ_recharge_now_btn://立即充值
                    startActivity(ACT_Recharge.class, ANIM_TYPE.RIGHT_IN);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Caches a row's child views once per inflated row, so recycled rows skip findViewById.
     */
    public class ViewHolder {
        private TextView contactsInfoTv, addrInfoTv, fastMailInfoTv, timeInfoTv, machineExplainTv, machineColor, machinePrice;
        private TextView orderCode, orderStatus;
        private ImageView machineImage;
        private LinearLayout labelContainer;

        //底部的按钮
        private TextView textBtnLeft;
        private TextView textBtnRight;
        private RelativeLayout textBtnContainer;
    }

    /**
     * Rows read from orders and orderDatas at the same position, and each list is size-checked on
     * its own before its part of the row is bound.
     */
    public class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Before the first successful fetch the list is null, which gives zero rows.
            return orderDatas == null ? 0 : orderDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v;
            ViewHolder holder;
            // A row is inflated only when no recycled view is offered. Otherwise its holder comes
            // from the view tag set below.
            if (convertView == null) {
                v = View.inflate(ACT_FreeInstallEquipment.this, R.layout.free_install_adapter, null);
                holder = new ViewHolder();
                holder.contactsInfoTv = (TextView) v.findViewById(R.id.free_install_adapter_contacts_info);
                holder.addrInfoTv = (TextView) v.findViewById(R.id.free_install_adapter_address_info);
                holder.fastMailInfoTv = (TextView) v.findViewById(R.id.free_install_adapter_fast_mail_info);
                holder.timeInfoTv = (TextView) v.findViewById(R.id.free_install_adapter_time_info);
                holder.machineExplainTv = (TextView) v.findViewById(R.id.free_install_adapter_machine_explain);
                holder.machineColor = (TextView) v.findViewById(R.id.free_install_adapter_machine_color_tv);
                holder.machinePrice = (TextView) v.findViewById(R.id.free_install_adapter_machine_price_tv);
                holder.machineImage = (ImageView) v.findViewById(R.id.free_install_adapter_machine_image);
                holder.labelContainer = (LinearLayout) v.findViewById(R.id.free_install_adapter_machine_label_container);
                holder.orderCode = (TextView) v.findViewById(R.id.free_install_adapter_order_code);
                holder.orderStatus = (TextView) v.findViewById(R.id.free_install_adapter_order_status);

                holder.textBtnLeft = (TextView) v.findViewById(R.id.free_install_adapter_text_btn_left);
                holder.textBtnRight = (TextView) v.findViewById(R.id.free_install_adapter_text_btn_right);
                holder.textBtnContainer = (RelativeLayout) v.findViewById(R.id.free_install_adapter_btn_container);
                v.setTag(holder);
            } else {
                v = convertView;
                holder = (ViewHolder) v.getTag();
            }
            com.umeng.socialize.utils.Log.v(TAG, "orders.size = " + orders.size());
            if (orders != null && orders.size() > position) {
                double status = orders.get(position).orderStatus;
                String recvPersonName = orders.get(position).addrConsignee;
                String recvContactsNumber = orders.get(position).addrPhone;
                String recvAddr = orders.get(position).addrAddr;
                String addrArea = orders.get(position).addrArea;
                String createDate = DateUtil.getFormatLongTime(orders.get(position).createDate, "yyyy-MM-dd HH:mm:ss");
                String orderCodeStr = orders.get(position).orderCode;
                String orderStatusStr = getStatusInfo(status);
                holder.contactsInfoTv.setText("联系人: " + recvPersonName + "  " + recvContactsNumber);
                holder.addrInfoTv.setText("安装地址: " + recvAddr);
                holder.fastMailInfoTv.setText(getLogisticInfo(status));
                holder.timeInfoTv.setText(createDate);
                holder.orderCode.setText("订单编号:" + orderCodeStr);
                holder.orderStatus.setText(orderStatusStr);
                holder.machinePrice.setText("￥" + orders.get(position).amountPay);
                //设置按钮的格式
                if (status == 0) {
                    // Unpaid orders (status 0) get a cancel button on the left and a pay button on
                    // the right, each bound to this position. The tags set just before decide
                    // which action a click runs.
                    holder.textBtnContainer.setVisibility(View.VISIBLE);
                    setTextCancelOrder(holder.textBtnLeft);
                    setTextPay(holder.textBtnRight);

                    setOnclickListener(holder.textBtnLeft, position);
                    setOnclickListener(holder.textBtnRight, position);

                } else if (status <= 6 && status >= 1) {
                    // Statuses 1–6, 7–8 and all others hide the buttons alike, so a recycled row
                    // that once showed an unpaid order loses them. Example: status 5 shows "已发货"
                    // and no buttons.
                    holder.textBtnContainer.setVisibility(View.GONE);
                } else if (status == 7 || status == 8) {
                    holder.textBtnContainer.setVisibility(View.GONE);

                } else {
                    holder.textBtnContainer.setVisibility(View.GONE);
                }
                // The logistics text is tagged and wired on every bound row, whatever its status.
                holder.fastMailInfoTv.setTag(TAG_LOGISTICS_INFO);
                setOnclickListener(holder.fastMailInfoTv, position);
            }
            if (orderDatas != null && orderDatas.size() > position) {
                holder.machineExplainTv.setText(orderDatas.get(position).goodsName);
                holder.machineColor.setText("颜色分类:" + getColorFromNameInfo(orderDatas.get(position).goodsName));

                // Removes labels that a recycled row may still hold.
                holder.labelContainer.removeAllViews();
                String url = "http://" + orderDatas.get(position).pictureUrl;
                // Must use the same key as requestPicture. Until that image arrives, the lookup finds
                // nothing for this url.
                Bitmap bitmap = bitmapCache.getBitmap(url);
                // A null bitmap clears the picture a recycled row was showing.
                holder.machineImage.setImageBitmap(bitmap);
            }
            return v;
        }

        /**
         * Styles the left button grey and tags it for cancelling.
         */
        private void setTextCancelOrder(TextView tv) {
            tv.setText("取消订单");
            tv.setTag(BTN_TAG_CANCEL_ORDER);
            tv.setTextColor(getResources().getColor(R.color.black_text_color));
            tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.recentage_corner_gray_frame));
        }


        /**
         * Styles the right button orange and tags it for paying.
         */
        private void setTextPay(TextView tv) {
            tv.setText("付款");
            tv.setTag(BTN_TAG_PAY);
            tv.setTextColor(getResources().getColor(R.color.orange_text_color));
            tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.recentage_corner_orange_frame));
        }

        /**
         * Each bind replaces any earlier listener, so the captured position always matches the row
         * now shown. The tag is read and unboxed at click time, so it must be an Integer.
         */
        private void setOnclickListener(View v, final int position) {
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int tag = (int) v.getTag();
                    if (tag == BTN_TAG_CANCEL_ORDER) {//取消订单
                        cancelOrder(position);
                    } else if (tag == BTN_TAG_PAY) {//付款
                        // Reads the price and id from orders but the product name from orderDatas
                        // at the same index. It passes all three through putExtra before opening
                        // the confirm-pay screen.
                        String price = "" + orders.get(position).amountPay;//价格(单位：元)
                        String orderId = orders.get(position).id;
                        putExtra("orderId", orderId);
                        putExtra("money", price);
                        putExtra("productName", orderDatas.get(position).goodsName);
                        startActivity(ACT_ConfirmPay.class, ANIM_TYPE.RIGHT_IN);
                    } else if (tag == TAG_LOGISTICS_INFO) {
                        // Shows the row position as a toast, then opens the tracking screen.
                        ToastUtil.show(ACT_FreeInstallEquipment.this, "position:" + position);
                        startActivity(ACT_LogisticsTracking.class, ANIM_TYPE.RIGHT_IN);
                    }
                }
            };
            v.setOnClickListener(clickListener);
        }
    }

    /**
     * Created and registered only when initView builds the list layout.
     */
    private IWXAPI api;

    /**
     * 获取订单支付参数并调起支付（支持支付宝和微信）
     */
    private void confirmPayOrder(final String payType, final int position) {
        // payType is compared with ALIPAY and WEIXIN, and the reply is parsed into a different
        // bean for each.
        final ProgressDialog progressDialog = AndroidUtil.showProgressDialog(
                mContext, "正在加载中...");
        StringRequest request = new StringRequest(Request.Method.POST, "https://mobile.shop.example/shop-mobile/account/structureOrderPayParams",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String jsonStr) {
                        // For Alipay, result_data is the ready parameter string, handed to
                        // PayByAliPay together with mHandler.
                        if (payType.equals(ALIPAY)) {
                            JsonResultBean resultBean = GsonUtil.fromJson(jsonStr, JsonResultBean.class);
                            if (resultBean != null && resultBean.result_code.equals("HANDLE_SUCCESS")) {
                                progressDialog.dismiss();
                                String payParams = (String) resultBean.result_data;
                                //调用支付宝支付
                                PayByAliPay.pay(payParams, mContext, mHandler);
                            } else {
                                showToastShort("服务器异常，请稍后重试");
                                progressDialog.dismiss();
                            }
                        }

                        if (payType.equals(WEIXIN)) {
                            //微信支付
                            WXPayParamsBean wxPayParamsBean = GsonUtil.fromJson(jsonStr, WXPayParamsBean.class);

                            if (wxPayParamsBean != null && wxPayParamsBean.result_code.equals("HANDLE_SUCCESS")) {
                                progressDialog.dismiss();//关闭加载框
                                WXPayParamsBean.WXPayBean wxPayBean = wxPayParamsBean.result_data;
                                boolean isPaySupported = false;
                                // When WeChat is not installed, only a toast is shown and no
                                // request is sent.
                                isPaySupported = api.isWXAppInstalled();//校验是否安装微信客户端
                                if (isPaySupported) {//已安装微信
                                    //调起客户端进行支付操作
                                    PayReq request = new PayReq();
                                    request.appId = wxPayBean.appid;
                                    request.partnerId = wxPayBean.partnerid;
                                    request.prepayId = wxPayBean.prepayid;
                                    request.nonceStr = wxPayBean.noncestr;
                                    request.timeStamp = wxPayBean.timestamp;
                                    request.sign = wxPayBean.sign;
                                    // The other fields are copied from the server's reply.
                                    // packageValue is the fixed value a WeChat app-pay request
                                    // carries.
                                    request.packageValue = "Sign=WXPay";
                                    api.sendReq(request);
                                } else {//未安装微信
                                    showToastShort("您尚未安装微信客户端!");
                                }

                            } else {
                                progressDialog.dismiss();
                                showToastShort("服务器异常，请稍后重试");
                            }

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showToastShort("网络异常");
                progressDialog.dismiss();
            }
        }) {
            // Volley calls this when it builds the POST body, so orderDatas is read at that
            // moment, not when confirmPayOrder ran, and position must still be valid then.
            @Override
            protected Map<String, String> getParams()
                    throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("token", SpUtil.getInstance(mContext).getToken());//用户登录标识
                map.put("paymentMethod", payType);//支付方式（02：支付宝，03：微信）
                map.put("orderId", orderDatas.get(position).orderId);//订单主键
                map.put("productName", orderDatas.get(position).goodsName);//商品名称
                return map;
            }
        };
        mQueue.add(request);
    }


    private PopupWindow payPopWindow;//选择支付界面的popwindow

    /**
     * Dismisses only when the window exists and is showing, so a second call does nothing.
     */
    private void closePop() {
        if (payPopWindow != null && payPopWindow.isShowing()) {
            payPopWindow.dismiss();
        }
    }

    /**
     * Static, with a weak reference, so queued messages do not keep a finished activity alive. If
     * the activity has been collected, the message is dropped.
     */
    public static class MyHandler extends Handler {
        private WeakReference<ACT_FreeInstallEquipment> freeInstallEquip;

        public MyHandler(ACT_FreeInstallEquipment freeInstallEquipment) {
            freeInstallEquip = new WeakReference<ACT_FreeInstallEquipment>(freeInstallEquipment);
        }

        @Override
        public void handleMessage(Message msg) {
            ACT_FreeInstallEquipment freeInstallEquipAct = freeInstallEquip.get();
            if (freeInstallEquipAct != null) {
                switch (msg.what) {
                    case GETDATA:
                        // The order matters: new resources first, then the layout for
                        // hasFreeEquipment, then its state. initViewState uses the views initView
                        // finds and the adapter initResources creates.
                        freeInstallEquipAct.initResources();
                        freeInstallEquipAct.initView();
                        freeInstallEquipAct.initViewState();
                        break;
                    case DATACHANGE:
                        // Only repaints rows. The layout and counts stay as the last GETDATA left
                        // them.
                        freeInstallEquipAct.adapter.notifyDataSetChanged();
                        break;
                }
            }
            super.handleMessage(msg);
        }
    }
}
