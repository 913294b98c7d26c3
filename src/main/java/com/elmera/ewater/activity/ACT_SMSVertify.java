/*
 * Verifies an SMS code before a password change. The stored phone number is shown in SMSCodeView
 * and cannot be edited. Confirming sends the saved token and the entered code to the server. If
 * the server accepts the code, the screen opens ACT_SetNewPwdOfGetCache with the code as
 * "vertifyCode" and finishes. A loading dialog, created once in init, is shown while the request
 * runs and is dismissed in both the response and error callbacks.
 */
package com.elmera.ewater.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.elmera.ewater.R;
import com.elmera.ewater.annotation.ViewInject;
import com.elmera.ewater.base.YiActivity;
import com.elmera.ewater.bean.JsonResultBean;
import com.elmera.ewater.utils.DialogUtils;
import com.elmera.ewater.utils.GsonUtil;
import com.elmera.ewater.utils.InputCheckUtil;
import com.elmera.ewater.utils.SpUtil;
import com.elmera.ewater.utils.ToastUtil;
import com.elmera.ewater.widget.SMSCodeView;

/**
 * 修改密码验证码界面
 */
public class ACT_SMSVertify extends YiActivity implements View.OnClickListener {
	private static final String TAG = "ACT_SMSVertify";

	@ViewInject(R.id.iv_act_sms_vertify_back)
	private ImageView backIv;//返回键
	
	@ViewInject(R.id.act_sms_vertify_identify_ivew)
	private SMSCodeView smsCodeView;
	
	private EditText smsVertifyCodeEt;//验证码输入框
	
	@ViewInject(R.id.act_sms_vertify_confirm_container)
	private RelativeLayout confirm;//确认按钮
	
	private String defaultPhoneNumber;
	private Dialog loadingDialog;

	@Override
	protected int getLayoutId() {
		return R.layout.act_sms_vertify;
	}

	@Override
	public void init() {
		backIv.setOnClickListener(this);
		confirm.setOnClickListener(this);
		// The code field belongs to SMSCodeView, so it is fetched from that view instead of being
		// injected.
		smsVertifyCodeEt = smsCodeView.getVertifyCodeEt();
		defaultPhoneNumber = SpUtil.getInstance(this).getString("phone", "");
		Log.d(TAG, "defaultPhoneNumber = " + defaultPhoneNumber);
		smsCodeView.setDefaultNumber(defaultPhoneNumber);
		// checkSMSCode sends the same template value, so the two must stay matched.
		smsCodeView.setSMSTemplate("23150");
		
		smsCodeView.setEditPhoneEnable(false);
		
		//Loading Dialog
		initLoadingDialog();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_act_sms_vertify_back:
			finish(ANIM_TYPE.RIGHT_OUT);
			break;
		case R.id.act_sms_vertify_confirm_container:
			// Nothing is sent when InputCheckUtil reports the code field as empty.
			if(!InputCheckUtil.isInputEmpty(smsVertifyCodeEt))
				checkSMSCode();
			break;
		default:
			break;
		}
	}

	/**
	 * 初始化加载Loading对话框
	 */
	private void initLoadingDialog() {
		// The dialog is built once here and reused by every checkSMSCode call.
		loadingDialog = DialogUtils.createLoadingDialog(mContext, "验证中..");
		WindowManager.LayoutParams params = loadingDialog.getWindow().getAttributes();
		loadingDialog.getWindow().setGravity(Gravity.CENTER);
		loadingDialog.getWindow().setAttributes(params);
	}
	
	/**
	 * 短信验证码校验，成功/失败提示，失败，提示错误
	 */
	private void checkSMSCode() {
		loadingDialog.show();
		String token = SpUtil.getInstance(ACT_SMSVertify.this).getToken();
		final String smsCode = smsVertifyCodeEt.getText().toString().trim();
		// Only the code is URI-encoded. The token and the template are inserted into the query as
		// they are.
		String url = "https://mobile.api.example/mobile-api/sms/checkedSmsCode?token=" + token + "&smsCode=" + Uri.encode(smsCode) + "&smsTemplate=23150";
		// This constructor has no method argument, so Volley sends a GET.
		StringRequest request = new StringRequest(url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.i(TAG, "checkSMSCode RESOPNSE jsonStr = " + response);
						JsonResultBean resultBean = GsonUtil.fromJson(response,JsonResultBean.class);
						String resultCode = "";
						// A body that does not parse gives an empty result code, which the next
						// check turns into the failure toast.
						resultCode = resultBean == null ? "" : resultBean.result_code;
						if (TextUtils.isEmpty(resultCode)) {
							ToastUtil.showToast("设置失败，请重新操作.", Toast.LENGTH_SHORT);
						} else if (resultCode.equals("HANDLE_SUCCESS")) {
							boolean isRight = (Boolean) resultBean.result_data;
							if(isRight){
								ToastUtil.showToast("验证成功", Toast.LENGTH_SHORT);
								// The code that was entered is passed on to the next screen as
								// "vertifyCode".
								Intent intent = new Intent(ACT_SMSVertify.this,ACT_SetNewPwdOfGetCache.class);
								intent.putExtra("vertifyCode", smsCode);
								startActivity(intent);
								finish();
								overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
							}else{
								ToastUtil.showToast("验证码错误", Toast.LENGTH_SHORT);
							}
						}else if(resultCode.equals("SMS_CODE_ERROR")){
							ToastUtil.showToast("验证码错误", Toast.LENGTH_SHORT);
						}else if(resultCode.equals("SMS_CODE_NOT_EXISTS")){
							ToastUtil.showToast("验证码不存在", Toast.LENGTH_SHORT);
						}
						else {
							ToastUtil.showToast("设置失败，请重新操作.", Toast.LENGTH_SHORT);
						}
						// The dialog is dismissed after every branch above, and the error listener
						// dismisses it too, so it closes whatever the reply.
						loadingDialog.dismiss();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ToastUtil.showToast("网络出错", Toast.LENGTH_SHORT);
						Log.e(TAG, "网络请求错误  error = " + error);
						loadingDialog.dismiss();
					}
				});
		mQueue.add(request);
	}
	
}
