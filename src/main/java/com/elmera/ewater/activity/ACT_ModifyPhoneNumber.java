/*
 * Lets a signed-in user replace their stored phone number in two steps. Typing an 11-character
 * number enables the code button. Pressing it asks the server whether that number is already
 * registered and, only if it is not, starts a countdown and requests an SMS code. The confirm
 * button then posts the number, the code and the saved token. On success the new number is written
 * to local preferences and the screen closes one second later. Both steps check the number again
 * with VerifyUtils.checkMobile, so the length check in the text watcher only controls the button
 * state.
 */
package com.elmera.ewater.activity;

import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.elmera.ewater.R;
import com.elmera.ewater.annotation.ViewInject;
import com.elmera.ewater.base.YiActivity;
import com.elmera.ewater.bean.JsonResultBean;
import com.elmera.ewater.utils.GsonUtil;
import com.elmera.ewater.utils.SpUtil;
import com.elmera.ewater.utils.TimerUtils;
import com.elmera.ewater.utils.VerifyUtils;

import java.util.HashMap;
import java.util.Map;

public class ACT_ModifyPhoneNumber extends YiActivity implements View.OnClickListener {

	@ViewInject(R.id.iv_act_modify_phone_back)
	ImageView back;//返回按钮
	
	@ViewInject(R.id.et_input_modify_number)
	EditText et_input_modify_number;//输入新手机号码，获取短信认证码
	
	@ViewInject(R.id.btn_confirm_modify)
	Button btn_confirm_modify;//确定修改
	
	@ViewInject(R.id.btn_modify_sms_code)
	Button btn_modify_sms_code;//获取短信认证码
	
	@ViewInject(R.id.et_modify_sms_code)
	EditText et_modify_sms_code;//输入新手机号收到的短信验证码
	
	@Override
	protected int getLayoutId() {
		return R.layout.act_modify_phone_number;
	}

