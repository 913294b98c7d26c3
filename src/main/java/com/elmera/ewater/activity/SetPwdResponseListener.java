/*
 * Handles the set-password reply for ACT_SetNewPwdOfGetCash. Only HANDLE_SUCCESS shows a success
 * toast and closes the screen with the right-out slide. Any other code, a missing one included,
 * shows a failure toast and leaves the screen open.
 */
package com.elmera.ewater.activity;

import android.widget.Toast;

import com.android.volley.Response;
import com.elmera.ewater.base.YiActivity.ANIM_TYPE;
import com.elmera.ewater.utils.Constants;
import com.elmera.ewater.utils.JsonUtil;
import com.elmera.ewater.utils.ToastUtil;

class SetPwdResponseListener implements Response.Listener<String> {

    private final ACT_SetNewPwdOfGetCash activity;

    SetPwdResponseListener(ACT_SetNewPwdOfGetCash activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(String response) {
        if ("HANDLE_SUCCESS".equals(JsonUtil.getValue(response, Constants.resultCode))) {
            ToastUtil.showToast("设置成功", Toast.LENGTH_SHORT);
            activity.finish(ANIM_TYPE.RIGHT_OUT);
        } else {
            ToastUtil.showToast("设置失败", Toast.LENGTH_SHORT);
        }
    }
}
