/*
 * Shows a confirmation screen for a water machine order and submits it as one of two order kinds.
 * The order arrives as a JSON string in an intent extra. init reads orderType, picks the matching
 * extra and fills the views; in money-buy mode it also builds a cancel dialog and fetches a
 * recharge offer. The user picks an address in ACT_MyAddress, and onActivityResult stores it in
 * addressBean, which both submit paths require. The confirm button then queues either a normal
 * order, which opens ACT_ConfirmPay with the returned order id, or an advance order, which closes
 * the screen on success; loadingDialog stays up while either request is in flight on mQueue.
 */
package com.elmera.ewater.activity;

import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.elmera.ewater.R;
import com.elmera.ewater.annotation.ViewInject;
import com.elmera.ewater.base.YiActivity;
import com.elmera.ewater.bean.AddressBean;
import com.elmera.ewater.bean.JsonResultBean;
import com.elmera.ewater.bean.RechargeActivityBean;
import com.elmera.ewater.bean.WaterMachineOrderBean;
import com.elmera.ewater.constant.ConstantValue;
import com.elmera.ewater.utils.DialogUtils;
import com.elmera.ewater.utils.GsonUtil;
import com.elmera.ewater.utils.SpUtil;
import com.elmera.ewater.utils.ToastUtil;
import com.elmera.ewater.utils.YLog;
import com.elmera.ewater.widget.dialog.SimpleDialog;
import com.elmera.ewater.widget.dialog.YiBaseDialog;

import java.util.HashMap;
import java.util.Map;

public class ACT_ConfirmOrder extends YiActivity implements View.OnClickListener {
    private static final String TAG = "ACT_ConfirmOrder";
    @ViewInject(R.id.tv_machine_name)
    TextView tv_machine_name;

    @ViewInject(R.id.tv_machine_type)
    TextView tv_machine_type;

    @ViewInject(R.id.tv_machine_color)
    TextView tv_machine_color;

    @ViewInject(R.id.tv_machine_number)
    TextView tv_machine_number;

    @ViewInject(R.id.tv_machine_total_price)
    TextView tv_total_price;

    @ViewInject(R.id.tv_order_user_phone)
    TextView tv_order_user_phone;

    @ViewInject(R.id.tv_order_user_address)
    TextView tv_order_user_address;

    @ViewInject(R.id.iv_chose_address)
    ImageView iv_chose_address;

    @ViewInject(R.id.rl_confirm_order)
    RelativeLayout rl_confirm_order;

    @ViewInject(R.id.iv_act_confirm_order_back)
    ImageView backImageView;

    @ViewInject(R.id.tv_water_machine_type)
    TextView tv_water_machine_type;

    @ViewInject(R.id.tv_water_machine_price)
    TextView tv_water_machine_price;

    @ViewInject(R.id.tv_recharge_privilege)
    TextView tv_recharge_privilege;

    @ViewInject(R.id.line2)
    View line2;

    @ViewInject(R.id.line5)
    View line5;

    /**
     * Set only by onActivityResult; while it is null, neither submit path sends a request.
     */
    private AddressBean addressBean;
    /**
     * Parsed from orderJsonStr by whichever display method init runs; the code checks it for null
     * before filling views.
     */
    private WaterMachineOrderBean orderBean;
    private String orderJsonStr;
    /**
     * Built only in setShowOfModelMoneyBuy, which runs exactly when orderType is the money-buy
     * constant, the same condition under which the back handlers show it.
     */
    private SimpleDialog mDialog;

    private Dialog loadingDialog;
    private int orderType;

    @Override
    protected int getLayoutId() {
        return R.layout.act_confirm_order;
    }

    /**
     * True only in the money-buy branch of init; onClick uses it to choose the submit path, and an
     * orderType matching neither constant leaves it false.
     */
    private boolean modelMoneyBuy = false;

