/*
 * Maps the reset-password reply's result code to an outcome. Success moves on to ACT_GetCash, the
 * two SMS-code errors each get their own toast, and every other code gets a generic failure toast.
 */
package com.elmera.ewater.activity;

import android.widget.Toast;

import com.android.volley.Response;
import com.elmera.ewater.base.YiActivity.ANIM_TYPE;
import com.elmera.ewater.utils.Constants;
import com.elmera.ewater.utils.JsonUtil;
import com.elmera.ewater.utils.ToastUtil;

/**
 * 设置成功后去申请提现，与ACT_SetPwdOfGetCache相同
 */
class SetPwdWithSmsResponseListener implements Response.Listener<String> {

    private final ACT_SetPwdOfGetCash activity;

    SetPwdWithSmsResponseListener(ACT_SetPwdOfGetCash activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(String response) {
        // The code is read once and then compared with each known value; a null value falls
        // through to the final branch.
        Object code = JsonUtil.getValue(response, Constants.resultCode);
        if ("HANDLE_SUCCESS".equals(code)) {
            ToastUtil.showToast("设置成功", Toast.LENGTH_SHORT);
            // Carries this screen's couldGetCache extra forward to ACT_GetCash, using 0 when the
            // extra is absent.
            activity.putExtra("couldGetCache", activity.getIntent().getDoubleExtra("couldGetCache", 0));
            activity.startActivity(ACT_GetCash.class, ANIM_TYPE.RIGHT_IN);
            // Finishes after ACT_GetCash is started, so going back from that screen skips this
            // one.
            activity.finish();
        } else if ("SMS_CODE_ERROR".equals(code)) {
            ToastUtil.showToast("验证码错误", Toast.LENGTH_SHORT);
        } else if ("SMS_CODE_NOT_EXISTS".equals(code)) {
            ToastUtil.showToast("验证码不存在", Toast.LENGTH_SHORT);
        } else {
            ToastUtil.showToast("设置失败，请重新操作.", Toast.LENGTH_SHORT);
        }
    }
}
