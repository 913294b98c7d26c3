/*
 * Shows one order's product name and amount, lets the user pick Alipay or WeChat, and starts the
 * payment. init reads the order from the launching intent and selects Alipay by default. The
 * choice is kept as the confirm button's tag ("02" or "03"). confirmPayOrder posts the order and
 * that tag to the server and passes the returned parameters either to PayByAliPay, whose result
 * comes back through mHandler, or to the WeChat API, whose result arrives as a broadcast to
 * payReceiver. On success both paths open the order-success screen; the back icon and back key ask
 * for confirmation first.
 */
package com.elmera.ewater.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.elmera.ewater.R;
import com.elmera.ewater.alipay.PayByAliPay;
import com.elmera.ewater.alipay.PayResult;
import com.elmera.ewater.annotation.ViewInject;
import com.elmera.ewater.base.YiActivity;
import com.elmera.ewater.bean.JsonResultBean;
import com.elmera.ewater.bean.WXPayParamsBean;
import com.elmera.ewater.utils.AndroidUtil;
import com.elmera.ewater.utils.GsonUtil;
import com.elmera.ewater.utils.SpUtil;
import com.elmera.ewater.widget.dialog.SimpleDialog;
import com.elmera.ewater.widget.dialog.YiBaseDialog;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

public class ACT_ConfirmPay extends YiActivity implements OnClickListener {
    /**
     * Payment-method codes sent to the server as paymentMethod and stored as the confirm button's
     * tag; confirmPayOrder compares the tag with them to choose which response bean to parse.
     */
    private static final String ALIPAY = "02";
    private static final String WEIXIN = "03";
    /**
     * 微信支付
     */
    // IWXAPI 是第三方app和微信通信的openapi接口
    private IWXAPI api;
    /**
     * Values of Message.what that mHandler switches on: a payment result whose obj is the raw
     * result string, or the missing-client case, which only shows a toast.
     */
    private static final int FLAG_ALIPAY = 1;
    private static final int FLAG_ALIPAY_NOT_EXIST = 2;
    @ViewInject(R.id.iv_act_confirm_pay_back)
    ImageView backImageView;
    @ViewInject(R.id.iv_pay_zfb)
    ImageView iv_pay_zfb;
    @ViewInject(R.id.iv_pay_wx)
    ImageView iv_pay_wx;
    @ViewInject(R.id.btn_confirm_pay)
    Button btn_confirm_pay;
    @ViewInject(R.id.tv_product_name)
    TextView tv_product_name;
    @ViewInject(R.id.tv_order_money)
    TextView tv_order_money;
    /**
     * Kept as fields because getParams runs later, when the queued request is sent, and must still
     * send them.
     */
    private String productName;
    private String orderId;
    /**
     * Built once in init and shared by the back icon and the back key, so both leave the screen
     * the same way.
     */
    private SimpleDialog mDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.act_confirm_pay;
    }

    @Override
    public void init() {

        Intent intent = getIntent();
        orderId = intent.getStringExtra("orderId");
        productName = intent.getStringExtra("productName");
        String money = intent.getStringExtra("money");

        tv_product_name.setText(productName);
        tv_order_money.setText("￥" + money);

        // Sets the button tag before any listener is attached, so confirmPayOrder always finds a
        // payment type to send.
        setDefaultChoice();

        backImageView.setOnClickListener(this);
        iv_pay_zfb.setOnClickListener(this);
        iv_pay_wx.setOnClickListener(this);
        btn_confirm_pay.setOnClickListener(this);

        // Payment-result broadcasts carry an errCode extra read by payReceiver; registered here
        // and unregistered in onDestroy, so the two must stay paired.
        IntentFilter filter = new IntentFilter("com.epx.pay.action_result");
        registerReceiver(payReceiver, filter);

        api = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID");
        // 将该app注册到微信
        api.registerApp("YOUR_WEIXIN_APP_ID");
        // The left button only dismisses the dialog; the right one also finishes the screen with
        // the right-out animation.
        mDialog = SimpleDialog.builder(mContext,
                "确定要取消支付吗?",
                "取消",
                "确定",
                new YiBaseDialog.OnButtonClickListener2() {
                    @Override
                    public void onClick(YiBaseDialog dialog, YiBaseDialog.BtnType type) {
                        dialog.dismiss();
                        if (type == YiBaseDialog.BtnType.RIGHT) {
                            ACT_ConfirmPay.this.finish(ANIM_TYPE.RIGHT_OUT);
                        }
                    }
                }
        );

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_act_confirm_pay_back:
                mDialog.show();
                break;

            case R.id.iv_pay_zfb:
                setDefaultChoice();
                break;

            // Switching to WeChat swaps both icons and replaces the tag with "03"; tapping the
            // Alipay icon restores the defaults.
            case R.id.iv_pay_wx:
                iv_pay_zfb.setImageDrawable(getResources().getDrawable(R.drawable.no_choose));
                iv_pay_wx.setImageDrawable(getResources().getDrawable(R.drawable.choose));
                btn_confirm_pay.setTag(WEIXIN);
                break;

            case R.id.btn_confirm_pay:
                confirmPayOrder();
                break;
        }

    }

    private void confirmPayOrder() {
        // Every branch of both listeners dismisses this dialog, so it cannot be left on screen
        // after a reply.
        final ProgressDialog progressDialog = AndroidUtil.showProgressDialog(mContext, "正在加载中...");
        // Read once and captured, so the reply is parsed for the method that was sent even if the
        // user changes the choice while the request is in flight.
        final String payType = (String) btn_confirm_pay.getTag();
        StringRequest request = new StringRequest(Request.Method.POST,
                "https://mobile.water-app.example/app-mobile/account/structureOrderPayParams",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String jsonStr) {
                        // The two checks are independent, but only one can match because the tag
                        // holds exactly one of the two codes.
                        if (payType.equals(ALIPAY)) {
                            JsonResultBean resultBean = GsonUtil.fromJson(jsonStr, JsonResultBean.class);
                            if (resultBean != null && resultBean.result_code.equals("HANDLE_SUCCESS")) {
                                progressDialog.dismiss();
                                // For Alipay the server's result_data is the parameter string
                                // itself; mHandler is handed over so that handleMessage can
                                // interpret the outcome.
                                String payParams = (String) resultBean.result_data;
                                PayByAliPay.pay(payParams, mContext, mHandler);
                            } else {
                                showToastShort("服务器异常，请稍后重试");
                                progressDialog.dismiss();
                            }
                        }

                        if (payType.equals(WEIXIN)) {
                            WXPayParamsBean wxPayParamsBean = GsonUtil.fromJson(jsonStr, WXPayParamsBean.class);
                            if (wxPayParamsBean != null && wxPayParamsBean.result_code.equals("HANDLE_SUCCESS")) {
                                progressDialog.dismiss();
                                WXPayParamsBean.WXPayBean wxPayBean = wxPayParamsBean.result_data;
                                // Without the WeChat client no request is sent and the user only
                                // sees a toast; the progress dialog is already dismissed.
                                if (api.isWXAppInstalled()) {
                                    PayReq request = new PayReq();
                                    request.appId = wxPayBean.appid;
                                    request.partnerId = wxPayBean.partnerid;
                                    request.prepayId = wxPayBean.prepayid;
                                    request.nonceStr = wxPayBean.noncestr;
                                    request.timeStamp = wxPayBean.timestamp;
                                    request.sign = wxPayBean.sign;
                                    request.packageValue = "Sign=WXPay";
                                    // sendReq does not return the payment outcome; that arrives
                                    // later as the broadcast handled by payReceiver.
                                    api.sendReq(request);
                                } else {
                                    showToastShort("您尚未安装微信客户端!");
                                }
                            } else {
                                progressDialog.dismiss();
                                showToastShort("服务器异常，请稍后重试");
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showToastShort("网络异常");
                        progressDialog.dismiss();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("token", SpUtil.getInstance(mContext).getToken());
                map.put("paymentMethod", payType);
                map.put("orderId", orderId);
                map.put("productName", productName);
                return map;
            }
        };
        // mQueue is inherited from YiActivity; the listeners above run when it delivers the reply.
        mQueue.add(request);
    }

    private void setDefaultChoice() {
        //默认选择支付宝
        iv_pay_zfb.setImageDrawable(getResources().getDrawable(R.drawable.choose));
        iv_pay_wx.setImageDrawable(getResources().getDrawable(R.drawable.no_choose));
        btn_confirm_pay.setTag(ALIPAY);  // 默认的支付方式 为 支付宝支付
    }

    BroadcastReceiver payReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.epx.pay.action_result")) {
                // A missing extra defaults to 1, which matches no case, so such a broadcast is
                // ignored. Example: errCode 0 opens ACT_OrderSuccessful and finishes this screen;
                // -2 or -1 only toast and keep the screen open for another try.
                int errCode = intent.getIntExtra("errCode", 1);
                switch (errCode) {
                    case 0:
                        startActivity(ACT_OrderSuccessful.class, ANIM_TYPE.RIGHT_IN);
                        // Finishing here keeps the back key on the success screen from returning
                        // to an already-paid order.
                        finish();
                        break;

                    case -2:
                        showToastShort("支付被取消!");
                        break;

                    case -1:
                        showToastShort("支付失败!");
                        break;
                }
            }
        }
    };

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case FLAG_ALIPAY: {
                    // msg.obj must be the result string; a non-String obj would fail this cast.
                    PayResult payResult = new PayResult((String) msg.obj);

                    //	返回码
                    String resultStatus = payResult.getResultStatus();
                    // resultStatus 为“9000”则代表支付成功
                    if (resultStatus.equals("9000")) {

                        // Same success handling as the WeChat broadcast: open the success screen,
                        // then finish this one.
                        startActivity(ACT_OrderSuccessful.class, ANIM_TYPE.RIGHT_IN);
                        finish();
                    } else {
                        // “8000”代表支付结果还在等待确认
                        if (TextUtils.equals(resultStatus, "8000")) {
                            // Every status other than success only shows a toast and leaves the
                            // screen open, so the user can pay again.
                            showToastShort("支付结果确认中!");
                        } else if (TextUtils.equals(resultStatus, "6001")) {
                            showToastShort("支付被取消!");
                        } else if (TextUtils.equals(resultStatus, "6002")) {
                            showToastShort("网络连接出错!");
                        } else {
                            showToastShort("支付失败!");
                        }
                    }
                    break;
                }
                case FLAG_ALIPAY_NOT_EXIST:
                    showToastShort("您尚未安装支付宝客户端!");
                    break;
                default:
                    break;
            }

        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (payReceiver != null) {
            // Pairs with registerReceiver in init; skipping it would leave the receiver registered
            // after the activity is gone.
            unregisterReceiver(payReceiver);
        }
    }

    @Override
    public void onBackPressed() {
        // The back key shows the same dialog as the back icon instead of closing immediately; only
        // the success paths call finish without asking.
        mDialog.show();
    }
}