    @Override
    public void init() {
        // Created before anything else because both submit paths show and dismiss it.
        initLoadingDialog();
        // A missing extra defaults to money-buy mode.
        orderType = getIntent().getIntExtra("orderType", ConstantValue.ORDER_TYPE_MONEY_BUY);

        // Each mode reads a different extra key; an orderType matching neither constant fills no
        // views and leaves orderJsonStr null.
        if (orderType == ConstantValue.ORDER_TYPE_FREE_INSTALL) {
            orderJsonStr = getIntent().getStringExtra("freeInstallEquipData");
            Log.i(TAG, "freeInstallStr = " + orderJsonStr);
            modelMoneyBuy = false;
            setShowModelFreeInstall();
        } else if (orderType == ConstantValue.ORDER_TYPE_MONEY_BUY) {
            orderJsonStr = getIntent().getStringExtra("order_data");
            Log.i(TAG, "orderJsonStr = " + orderJsonStr);
            modelMoneyBuy = true;
            setShowOfModelMoneyBuy();
        }
        iv_chose_address.setOnClickListener(this);
        backImageView.setOnClickListener(this);
        rl_confirm_order.setOnClickListener(this);
    }

    //模式为免费安装的订单显示
    private void setShowModelFreeInstall() {

        // Hides the model, price and recharge offer rows with their divider lines, leaving name,
        // color, count, phone and address.
        tv_machine_type.setVisibility(View.GONE);
        tv_water_machine_type.setVisibility(View.GONE);
        line2.setVisibility(View.GONE);

        tv_total_price.setVisibility(View.GONE);

        tv_water_machine_price.setVisibility(View.GONE);
        line5.setVisibility(View.GONE);

        tv_recharge_privilege.setVisibility(View.GONE);

        orderBean = GsonUtil.fromJson(orderJsonStr, WaterMachineOrderBean.class);

        if (orderBean != null) {
            tv_machine_name.setText(orderBean.name);
            String color = orderBean.color;
            // Color codes "1" to "3" each set a label; any other code leaves the view with its
            // layout text.
            if (color.equals("1")) {
                tv_machine_color.setText("香槟金");
            }
            if (color.equals("2")) {
                tv_machine_color.setText("太空银");
            }
            if (color.equals("3")) {
                tv_machine_color.setText("玫瑰金");
            }
            tv_machine_number.setText(orderBean.number + "台");
            // Phone comes from shared preferences, or an empty string when none is stored.
            tv_order_user_phone.setText(SpUtil.getInstance(mContext).getString("phone", ""));
        }

    }

    private void setShowOfModelMoneyBuy() {
        //填充显示
        orderBean = GsonUtil.fromJson(orderJsonStr, WaterMachineOrderBean.class);
        if (orderBean != null) {
            tv_machine_name.setText(orderBean.name);
            String modal = orderBean.modal;
            String color = orderBean.color;
            // Model codes "1" and "2" set an edition label; other codes leave the view unchanged.
            if (modal.equals("1")) {
                tv_machine_type.setText("标准版");
            }
            if (modal.equals("2")) {
                tv_machine_type.setText("尊享版");
            }
            if (color.equals("1")) {
                tv_machine_color.setText("香槟金");
            }
            if (color.equals("2")) {
                tv_machine_color.setText("太空银");
            }
            if (color.equals("3")) {
                tv_machine_color.setText("玫瑰金");
            }
            tv_machine_number.setText(orderBean.number + "台");
            // Shows the amount as passed in by the caller; nothing here recomputes it from count
            // or model.
            tv_total_price.setText("￥" + orderBean.amount);
            tv_order_user_phone.setText(SpUtil.getInstance(mContext).getString("phone", ""));
        }

        // Only the right button finishes the screen; either button dismisses the dialog first.
        mDialog = SimpleDialog.builder(mContext, "确定要取消订单吗?", "取消", "确定", new YiBaseDialog.OnButtonClickListener2() {
            @Override
            public void onClick(YiBaseDialog dialog, YiBaseDialog.BtnType buttonType) {
                dialog.dismiss();
                if (buttonType == YiBaseDialog.BtnType.RIGHT) {
                    finish(YiActivity.ANIM_TYPE.RIGHT_OUT);
                }
            }
        });

        // The offer text fills tv_recharge_privilege, a row that free-install mode hides.
        getRechargeActivity();
    }

