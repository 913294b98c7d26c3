/*
 * Screen for changing the pay password. The user types the old password once and the new one
 * twice, and the new value is posted to the account service. init wires the back and confirm
 * clicks and turns the three item views' input fields into masked numeric fields. onClick runs the
 * checks in order, and only when every check passes does changePassword build a Volley POST with
 * the stored token and queue it. The response listener maps the server's result_code to a toast
 * and closes the screen only on success.
 */
package com.elmera.ewater.activity;

import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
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
import com.elmera.ewater.bean.JsonResultBean;
import com.elmera.ewater.utils.GsonUtil;
import com.elmera.ewater.utils.InputCheckUtil;
import com.elmera.ewater.utils.SpUtil;
import com.elmera.ewater.utils.ToastUtil;
import com.elmera.ewater.widget.ActivityItemView;

import java.util.HashMap;
import java.util.Map;

public class ACT_ChangePwdOfGetCache extends YiActivity implements View.OnClickListener {

    private static final String TAG = "ACT_ChangePwdOfGetCache";

    @ViewInject(R.id.change_pwd_of_get_cache_back)
    ImageView backIv;

    @ViewInject(R.id.cpogc_old_pwd_item)
    private ActivityItemView oldPwdItem;

    @ViewInject(R.id.cpogc_new_pwd_item)
    private ActivityItemView newPwdItem;

    @ViewInject(R.id.cpogc_confirm_new_pwd_item)
    private ActivityItemView confirmNewPwdItem;

    @ViewInject(R.id.change_pwd_of_get_cache_confirm_container)
    private RelativeLayout confirm;

    /**
     * These input fields are taken from the three item views in initView, so they stay null until
     * init has run.
     */
    private EditText oldPwdEt;
    private EditText newPwdEt;
    private EditText confirmNewPwdEt;

    /**
     * This is read from shared preferences under the key "phone" with "" as the default, and in
     * this class it is only written to the log.
     */
    private String defaultPhoneNumber;

    @Override
    protected int getLayoutId() {
        return R.layout.act_change_pwd_of_get_cache;
    }

    @Override
    public void init() {
        // initView must run first, since it fills the EditText fields that the click handling and
        // the request code read.
        initView();
        initResources();
        initViewState();
    }

    private void initView() {
        backIv.setOnClickListener(this);
        confirm.setOnClickListener(this);

        oldPwdEt = (EditText) oldPwdItem.getInputView();
        newPwdEt = (EditText) newPwdItem.getInputView();
        confirmNewPwdEt = (EditText) confirmNewPwdItem.getInputView();
        // A number class with the password variation gives a digits-only keyboard with masked
        // text, and setPwdModel is applied to each item as well.
        oldPwdEt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        newPwdEt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        confirmNewPwdEt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        oldPwdItem.setPwdModel(true);
        newPwdItem.setPwdModel(true);
        confirmNewPwdItem.setPwdModel(true);
    }

    private void initResources() {
        defaultPhoneNumber = SpUtil.getInstance(this).getString("phone", "");
        Log.d(TAG, "defaultPhoneNumber = " + defaultPhoneNumber);
    }

    private void initViewState() {

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.change_pwd_of_get_cache_back:
                finish(ANIM_TYPE.RIGHT_OUT);
                break;
            case R.id.change_pwd_of_get_cache_confirm_container:
                // The label array and the field array are passed as parallel arrays, one label per
                // field in the same order.
                String[] strs = new String[]{"旧密码输入", "新密码输入", "新密码输入"};
                TextView[] tvs = new TextView[]{oldPwdEt, newPwdEt, confirmNewPwdEt};
                if (InputCheckUtil.massiveCheckAndRemind(strs, tvs)) {
                    if (InputCheckUtil.inputIsSame(newPwdItem.getInputView(), confirmNewPwdItem.getInputView())) {
                        // The length rule is checked only after the two new entries match: "12345"
                        // has length 5 and stops here with a toast, while "123456" goes on to
                        // changePassword.
                        if (confirmNewPwdEt.getText().toString().length() < 6) {
                            ToastUtil.showToast("新密码不足六位，请重设", Toast.LENGTH_SHORT);
                            return;
                        }
                        changePassword();
                    } else {
                        ToastUtil.showToast("两次新密码输入不一致", Toast.LENGTH_SHORT);
                    }
                }
                break;
        }
    }

    private void changePassword() {
        // The token and both passwords are read once here and captured by getParams below, and the
        // old and new values are trimmed before they are sent.
        String token = SpUtil.getInstance(this).getToken();
        final String oldPwd = oldPwdEt.getText().toString().trim();
        final String newPwd = newPwdEt.getText().toString().trim();
        Log.d(TAG, "token" + ((token == null) ? " null" : " not null "));

        String url = "https://api.water.example/water-mobile/account/modifyPayPassword";
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String jsonStr) {
                        Log.i(TAG, "setPassword RESOPNSE jsonStr = " + jsonStr);
                        // A null parse result gives an empty code, which matches none of the named
                        // cases and ends in the last branch, and only HANDLE_SUCCESS closes the
                        // screen.
                        JsonResultBean result = GsonUtil.fromJson(jsonStr, JsonResultBean.class);
                        String resultCode = result == null ? "" : result.result_code;
                        if (!TextUtils.isEmpty(resultCode) && "HANDLE_SUCCESS".equals(resultCode)) {
                            ToastUtil.showToast("设置成功", Toast.LENGTH_SHORT);
                            finish(ANIM_TYPE.RIGHT_OUT);
                        } else if ("SMS_CODE_ERROR".equals(resultCode)) {
                            ToastUtil.showToast("验证码错误", Toast.LENGTH_SHORT);
                        } else if ("SMS_CODE_NOT_EXISTS".equals(resultCode)) {
                            ToastUtil.showToast("验证码不存在", Toast.LENGTH_SHORT);
                        } else {
                            // Every code other than the three named ones, including an empty one,
                            // lands here.
                            ToastUtil.showToast("原密码错误", Toast.LENGTH_SHORT);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Failed requests come here instead of onResponse, and the screen stays
                        // open so the user can try again.
                        ToastUtil.showToast("网络出错", Toast.LENGTH_SHORT);
                        Log.e(TAG, "网络请求错误  error = " + error);
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("token", token);
                map.put("oldPayPassword", oldPwd);
                map.put("newPayPassword", newPwd);
                Log.v(TAG, "token" + ((token == null) ? " null" : " not null "));
                return map;
            }
        };
        // mQueue comes from YiActivity, and the listeners above run once the queued request
        // completes.
        mQueue.add(stringRequest);
    }


}
