/*
 * A registration screen. The SMS button is enabled only while the trimmed phone field holds
 * exactly 11 characters. Tapping it checks the number's format locally and its registration status
 * on the server, then starts a 60-second countdown and asks the server to send a code. Tapping
 * register checks the inputs, verifies a non-empty invitation code with the server if there is
 * one, and posts the registration. On success it stores the token and profile through SpUtil,
 * broadcasts a finish-activity intent, and opens ACT_Main one second later. Every request goes
 * through the inherited mQueue.
 */
package com.elmera.ewater.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.elmera.ewater.R;
import com.elmera.ewater.annotation.ViewInject;
import com.elmera.ewater.base.YiActivity;
import com.elmera.ewater.bean.JsonResultBean;
import com.elmera.ewater.bean.UserInfoBean;
import com.elmera.ewater.utils.AndroidUtil;
import com.elmera.ewater.utils.GsonUtil;
import com.elmera.ewater.utils.SpUtil;
import com.elmera.ewater.utils.TimerUtils;
import com.elmera.ewater.utils.VerifyUtils;

import java.util.HashMap;
import java.util.Map;

public class ACT_Register extends YiActivity implements View.OnClickListener {

	@ViewInject(R.id.iv_act_register_back)
	ImageView backImageView;
	@ViewInject(R.id.tv_tip_regist)
	TextView tipText;
	@ViewInject(R.id.et_input_regist_phone)
	EditText et_input_regist_phone;
	@ViewInject(R.id.btn_get_sms_code)
	Button btn_get_sms_code;
	@ViewInject(R.id.et_regist_sms_code)
	EditText et_regist_sms_code;
	@ViewInject(R.id.et_referee_number)
	EditText et_referee_number;
	@ViewInject(R.id.tv_regist)
	TextView tv_regist;

	@Override
	protected int getLayoutId() {
		return R.layout.act_register;
	}