	@Override
	public void init() {
		back.setOnClickListener(this);
		btn_modify_sms_code.setOnClickListener(this);
		btn_confirm_modify.setOnClickListener(this);
		
		//获取验证码的button默认不能点击显示灰色
		btn_modify_sms_code.setBackgroundDrawable(getResources().getDrawable(R.drawable.gray_background_recentage));
		// Disabled because the field starts empty; without this the code button could be pressed
		// before any number was typed.
		btn_modify_sms_code.setEnabled(false);
		
		//如果输入的手机号是11位，则"获取短信验证码"的按钮可以点击
		et_input_modify_number.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Length is measured after trim, so a number padded with spaces still counts as
				// 11. Only the length is checked here, and adding a 12th character or deleting one
				// disables the button again.
				if (s.toString().trim().length() == 11) {
					//设置获取验证码button蓝色背景，可以点击
					btn_modify_sms_code.setBackgroundDrawable(getResources().getDrawable(R.drawable.blue_background_recentage));
					btn_modify_sms_code.setEnabled(true);
				}else {
					//设置获取验证码button灰色背景，不可以点击
					
					btn_modify_sms_code.setBackgroundDrawable(getResources().getDrawable(R.drawable.gray_background_recentage));
					btn_modify_sms_code.setEnabled(false);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_act_modify_phone_back://返回按钮
			finish(YiActivity.ANIM_TYPE.RIGHT_OUT);
			break;
		
		case R.id.btn_modify_sms_code://获取短信验证码的按钮
			vertifyPhoneRegisted();
			break;
			
		case R.id.btn_confirm_modify://确定修改的按钮
			modifyPhoneNumber();
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * 修改手机号
	 */
	private void modifyPhoneNumber() {
		// Both values are read and trimmed once and kept final, so the response listener and
		// getParams use the same snapshot even if the fields are edited while the request is in
		// flight.
		final String phoneNumber = et_input_modify_number.getEditableText().toString().trim();
		final String smsCode = et_modify_sms_code.getEditableText().toString().trim();
		//验证是否未输入手机号
		if (TextUtils.isEmpty(phoneNumber)) {
			showToastShort("请输入手机号");
			return;
		}else if (!VerifyUtils.checkMobile(phoneNumber)) {
			showToastShort("输入的手机号不合法");
			return;
		}
		
		//验证是否为输入短信验证码
		if (TextUtils.isEmpty(smsCode)) {
			showToastShort("短信验证码不能为空");
			return;
		}
		
		// Sent as a POST whose token, phone and smsCode come from getParams below, not from the
		// URL.
		StringRequest request = new StringRequest(StringRequest.Method.POST, "https://mobile.waterapp.example/app-mobile/member/modifyMemberPhone", new Response.Listener<String>() {

			@Override
			public void onResponse(String jsonStr) {
				JsonResultBean resultBean = GsonUtil.fromJson(jsonStr, JsonResultBean.class);
				
				// A null bean from an unparseable reply, or any code other than the three checked,
				// falls through to the generic failure toast.
				if (resultBean != null && resultBean.result_code.equals("HANDLE_SUCCESS")) {//修改成功
					showToastShort("修改成功");
					//将本地手机号的信息更新
					SpUtil.getInstance(mContext).putString("phone", phoneNumber);
					// Volley delivers responses on the main thread, so this Handler posts there.
					// Closing after 1000 ms leaves the success toast visible before the screen
					// slides out.
					Handler handler = new Handler();
					//延时1s执行操作
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							//销毁当前界面，并切换动画
							finish(ANIM_TYPE.RIGHT_OUT);
						}
					}, 1000);
				}else if (resultBean != null && resultBean.result_code.equals("SMS_CODE_ERROR")) {//短信验证码错误
					showToastShort("短信验证码错误");
				}else if (resultBean != null && resultBean.result_code.equals("SMS_CODE_NOT_EXISTS")){//此短信验证码不存在
					showToastShort("短信验证码不存在，忘了点击获取验证码了么？");
				}else {//修改错误
					showToastShort("服务器异常，注册失败！");
				}
				
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				showToastShort("网络异常");
			}
		}){
			// Volley calls this when it builds the POST body and form-encodes the map, using the
			// captured token, phone and code.
			protected Map<String,String> getParams() throws AuthFailureError {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("token", SpUtil.getInstance(mContext).getToken());
				params.put("phone", phoneNumber);
				params.put("smsCode", smsCode);
				return params;
			};
		};
		mQueue.add(request);
	}

	
	/**
	 * 判断手机号是否已经注册过了
	 */
	private void vertifyPhoneRegisted() {
		String phoneNumber = et_input_modify_number.getEditableText().toString().trim();
		if (TextUtils.isEmpty(phoneNumber)) {
			showToastLong("手机号码不能为空!");
			return;
		}
		if (!VerifyUtils.checkMobile(phoneNumber)) {
			showToastLong("手机号码不合法!");
			return;
		}
		//手机号码符合要求，判断手机号是否被注册过
		
		//请求的URL
		final String hasRegistedURL = "https://mobile.waterapp.example/app-mobile/member/checkedPhoneRegistered"+"?phone="+phoneNumber;
		//当前的手机号码
		final String currentPhoneNumber = phoneNumber;
		
		StringRequest request = new StringRequest(StringRequest.Method.GET, hasRegistedURL, new Response.Listener<String>() {

			@Override
			public void onResponse(String jsonStr) {
				JsonResultBean resultBean = GsonUtil.fromJson(jsonStr, JsonResultBean.class);
				// Only a HANDLE_SUCCESS reply is acted on; any other code, or a null bean, ends
				// with no toast and no SMS request.
				if (resultBean != null && resultBean.result_code.equals("HANDLE_SUCCESS")) {
					// result_data is cast to Boolean. A value of true means the number already
					// belongs to an account, so no code is sent.
					boolean isRegisted = (Boolean) resultBean.result_data;
					if (isRegisted) {
						showToastShort("该号码已经注册过了");
					}else {
						//请求获取短信认证码
						getSMSCode(currentPhoneNumber);
					}
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				showToastShort("网络异常");
			}
		});
		mQueue.add(request);
	}
	
	/**
	 * 根据手机号，请求短信验证码
	 * @param phone 手机号
	 */
	private void getSMSCode(final String phone) {
		//启用定时器，开始倒计时
		TimerUtils timerUtils = new TimerUtils(ACT_ModifyPhoneNumber.this, btn_modify_sms_code, 
				60000L, 1000L);
		// Started before the request is queued, so the countdown runs for 60000 ms with a 1000 ms
		// interval whether or not the request succeeds.
		timerUtils.start();
		//请求获得短信验证码的URL
		String requestUrl = "https://mobile.waterapp.example/app-mobile/sms/getSmsCode" + "?phone=" + phone + "&smsTemplate=" + "23153";
		
		
		// The reply body is ignored and only a network error is reported, so the user learns of
		// delivery only by receiving the SMS.
		StringRequest request = new StringRequest(StringRequest.Method.GET, requestUrl, new Response.Listener<String>() {

			@Override
			public void onResponse(String jsonStr) {
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				showToastShort("网络异常");
			}
		});
		mQueue.add(request);
		
	}
	
	
}
