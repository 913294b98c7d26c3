/*
 * Implements a sign-in screen that uses a phone number and an SMS code. init restores the last
 * saved phone number and the avatar from the image loader's disk cache, and a text watcher enables
 * the code button only while the field holds 11 characters. Tapping the code button first asks the
 * server whether the number is registered, and only then requests a code and starts a countdown.
 * login posts the number, code and device details, then stores the token and profile fields in
 * SpUtil. It then broadcasts a finish action, which this activity also receives, and opens the
 * main screen.
 */
package com.elmera.ewater.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.LayoutParams;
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
import com.elmera.ewater.bean.UserInfoBean.InfoBean;
import com.elmera.ewater.utils.AndroidUtil;
import com.elmera.ewater.utils.DialogUtils;
import com.elmera.ewater.utils.GsonUtil;
import com.elmera.ewater.utils.SpUtil;
import com.elmera.ewater.utils.TimerUtils;
import com.elmera.ewater.utils.VerifyUtils;
import com.elmera.ewater.widget.RoundImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 登录页面
 */
public class ACT_Login extends YiActivity implements OnClickListener{

	@ViewInject(R.id.login_back) ImageView back;
	@ViewInject(R.id.et_phone_number) EditText et_phone_number;
	@ViewInject(R.id.tv_getSMSCode) TextView tv_getSMSCode;
	@ViewInject(R.id.et_sms_code) EditText et_sms_code;
	@ViewInject(R.id.btn_login) Button btn_login;
	@ViewInject(R.id.tv_tip_login) TextView tipText;
	@ViewInject(R.id.tv_phone_not_registed) TextView tv_phone_not_registed;
	@ViewInject(R.id.tv_register_now) TextView tv_register_now;
	@ViewInject(R.id.user_icon) RoundImageView user_icon;
	/**
	 * Avatar decoded from the disk cache in init, kept so the text watcher can show it again
	 * whenever the typed number equals the saved one; stays null when no usable cache file exists.
	 */
	private Bitmap diskBitmap;

	@Override
	protected int getLayoutId() {
		return R.layout.act_login;
	}

