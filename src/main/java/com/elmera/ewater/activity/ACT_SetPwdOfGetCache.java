/*
 * Lets the user set a numeric payment password, confirmed by an SMS code sent to the phone number
 * saved in SpUtil. init reads that number, binds the password, confirm and code fields from the
 * injected widgets, and locks the phone field of the SMS widget. A tap on confirm checks that all
 * three fields are filled, that the two passwords match and that the password has at least six
 * characters, then POSTs token, password and code. On HANDLE_SUCCESS it forwards the couldGetCache
 * extra to ACT_GetCache and closes; other result codes only show a toast.
 */
package com.elmera.ewater.activity;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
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
import com.elmera.ewater.widget.SMSCodeView;

import java.util.HashMap;
import java.util.Map;

public class ACT_SetPwdOfGetCache extends YiActivity {

	private static final String TAG = "ACT_SetPwdOfGetCache";

	// 标题栏的返回按钮
	@ViewInject(R.id.iv_act_set_pwd_get_cache_back)
	private ImageView backIv;

	// 确认按钮
	@ViewInject(R.id.set_pwd_of_get_cache_confirm_container)
	private RelativeLayout sure;

	@ViewInject(R.id.set_pwd_for_get_cache_identify_ivew)
	// 提取现金为了短信验证使用的
	private SMSCodeView smsCodeView;

	@ViewInject(R.id.act_set_pwd_get_cache_set_pwd)
	private ActivityItemView setPwdItem;

	/**
	 * Set in initView from setPwdItem's input view; the three EditText fields stay null until init
	 * has run.
	 */
	private EditText setPwdEt;

	private EditText confirmPwdEt;

	private EditText smsCertifyCodeEt;

	@ViewInject(R.id.act_set_pwd_get_cache_confirm_pwd)
	private ActivityItemView confirmPwdItem;

	// 默认手机号
	private String defaultPhoneNumber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.act_set_pwd_of_get_cache;
	}

	@Override
	public void init() {
		// initView must run before initViewState, and initResource first, so defaultPhoneNumber is
		// loaded before the SMS widget is given it.
		initResource();
		initView();
		initViewState();
	}

	/**
	 * 读取保存的手机号
	 **/
	private void initResource() {
		defaultPhoneNumber = SpUtil.getInstance(this).getString("phone", "");
		Log.d(TAG, "defaultPhoneNumber = " + defaultPhoneNumber);
	}

	private void initView() {
		findViewById(R.id.set_pwd_of_get_cache_confirm_container)
				.setOnClickListener(mOnClickListener);
		backIv.setOnClickListener(mOnClickListener);
		sure.setOnClickListener(mOnClickListener);

		setPwdEt = (EditText) setPwdItem.getInputView();
		confirmPwdEt = (EditText) confirmPwdItem.getInputView();
		smsCertifyCodeEt = smsCodeView.getVertifyCodeEt();

		// The number class with the password variation gives a digit keyboard and hides what is
		// typed, for both password fields.
		setPwdEt.setInputType(InputType.TYPE_NUMBER_VARIATION_PASSWORD
				| InputType.TYPE_CLASS_NUMBER);
		confirmPwdEt.setInputType(InputType.TYPE_NUMBER_VARIATION_PASSWORD
				| InputType.TYPE_CLASS_NUMBER);

		setPwdItem.setPwdModel(true);
		confirmPwdItem.setPwdModel(true);
	}

	private void initViewState() {
		smsCodeView.setDefaultNumber(defaultPhoneNumber);
		smsCodeView.setSMSTemplate("23150");
		// The phone field is locked, so the code can only be requested for the saved number.
		smsCodeView.setEditPhoneEnable(false);
	}

	// 按钮点击响应事件
	private OnClickListener mOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_act_set_pwd_get_cache_back:
				finish(ANIM_TYPE.RIGHT_OUT);
				break;
			case R.id.set_pwd_of_get_cache_confirm_container:
				// Labels pair by position with the three fields in tvs; the later checks run only
				// when InputCheckUtil.massiveCheckAndRemind returns true.
				String[] strs = { "密码输入", "密码输入", "验证码" };
				TextView[] tvs = { setPwdEt, confirmPwdEt, smsCertifyCodeEt };
				if (InputCheckUtil.massiveCheckAndRemind(strs, tvs)) {
					// Only a lower bound is applied after the match check, so a five-digit entry
					// is rejected while seven digits would pass here.
					if (InputCheckUtil.inputIsSame(setPwdEt, confirmPwdEt)) {
						//申请的用户名密码为6位纯数字
						if (confirmPwdEt.getText().toString().trim().length()<6) {
							ToastUtil.showToast("密码小于六位，请输入六位纯数字密码", Toast.LENGTH_SHORT);
							return ;
						}						
						setPassword();
					} else {
						ToastUtil.showToast("两次密码输入不一致", Toast.LENGTH_SHORT);
					}
				}
			}
		}
	};

	// 设置密码
	private void setPassword() {
		// Token and trimmed inputs are copied into final locals at click time; getParams reads
		// these copies when Volley builds the body, not the live fields.
		final String token = SpUtil.getInstance(ACT_SetPwdOfGetCache.this).getToken();
		final String payPassword = confirmPwdEt.getText().toString().trim();
		final String smsCode = smsCertifyCodeEt.getText().toString().trim();
		Log.d(TAG, "setPassword request");
		String url = "https://api.water-service.example/water-mobile/account/setPayPassword";
		StringRequest request = new StringRequest(Request.Method.POST, url,
				new Listener<String>() {
					@Override
					public void onResponse(String jsonStr) {
						Log.i(TAG, "setPassword RESOPNSE jsonStr = " + jsonStr);
						JsonResultBean resultBean = GsonUtil.fromJson(jsonStr,
								JsonResultBean.class);
						String resultCode = "";
						// A reply Gson cannot map gives a null bean, which becomes an empty code
						// and ends in the generic failure toast.
						if (resultBean == null) {
							resultCode = "";
						} else {
							resultCode = resultBean.result_code;
						}
						if (!TextUtils.isEmpty(resultCode)
								&& "HANDLE_SUCCESS".equals(resultCode)) {
							ToastUtil.showToast("设置成功", Toast.LENGTH_SHORT);
							// couldGetCache is read from the incoming intent as a double, 0 when
							// absent, and set through putExtra before ACT_GetCache is started.
							putExtra("couldGetCache", getIntent().getDoubleExtra("couldGetCache", 0));
							startActivity(ACT_GetCache.class, ANIM_TYPE.RIGHT_IN);
							finish();
						} else if ("SMS_CODE_ERROR".equals(resultCode)) {
							ToastUtil.showToast("验证码错误", Toast.LENGTH_SHORT);
						} else if ("SMS_CODE_NOT_EXISTS"
								.equals(resultCode)) {
							ToastUtil.showToast("验证码不存在", Toast.LENGTH_SHORT);
						} else {
							ToastUtil
									.showToast("设置失败，请重新操作.", Toast.LENGTH_SHORT);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ToastUtil.showToast("网络出错", Toast.LENGTH_SHORT);
						Log.e(TAG, "网络请求错误  error = " + error);
					}
				}) {
			// The three values are sent as form fields of the POST body under the keys token,
			// payPassword and smsCode.
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("token", token);
				params.put("payPassword", payPassword);
				params.put("smsCode", smsCode);
				return params;
			};
		};
		// The request runs asynchronously; Volley calls the listeners later on the main thread, so
		// the toasts and activity changes are made there.
		mQueue.add(request);
	}

}
