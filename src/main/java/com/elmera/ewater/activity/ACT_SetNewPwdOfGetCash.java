/*
 * Second step of resetting the withdrawal password: the SMS code comes in from the previous
 * screen, and the user enters the new password twice. init reads the code from the "vertifyCode"
 * extra, wires the back and submit views to PwdClickListener and sets both fields to hidden
 * numeric input. submitPassword posts the token, the password and the stored code to
 * setPayPassword with its own response and error listeners.
 */
package com.elmera.ewater.activity;

import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.Request;
import com.elmera.ewater.R;
import com.elmera.ewater.annotation.ViewInject;
import com.elmera.ewater.base.YiActivity;
import com.elmera.ewater.utils.YLog;
import com.elmera.ewater.utils.SpUtil;
import com.elmera.ewater.widget.ActivityItemView;

/**
 * 重置提现密码的设定新密码
 */
public class ACT_SetNewPwdOfGetCash extends YiActivity {

    @ViewInject(R.id.iv_reset_pwd_new_back)
    private ImageView backButton;
    @ViewInject(R.id.aiv_reset_pwd_new_pwd)
    private ActivityItemView passwordItem;
    @ViewInject(R.id.aiv_reset_pwd_new_nextpwd)
    private ActivityItemView confirmItem;
    @ViewInject(R.id.rl_reset_pwd_new_submit)
    private RelativeLayout submitLayout;
    EditText passwordEdit;
    EditText confirmEdit;
    /**
     * Sent unchanged by submitPassword; it is null if the previous screen did not supply the
     * extra.
     */
    String smsCode;//上一个界面传来的验证码
    private View.OnClickListener clickListener = new PwdClickListener(this);

    /**
     * Sends the token, the trimmed text of the confirmation field and smsCode. The first password
     * field is not sent.
     */
    protected void submitPassword() {
        String token = SpUtil.getInstance(this).getToken();
        // Leading and trailing spaces are trimmed before sending.
        String payPassword = confirmEdit.getText().toString().trim();//使用最后输入的后面的密码框中的内容
        YLog.i(this, "setPayPassword");
        SetPwdRequestWithSms request = new SetPwdRequestWithSms(
                this, Request.Method.POST, "https://mobile.service.example/app-mobile/account/setPayPassword",
                new SetPwdResponseListener(this),
                new SetPwdErrorListener(this), token, payPassword, smsCode);
        // The request only runs once the shared queue dispatches it, and its outcome reaches
        // SetPwdResponseListener or SetPwdErrorListener.
        mQueue.add(request);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ac_reset_pwdnew;
    }

    @Override
    public void init() {
        // 获取前一个页面传来的验证码
        YLog.deBug = false;
        // The injected views are used just below, so they must already be bound when init runs.
        smsCode = getIntent().getStringExtra("vertifyCode");
        YLog.i(this, "vertifyCode received");

        backButton.setOnClickListener(clickListener);
        submitLayout.setOnClickListener(clickListener);

        // Both input views are cast to EditText, so ActivityItemView must supply an EditText or
        // the cast throws.
        passwordEdit = (EditText) passwordItem.getInputView();
        confirmEdit = (EditText) confirmItem.getInputView();
        // The number class with the password variation gives a numeric keypad and masks the typed
        // digits.
        passwordEdit.setInputType(InputType.TYPE_NUMBER_VARIATION_PASSWORD
                | InputType.TYPE_CLASS_NUMBER);
        confirmEdit.setInputType(InputType.TYPE_NUMBER_VARIATION_PASSWORD
                | InputType.TYPE_CLASS_NUMBER);
        passwordItem.setPwdModel(true);
        confirmItem.setPwdModel(true);
    }
}