	@Override
	public void init() {
		tipText.setOnClickListener(this);
		
		final SpUtil spUtil = SpUtil.getInstance(mContext);
		
		// An empty default means no earlier login stored a phone, so the field stays blank and the
		// button keeps its layout state.
		final String lastPhone = spUtil.getString("phone", "");
		if (!TextUtils.isEmpty(lastPhone)) {
			et_phone_number.setText(lastPhone);
			// Puts the cursor after the restored number so the user can keep typing.
			et_phone_number.setSelection(et_phone_number.getEditableText().length());
			tv_getSMSCode.setEnabled(true);
		}

		String path = spUtil.getString("user_icon_url", "");
		// The disk-cache lookup key is the fixed prefix joined with the stored relative path, so a
		// hit needs the image to have been loaded under that exact string.
		File disk= ImageLoader.getInstance().getDiskCache().get("http://images.example"+path);
		 // A missing or zero-length cache file falls back to the default portrait.
		 if (disk!=null&&disk.length()>0) {
				diskBitmap=BitmapFactory.decodeFile(disk.getAbsolutePath());
				user_icon.setImageBitmap(diskBitmap);
		} else {
			user_icon.setImageResource(R.drawable.head_portrait);
		}
		
		et_phone_number.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				// Any edit hides the not-registered hint, because that hint referred to the number
				// as it was before the edit.
				tv_phone_not_registed.setVisibility(View.INVISIBLE);
				// The cached avatar belongs only to lastPhone, so retyping exactly that number
				// restores it and any other text shows the default portrait.
				if (diskBitmap!=null&&s.toString().trim().equals(lastPhone)) {
					user_icon.setImageBitmap(diskBitmap);
				}else {
					user_icon.setImageResource(R.drawable.head_portrait);
				}
				// Only the length is checked here; the real format check runs in verifyInput when
				// the button is tapped.
				if (s.toString().trim().length() == 11) {
					tv_getSMSCode.setBackgroundDrawable(getResources().getDrawable(R.drawable.box_02));
					tv_getSMSCode.setEnabled(true);
				}else {
					tv_getSMSCode.setBackgroundDrawable(getResources().getDrawable(R.drawable.box_01));
					tv_getSMSCode.setEnabled(false);
				}
			}
		});
		
		
		tv_getSMSCode.setOnClickListener(this);
		btn_login.setOnClickListener(this);
		back.setOnClickListener(this);
		tv_register_now.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_back:
			finish(ANIM_TYPE.LEFT_OUT);
			break;
		case R.id.tv_getSMSCode:
			vertifyPhoneRegisted();
			break;
		case R.id.btn_login:
			login();
			break;
		case R.id.tv_register_now:
			startActivity(ACT_Register.class, ANIM_TYPE.RIGHT_IN);
			break;
		case R.id.tv_tip_login:
			putExtra("webTitle", "用户条款");
			putExtra("webUrl", "http://shop.waterapp.example/app/useritem");
			startActivity(ACT_Web.class, ANIM_TYPE.RIGHT_IN);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Asks the server whether the number is registered, and calls getSMSCode only when the answer
	 * is true.
	 */
	private void vertifyPhoneRegisted() {
		final String phoneNumber = verifyInput(et_phone_number);
		if (phoneNumber!=null) {
			StringRequest request = new StringRequest(Method.GET, "https://mobile.waterapp.example/mobile/member/checkedPhoneRegistered?phone="+phoneNumber, 
				new Listener<String>() {
					@Override
					public void onResponse(String jsonStr) {
						JsonResultBean resultBean = GsonUtil.fromJson(jsonStr, JsonResultBean.class);
						// A null parse or any result_code other than HANDLE_SUCCESS is dropped
						// silently, leaving the button and hint as they were.
						if (resultBean!=null&&resultBean.result_code.equals("HANDLE_SUCCESS")) {
							// result_data is cast straight to Boolean, so the server must return a
							// JSON boolean for this call.
							boolean isRegisted = (Boolean) resultBean.result_data;
							if (isRegisted) {
								tv_phone_not_registed.setVisibility(View.INVISIBLE);
								tv_getSMSCode.setBackgroundDrawable(getResources().getDrawable(R.drawable.box_02));
								tv_getSMSCode.setEnabled(true);
								// getSMSCode reads and validates the field again rather than
								// reusing phoneNumber.
								getSMSCode();
							}else {
								// For an unregistered number the button stays disabled until the
								// next edit, when the watcher re-enables it at 11 characters.
								tv_phone_not_registed.setVisibility(View.VISIBLE);
								tv_getSMSCode.setBackgroundDrawable(getResources().getDrawable(R.drawable.box_01));
								tv_getSMSCode.setEnabled(false);
							}
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						showToastShort("网络异常");
					}
				});
				mQueue.add(request);
		}
	}
	/**
	 * Shared between login and its callbacks, and replaced on every login call.
	 */
	private Dialog loadingDialog;
	private void login() {
		final String phoneNumber = verifyInput(et_phone_number);
		final String smsCode = verifyInput(et_sms_code);
		// Both fields are validated first, so each invalid field shows its own toast; nothing is
		// sent unless both pass.
		if (phoneNumber!=null && smsCode!=null) {
			loadingDialog = DialogUtils.createLoadingDialog(mContext, "登录中...");
			// The attributes are read and written back unchanged apart from the centred gravity.
			LayoutParams params = loadingDialog.getWindow().getAttributes();
			loadingDialog.getWindow().setGravity(Gravity.CENTER);

			loadingDialog.getWindow().setAttributes(params);

			loadingDialog.show();
			StringRequest request = new StringRequest(Method.POST, "https://mobile.waterapp.example/mobile/member/fastLogin", 
				new Listener<String>() {
					@Override
					public void onResponse(String result) {
						UserInfoBean userInfoBean = GsonUtil.fromJson(result,UserInfoBean.class);
						if (userInfoBean!=null&&userInfoBean.result_code.equals("HANDLE_SUCCESS")) {
							// On success the dialog stays up for one second, the session is saved,
							// and the screen change follows one second later.
							SystemClock.sleep(1000);
							loadingDialog.dismiss();
							String token = userInfoBean.result_token;
							SpUtil spUtil = SpUtil.getInstance(mContext);
							// phone and user_icon_url saved here are the keys init reads on the
							// next visit to prefill the field and find the avatar.
							spUtil.setToken(token);
							spUtil.putBoolean("isLogin", true);
							InfoBean infoBean = userInfoBean.result_data;
							spUtil.setUserId(infoBean.id);
							spUtil.putString("nickname", infoBean.nickname);
							spUtil.putString("phone", infoBean.phone);
							spUtil.putString("user_icon_url", infoBean.photoUrl);
							spUtil.putString("gender", infoBean.sex);
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									// finishReceiver listens for this action, so this screen
									// closes along with any other receiver of it.
									Intent intent = new Intent("com.epx.action.finishactivity");
									sendBroadcast(intent);
									startActivity(ACT_Main.class, ANIM_TYPE.RIGHT_IN);
								}
							}, 1000);
						}else if (userInfoBean!=null&&userInfoBean.result_code.equals("SMS_CODE_ERROR")) {
							showToastShort("验证码错误!");
						}else {
							showToastShort("服务器异常，登录失败!");
						}
						// Runs on every outcome, including success.
						loadingDialog.dismiss();
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						loadingDialog.dismiss();
						showToastLong("网络异常");
					}
				}){
					@Override
					protected Map<String, String> getParams() throws AuthFailureError {
						Map<String, String> map = new HashMap<String, String>();
						map.put("phone", phoneNumber);
						map.put("smsCode", smsCode);
						map.put("sysVersion", AndroidUtil.getSystemVersion()+"");
						map.put("phoneType", AndroidUtil.getMobileModel());
						map.put("devid", AndroidUtil.getDeviceId(mContext));
						return map;
					}
				};
			mQueue.add(request);
		}
	}
	/**
	 * The 60-second countdown, ticking every second on the code button, starts before the request
	 * is sent, so it runs even if the request fails; a successful response body is ignored.
	 */
	private void getSMSCode() {
		final String phoneNumber = verifyInput(et_phone_number);
		if (phoneNumber!=null) {
			TimerUtils timerUtils = new TimerUtils(ACT_Login.this,tv_getSMSCode, 60000, 1000);
			timerUtils.start();
			StringRequest request = new StringRequest(Method.GET, "https://mobile.waterapp.example/mobile/sms/getSmsCode?phone="+phoneNumber+"&smsTemplate=18790", 
				new Listener<String>() {
					@Override
					public void onResponse(String result) {
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						showToastLong("网络异常!");
					}
				});
			mQueue.add(request);
		}
	}
	

	/**
	 * 验证输入是否规范
	 */
	private String verifyInput(EditText editText) {
		// Returns the trimmed text, or null after a toast when validation fails; an EditText other
		// than the two handled fields also yields null.
		String result = null;
		if (editText==et_phone_number) {
			result = et_phone_number.getEditableText().toString().trim();
			if (TextUtils.isEmpty(result)) {
				showToastShort("手机号码不能为空哦");
				result =null;
			}else if (!VerifyUtils.checkMobile(result)) {
				showToastShort("手机号码不合法，请重新输入");
				result =null;
			}
		}else if (editText == et_sms_code) {
			result = et_sms_code.getEditableText().toString().trim();
			if (TextUtils.isEmpty(result)) {
				showToastShort("验证码不能为空哦");
				result =null;
			}
		}
		return result;
	}

	/**
	 * Finishes this screen whenever the finish action arrives, including the one sent by its own
	 * successful login.
	 */
	BroadcastReceiver finishReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.epx.action.finishactivity")) {
				ACT_Login.this.finish();
			}
		}
	};
	
	@Override
	public void onBackPressed(ANIM_TYPE animType) {
		// Always uses LEFT_OUT, whatever animation the caller passes.
		super.onBackPressed(ANIM_TYPE.LEFT_OUT);
	};
	

	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter filter=new IntentFilter("com.epx.action.finishactivity");
		// Registered in onResume and removed in onDestroy.
		registerReceiver(finishReceiver, filter);

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
			if(finishReceiver != null)
			unregisterReceiver(finishReceiver);
	}
}