    private void getRechargeActivity() {
        String url = "https://mobile.watershop.example/water-mobile/account/findRechargeActivity?token=" + SpUtil.getInstance(mContext).getToken();

        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String jsonStr) {

                RechargeActivityBean rechargeActivityBean = GsonUtil.fromJson(jsonStr, RechargeActivityBean.class);
                if (rechargeActivityBean != null) {
                    String resultCode = rechargeActivityBean.result_code;
                    // Only a HANDLE_SUCCESS code with non-null data changes the view; otherwise it
                    // keeps its layout text.
                    if (resultCode.equals("HANDLE_SUCCESS") && rechargeActivityBean.result_data != null) {
                        RechargeActivityBean.ActivityBean result_data = rechargeActivityBean.result_data;
                        if (orderBean != null) {
                            float percent = result_data.actPercent;
                            // Adds actPercent percent of the amount and rounds by adding 0.5
                            // before truncating: amount 199 with actPercent 10 gives 199 + 19.9 +
                            // 0.5 = 219.4, shown as 219.
                            int price = (int) (orderBean.amount + (orderBean.amount * percent / 100) + 0.5f);
                            tv_recharge_privilege.setText("现在订购立即赠送" + price + "元水费");
                        }
                    }
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed offer request only shows a toast; the order can still be submitted.
                showToastShort("网络异常");
            }
        });
        mQueue.add(request);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_act_confirm_order_back:
                // Same rule as onBackPressed: money-buy mode asks for confirmation, other modes
                // close at once.
                if (orderType == ConstantValue.ORDER_TYPE_MONEY_BUY) {        //模式为实价购买的订单对话框显示
                    mDialog.show();
                } else {
                    finish(YiActivity.ANIM_TYPE.RIGHT_OUT);
                }
                break;
            case R.id.iv_chose_address:
                // Request code 0 is the one onActivityResult accepts.
                startActivityForResult("flag", 1, ACT_MyAddress.class, 0, YiActivity.ANIM_TYPE.RIGHT_IN);
                break;
            case R.id.rl_confirm_order:
                YLog.e(this, "ModelMoneyBuy--" + modelMoneyBuy);
                // submitOrder checks the address itself, while the advance path checks through
                // checkAddrInput before any request is built.
                if (modelMoneyBuy) {//true为付款方式   ：  否则为 是免费安装
                    submitOrder();
                } else {
                    if (checkAddrInput()) {
                        addAdvanceOrder();
                    } else {
                        ToastUtil.showToast("请选择收货地址", Toast.LENGTH_SHORT);
                    }
                }
                break;
            default:
                break;
        }
    }

    private boolean checkAddrInput() {
        String addr = tv_order_user_address.getText().toString().trim();
        YLog.i(this, "addr" + addr);
        // After a cancelled pick the text is a different label, so the addressBean null check is
        // what rejects that case.
        return !"请选择收货地址".equals(addr) && addressBean != null;
    }

    private void addAdvanceOrder() {
        String url = "https://mobile.watershop.example/water-mobile/order/addAdvanceOrder";
        // Values are copied into finals when the user taps, so getParams sends the state as of
        // that moment.
        final String token = SpUtil.getInstance(this).getToken();
        final String colorCategory = orderBean.color;
        final String pictureUrl = orderBean.url;
        final String addrId = addressBean == null ? "" : addressBean.id;
        final String wpNumber = orderBean.number + "";
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i(TAG, "addAdvanceOrder RESOPNSE jsonStr = " + response);
                JsonResultBean resultBean = GsonUtil.fromJson(response, JsonResultBean.class);
                String resultCode = resultBean == null ? "" : resultBean.result_code;
                // A response that fails to parse yields an empty code and falls into the failure
                // toast.
                if (!TextUtils.isEmpty(resultCode) && "HANDLE_SUCCESS".equals(resultCode)) {
                    ToastUtil.showToast("订购成功.." , Toast.LENGTH_SHORT);
                    finish(ANIM_TYPE.RIGHT_OUT);
                } else {
                    ToastUtil.showToast("订购失败..", Toast.LENGTH_SHORT);
                }
                // Runs after both branches; on success finish has already been requested.
                loadingDialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showToast("网络出错", Toast.LENGTH_SHORT);
                Log.e(TAG, "网络请求错误  error = " + error);
                loadingDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("token", token);
                params.put("colorCategory", colorCategory);
                params.put("pictureUrl", pictureUrl);
                params.put("addrId", addrId);
                params.put("wpNumber", wpNumber);
                // The log line shows only whether a token exists, not its value.
                Log.v(TAG, "token" + (token == null ? " null" : " not null ") + ",colorCategory = " + colorCategory + ",pictureUrl = " + pictureUrl
                        + ",addrId = " + addrId + ",wpNumber = " + wpNumber);
                return params;
            }
        };
        // Shown just before queuing; each listener dismisses it, so one response or error always
        // closes it.
        loadingDialog.show();
        mQueue.add(request);
    }

    private void initLoadingDialog() {
        loadingDialog = DialogUtils.createLoadingDialog(mContext, "请稍等..");
        // The attributes are read and written back unchanged; only the gravity set on the window
        // takes effect, centering the dialog.
        WindowManager.LayoutParams attributes = loadingDialog.getWindow().getAttributes();
        Window window = loadingDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        loadingDialog.getWindow().setAttributes(attributes);
    }

    private void submitOrder() {
        String address = tv_order_user_address.getText().toString();
        // Three checks: the prompt text, an empty field, and a null addressBean, the last of which
        // also catches the label set after a cancelled pick.
        if (address.equals("请选择收货地址") || TextUtils.isEmpty(address) || addressBean == null) {
            showToastShort("请选择收货地址");
            return;
        }
        String url = "https://mobile.watershop.example/water-mobile/order/addNormalOrder";

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String jsonStr) {
                JsonResultBean resultBean = GsonUtil.fromJson(jsonStr, JsonResultBean.class);
                // On success result_data is cast to String and used as the order id for the
                // payment screen.
                if (resultBean != null && resultBean.result_code.equals("HANDLE_SUCCESS")) {
                    String orderId = (String) resultBean.result_data;
                    // The extras are staged through the base class and then startActivity opens
                    // ACT_ConfirmPay; finish removes this screen from the back stack.
                    putExtra("orderId", orderId);
                    putExtra("productName", orderBean.name);
                    putExtra("money", orderBean.amount + "");
                    startActivity(ACT_ConfirmPay.class, YiActivity.ANIM_TYPE.RIGHT_IN);
                    finish();
                } else {
                    showToastShort("服务器异常，请稍后重试");
                }
                loadingDialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showToastShort("网络异常");
                loadingDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Unlike addAdvanceOrder, fields are read when Volley builds the request body
                // after queuing. This path also sends productId and amountOrder.
                HashMap<String, String> map = new HashMap<>();
                map.put("token", SpUtil.getInstance(mContext).getToken());
                map.put("colorCategory", orderBean.color);
                map.put("pictureUrl", orderBean.url);
                map.put("addrId", addressBean.id);
                map.put("productId", orderBean.id);
                map.put("wpNumber", orderBean.number + "");
                map.put("amountOrder", orderBean.amount + "");
                return map;
            }
        };
        loadingDialog.show();
        mQueue.add(request);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 0 with result code 1 and a non-null intent is accepted.
        if (requestCode == 0 && resultCode == 1 && data != null) {
            addressBean = (AddressBean) data.getSerializableExtra("addressBean");
            if (addressBean != null) {
                tv_order_user_address.setText(addressBean.addrDetail);
            }
        } else {
            // Any other result, including a cancelled pick or an unrelated request code, drops a
            // previously chosen address and shows the no-address label.
            addressBean = null;
            tv_order_user_address.setText("暂无收货地址");
        }
    }

    @Override
    public void onBackPressed() {
        // In money-buy mode the system back key shows the cancel dialog instead of closing, which
        // matches the back icon.
        if (orderType == ConstantValue.ORDER_TYPE_MONEY_BUY) {
            mDialog.show();
        } else {
            super.onBackPressed();
        }
    }
}
