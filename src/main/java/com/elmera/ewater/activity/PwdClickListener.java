/*
 * Handles back and submit on the screen for setting a new withdrawal password. Submit runs its
 * checks in order, stops at the first failure with a toast, and calls submitPassword only when
 * every check passes.
 */
package com.elmera.ewater.activity;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.elmera.ewater.R;
import com.elmera.ewater.base.YiActivity.ANIM_TYPE;
import com.elmera.ewater.utils.InputCheckUtil;
import com.elmera.ewater.utils.ToastUtil;

/**
 * 设定新提现密码页的点击，检查与ACT_SetNewPwdOfGetCache相同：都已填写、两次一致、至少6位
 */
class PwdClickListener implements View.OnClickListener {

    private final ACT_SetNewPwdOfGetCash activity;

    PwdClickListener(ACT_SetNewPwdOfGetCash activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_reset_pwd_new_back:
                activity.finish(ANIM_TYPE.RIGHT_OUT);
                break;
            case R.id.rl_reset_pwd_new_submit:
                // Both fields have the same label, so the reminder for an empty field uses the
                // same wording whichever field is empty.
                if (!InputCheckUtil.massiveCheckAndRemind(new String[]{"密码输入", "密码输入"},
                        new TextView[]{activity.passwordEdit, activity.confirmEdit})) {
                    return;
                }
                if (!InputCheckUtil.inputIsSame(activity.passwordEdit, activity.confirmEdit)) {
                    ToastUtil.showToast("两次输入不一致", Toast.LENGTH_SHORT);
                    return;
                }
                // Length is counted after trim; for example, " 12345 " counts as 5 and is
                // rejected, while 123456 passes. Only confirmEdit is measured, since the previous
                // step has already required both fields to match.
                if (activity.confirmEdit.getText().toString().trim().length() < 6) {
                    ToastUtil.showToast("密码小于六位，请输入六位纯数字密码", Toast.LENGTH_SHORT);
                    return;
                }
                activity.submitPassword();
                break;
            default:
                break;
        }
    }
}
