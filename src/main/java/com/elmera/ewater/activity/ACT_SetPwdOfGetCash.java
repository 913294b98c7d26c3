/*
 * First step of resetting the withdrawal password: two password fields plus an SMS-code widget
 * tied to the stored phone number. init runs loadPhone, bindViews and setupSmsView in that order,
 * since setupSmsView needs the phone loaded first. submitPassword reads the confirmation field and
 * the typed SMS code and posts them with the token to setPayPassword.
 */
package com.elmera.ewater.activity;

import android.os.Bundle;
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
import com.elmera.ewater.widget.SMSCodeView;

/**
 * 重置提现密码
 */
public class ACT_SetPwdOfGetCash extends YiActivity {

    @ViewInject(R.id.iv_reset_pwd_back)
    private ImageView backButton;
    @ViewInject(R.id.rl_reset_pwd_next)
    private RelativeLayout submitLayout;
    @ViewInject(R.id.aiv_reset_pwd_pwd)
    private ActivityItemView passwordItem;
    @ViewInject(R.id.aiv_reset_pwd_nextpwd)
    private ActivityItemView confirmItem;
    @ViewInject(R.id.scv_reset_pwd_sms)
    private SMSCodeView smsView;
    EditText passwordEdit;
    EditText confirmEdit;
    EditText smsEdit;
    private String phone;//用于获取短信验证码的手机号
    private View.OnClickListener clickListener = new SetPwdClickListener(this);

    private void loadPhone() {
        YLog.deBug = false;
        // An empty string is used when no phone number is stored.
        phone = SpUtil.getInstance(this).getString("phone", "");
        YLog.i(this, "defaultPhoneNumber = " + phone);
    }

    private void bindViews() {
        // This finds the same view that submitLayout is injected from, so both calls attach the
        // same listener.
        findViewById(R.id.rl_reset_pwd_next).setOnClickListener(clickListener);

        backButton.setOnClickListener(clickListener);
        submitLayout.setOnClickListener(clickListener);

        passwordEdit = (EditText) passwordItem.getInputView();
        confirmEdit = (EditText) confirmItem.getInputView();
        smsEdit = smsView.getVertifyCodeEt();
        passwordEdit.setInputType(InputType.TYPE_NUMBER_VARIATION_PASSWORD
                | InputType.TYPE_CLASS_NUMBER);
        confirmEdit.setInputType(InputType.TYPE_NUMBER_VARIATION_PASSWORD
                | InputType.TYPE_CLASS_NUMBER);
        passwordItem.setPwdModel(true);
        confirmItem.setPwdModel(true);
    }

    private void setupSmsView() {
        //设置短信验证码控件
        smsView.setDefaultNumber(phone);
        // Passes a fixed template identifier to the SMS widget.
        smsView.setSMSTemplate("23150");
        smsView.setEditPhoneEnable(false);
    }

    //提交新的提现密码和短信验证码
    final void submitPassword() {
        String token = SpUtil.getInstance(this).getToken();
        // Only the confirmation field is sent; the first password field is not read here.
        String payPassword = confirmEdit.getText().toString().trim();
        // The SMS code is read from the widget's own input field and trimmed like the password.
        String smsCode = smsEdit.getText().toString().trim();

        YLog.i(this, "setPayPassword");

        SetPwdRequestWithSms request = new SetPwdRequestWithSms(this, Request.Method.POST,
                "https://mobile.service.example/app-mobile/account/setPayPassword",
                new SetPwdWithSmsResponseListener(this),
                new SetPwdWithSmsErrorListener(this),
                token, payPassword, smsCode);
        mQueue.add(request);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ac_reset_pwdsms;
    }

    @Override
    public void init() {
        //获取绑定的手机号
        loadPhone();
        //加载布局文件中的控件并注册事件
        bindViews();
        //设置短信验证码控件
        setupSmsView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