	@Override
	public void init() {
		tipText.setOnClickListener(this);
		backImageView.setOnClickListener(this);
		btn_get_sms_code.setOnClickListener(this);
		tv_regist.setOnClickListener(this);
		// The button starts gray and disabled. Only the text watcher below turns it blue and
		// enables it.
		btn_get_sms_code.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.gray_background_recentage));
		btn_get_sms_code.setEnabled(false);
		
		// 手机号码满11位才可以获取验证码
		et_input_regist_phone.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Only the length is tested here, so 10 or 12 characters keep the button disabled.
				// The number's format is checked later, in vertifyPhoneRegisted.
				if (s.toString().trim().length() == 11) {
					btn_get_sms_code.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.blue_background_recentage));
					btn_get_sms_code.setEnabled(true);
				} else{
					btn_get_sms_code.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.gray_background_recentage));
					btn_get_sms_code.setEnabled(false);
				}
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_act_register_back:
			finish(ANIM_TYPE.RIGHT_OUT);
			break;
		case R.id.btn_get_sms_code:
			this.vertifyPhoneRegisted();
			break;
		case R.id.tv_regist:
			this.vertifyInput();
			break;
		case R.id.tv_tip_regist:
			this.putExtra("webTitle", "用户条款");
			this.putExtra("webUrl", "http://shop.vendor.example/app/useritem");
			this.startActivity(ACT_Web.class, ANIM_TYPE.RIGHT_IN);
			break;
		default:
			break;
		}

	}

	/**
	 * 验证注册输入信息
	 */
	private void vertifyInput() {
		String phoneNumber = et_input_regist_phone.getEditableText().toString().trim();
		String smsCode = et_regist_sms_code.getEditableText().toString().trim();
		String invCode = et_referee_number.getEditableText().toString().trim();

		// The checks run in order and stop at the first failure. For the invitation code, empty
		// means register at once, 1 to 5 characters is rejected on the device (for example
		// "ABC12"), and 6 or more characters goes to the server check.
		if (TextUtils.isEmpty(phoneNumber)) {
			showToastShort("手机号码不能为空");
		} else if (TextUtils.isEmpty(smsCode)) {
			showToastShort("短信验证码不能为空");
		}else if (TextUtils.isEmpty(invCode)) {// 邀请码可以为空
			userRegist();
		} else if(!TextUtils.isEmpty(invCode) && invCode.length()<6){//邀请码不为空，且邀请码长度小于6位,不合法
			showToastShort("邀请码不合法");
		} else if(!TextUtils.isEmpty(invCode) && invCode.length()>=6){//邀请码长度不小于6位，要去验证邀请码的合法性，合法才可以注册
			checkInvCode(invCode);
		}
	}

	/**
	 * 检查邀请码的合法性
	 * 
	 * @param invCode
	 */
	private void checkInvCode(String invCode) {
		StringRequest request = new StringRequest(
				Method.GET,
				"https://mobile.api.example/mobile-api/member/checkedInvCodeIsValid?invitationCode=" + Uri.encode(invCode),
				new Listener<String>() {
					@Override
					public void onResponse(String result) {
						JsonResultBean resultBean = GsonUtil.fromJson(result,
								JsonResultBean.class);
						// Only HANDLE_SUCCESS leads to an action. Any other result code, or a body
						// that does not parse, leaves the screen unchanged with no message.
						if (resultBean != null && resultBean.result_code.equals("HANDLE_SUCCESS")) {
							// In this response, result_data is read as a Boolean that says whether
							// the invitation code can be used.
							boolean isAvailable = (Boolean) resultBean.result_data;
							if (isAvailable) {
								userRegist();
							}else{
								showToastShort("邀请码无效");
							}
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						showToastLong("网络异常!");
					}
				});
		mQueue.add(request);
	}

	/**
	 * 注册
	 */
	private void userRegist() {
		// The fields are read again here rather than passed in. Both callers, the direct path and
		// the path after the invitation check, therefore send the field text as it is when the
		// request is built.
		final String phoneNumber = et_input_regist_phone.getEditableText().toString().trim();
		final String smsCode = et_regist_sms_code.getEditableText().toString().trim();
		final String invCode = et_referee_number.getEditableText().toString().trim();

		StringRequest request = new StringRequest(Method.POST, "https://mobile.api.example/mobile-api/member/register",
				new Listener<String>() {
					@Override
					public void onResponse(String jsonStr) {
						JsonResultBean resultBean = GsonUtil.fromJson(jsonStr,
								JsonResultBean.class);
						if (resultBean != null && resultBean.result_code.equals("HANDLE_SUCCESS")) {
							// result_data is turned back into JSON and parsed as
							// UserInfoBean.InfoBean. This converts whatever generic form Gson
							// first gave it into the typed bean.
							UserInfoBean.InfoBean infoBean = GsonUtil.fromJson(GsonUtil.toJson(resultBean.result_data), UserInfoBean.InfoBean.class);
							showToastShort("注册成功！");
							String token = resultBean.result_token;
							SpUtil spUtil = SpUtil.getInstance(mContext);
							spUtil.setToken(token);
							spUtil.putBoolean("isLogin", true);
							spUtil.setUserId(infoBean.id);
							spUtil.putString("nickname", infoBean.nickname);
							spUtil.putString("gender", infoBean.sex);
							spUtil.putString("phone", infoBean.phone);
							// The icon key is built from the phone value stored on the line
							// before, so these two lines must stay in this order. For example,
							// phone P gives the key "P_user_icon".
							spUtil.putString(spUtil.getString("phone", "")+"_user_icon", infoBean.photoUrl);
							/**
							 * 注册成功首先要发送广播关闭所有的activity，然后启动activity_main界面
							 */
							Intent intent = new Intent("com.epx.action.finishactivity");
							sendBroadcast(intent);
							// The broadcast goes out first. After a one-second delay ACT_Main is
							// started and this screen finishes itself.
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									startActivity(ACT_Main.class,ANIM_TYPE.RIGHT_IN);
									finish();
								}
							}, 1000);
						} else if(resultBean != null && resultBean.result_code.equals("SMS_CODE_ERROR")){
							showToastShort("短信验证码错误");
						}else if(resultBean != null && resultBean.result_code.equals("PHONE_MUNBER_EXISTED")){
							showToastShort("该号码已经注册过了");
						}else if(resultBean != null && resultBean.result_code.equals("SMS_CODE_NOT_EXISTS")){
							showToastShort("短信验证码不存在，忘了点击获取验证码了么？");
						}
						else {
							showToastShort("服务器异常，注册失败！");
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						showToastShort("网络异常");
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// These are the POST form fields. invitationCode is left out of the map when it is
				// empty, rather than sent as a blank value.
				Map<String, String> map = new HashMap<String, String>();
				map.put("phone", phoneNumber);
				map.put("smsCode", smsCode);
				map.put("sysVersion", AndroidUtil.getSystemVersion() + "");
				map.put("devid", AndroidUtil.getDeviceId(mContext));
				if(!TextUtils.isEmpty(invCode))
				map.put("invitationCode",invCode);
				return map;
			}
		};
		mQueue.add(request);
	}

	/**
	 * 获取短信验证码
	 * 获取验证码的按钮倒计时60秒
	 * @param phoneNumber
	 */
	private void getSMSCode(String phoneNumber) {
		//验证码按钮倒计时
		TimerUtils timerUtils = new TimerUtils(this,btn_get_sms_code,60000, 1000);
		timerUtils.start();
		
		// A successful response body is ignored. Only network errors produce a message.
		StringRequest requestSMSCode = new StringRequest(Method.GET, "https://mobile.api.example/mobile-api/sms/getSmsCode?phone="+phoneNumber+"&smsTemplate=22012", new Listener<String>() {

			@Override
			public void onResponse(String result) {
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				showToastShort("网络异常");
			}
		});
		mQueue.add(requestSMSCode);
	}

	/**
	 * 1.验证电话号码是否已经注册过了 2.手机号码是否合法
	 */
	private void vertifyPhoneRegisted() {
		final String phoneNumber = et_input_regist_phone.getEditableText().toString().trim();
		// A number reaches the server check only if it is non-empty and passes
		// VerifyUtils.checkMobile. It reaches getSMSCode only if the server also says it is not
		// yet registered.
		if (TextUtils.isEmpty(phoneNumber)) {
			showToastLong("手机号码不能为空!");
		} else if (!VerifyUtils.checkMobile(phoneNumber)) {
			showToastLong("手机号码不合法!");
		} else {
			StringRequest stringRequest = new StringRequest(Method.GET,"https://mobile.api.example/mobile-api/member/checkedPhoneRegistered?phone="+phoneNumber,
					new Listener<String>() {
						@Override
						public void onResponse(String jsonStr) {
							JsonResultBean resultBean = GsonUtil.fromJson(jsonStr,JsonResultBean.class);
							if (resultBean != null && resultBean.result_code.equals("HANDLE_SUCCESS")) {
								// Here result_data is true when the number is already registered,
								// so the SMS code is requested only when it is false.
								boolean isRegisted = (Boolean) resultBean.result_data;
								if (isRegisted) {
									showToastShort("该号码已经注册过了");
								} else {
									getSMSCode(phoneNumber);
								}
							}
						}
					}, new ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							showToastShort("网络异常");
						}
					});
			mQueue.add(stringRequest);
		}
	}
	
}
