/*
 * Lets the user set a new numeric pay password, using a verification code passed in through the
 * launching intent. The confirm button checks that both fields are filled and equal and that the
 * confirm field holds at least six characters; only then does setNewPwd post the stored token, the
 * password and the code. A success code closes the screen; any other reply or a network error
 * shows a toast and leaves the form open.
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

public class ACT_SetNewPwdOfGetCache extends YiActivity {
    private static final String TAG = "ACT_SetNewPwdOfGetCache";

    @ViewInject(R.id.iv_act_set_new_pwd_get_cache_back)
    private ImageView backIv;
    @ViewInject(R.id.set_new_pwd_of_get_cache_confirm_container)
    private RelativeLayout confirm;
    @ViewInject(R.id.snpogc_new_pwd_item)
    private ActivityItemView newPwdItem;
    @ViewInject(R.id.snpogc_confirm_new_pwd_item)
    private ActivityItemView confirmNewPwdItem;
    /**
     * Taken from the ActivityItemView rows in init and null before it runs; the click listener
     * depends on them.
     */
    private EditText newPwdEt;
    private EditText confirmNewPwdEt;
    /**
     * Extra "vertifyCode" from the intent, sent as smsCode; it may be null if the extra is absent.
     */
    private String vertifyCode;
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_act_set_new_pwd_get_cache_back:
                    finish(ANIM_TYPE.RIGHT_OUT);
                    break;
                case R.id.set_new_pwd_of_get_cache_confirm_container:
                    // Labels pair with the views by index; on a failed check the method returns
                    // silently, leaving any prompt to InputCheckUtil.
                    if (InputCheckUtil.massiveCheckAndRemind(new String[]{"密码输入", "密码输入"},
                            new TextView[]{newPwdEt, confirmNewPwdEt})) {
                        if (InputCheckUtil.inputIsSame(newPwdEt, confirmNewPwdEt)) {
                            // Only the confirm field's trimmed length is checked, since
                            // inputIsSame has just matched the two. Example: "12345" has length 5,
                            // so the toast is shown and nothing is sent; there is no upper limit
                            // here.
                            if(confirmNewPwdEt.getText().toString().trim().length()<6){
                                ToastUtil.showToast("密码小于六位，请输入六位纯数字密码",Toast.LENGTH_SHORT);
                                return;
                            }else{
                                setNewPwd();
                                return;
                            }
                        } else {
                            ToastUtil.showToast("两次输入不一致", Toast.LENGTH_SHORT);
                            return;
                        }
                    } else {
                        return;
                    }

                default:
                    break;
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.act_set_new_pwd_of_get_cache;
    }

    @Override
    public void init() {
        vertifyCode = getIntent().getStringExtra("vertifyCode");
        // Logs only whether the code is present, never its value.
        Log.d(TAG, "vertifyCode received = " + !TextUtils.isEmpty(vertifyCode));
        backIv.setOnClickListener(mClickListener);
        confirm.setOnClickListener(mClickListener);

        newPwdEt = (EditText) newPwdItem.getInputView();
        confirmNewPwdEt = (EditText) confirmNewPwdItem.getInputView();
        // Number class with the password variation gives a digit keypad with masked input.
        newPwdEt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        confirmNewPwdEt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);

        newPwdItem.setPwdModel(true);
        confirmNewPwdItem.setPwdModel(true);

    }

    /**
     * The token and password are read once here into finals that getParams captures for the
     * request body.
     */
    protected void setNewPwd() {
        final String token = SpUtil.getInstance(this).getToken();
        final String payPassword = confirmNewPwdEt.getText().toString().trim();
        Log.d(TAG, "setNewPwd request");
        String url = "https://mobile.service.example/app-mobile/account/setPayPassword";
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String jsonStr) {
                Log.i(TAG, "setPassword RESOPNSE jsonStr = " + jsonStr);
                JsonResultBean resultBean = GsonUtil.fromJson(jsonStr,JsonResultBean.class);
                // A null bean becomes an empty code, which falls through to the failure toast.
                String resultCode = resultBean == null ? "" : resultBean.result_code;
                if (!TextUtils.isEmpty(resultCode) && "HANDLE_SUCCESS".equals(resultCode)) {
                    ToastUtil.showToast("设置成功", Toast.LENGTH_SHORT);
                    // Closes at once, without the delay that the Wi-Fi screen uses.
                    finish(ANIM_TYPE.RIGHT_OUT);
                } else {
                    ToastUtil.showToast("设置失败", Toast.LENGTH_SHORT);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showToast("网络出错", Toast.LENGTH_SHORT);
                Log.e(TAG, "网络请求错误  error = " + error);
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();
                params.put("token", token);
                params.put("payPassword", payPassword);
                params.put("smsCode", vertifyCode);
                return params;
            }
        };
        mQueue.add(request);

    }
}
