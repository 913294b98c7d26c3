/*
 * Compound phone-verification widget: it inflates a phone field, a code field and a "get code"
 * label, and asks a server to send an SMS code when the label is tapped. A tap first validates the
 * phone number, then disables the label and picks one of two GET requests by the current template.
 * On a HANDLE_SUCCESS reply a 60-second countdown runs on the label; on any other reply or a
 * network error the label is re-enabled at once. The isGetting flag is shared by the click
 * handler, the reply handlers and the timer, and timeOver reports it to callers.
 */
package com.elmera.ewater.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.elmera.ewater.R;
import com.elmera.ewater.base.YiActivity;
import com.elmera.ewater.bean.JsonResultBean;
import com.elmera.ewater.utils.GsonUtil;
import com.elmera.ewater.utils.SpUtil;
import com.elmera.ewater.utils.ToastUtil;
import com.elmera.ewater.utils.VerifyUtils;

public class SMSCodeView extends LinearLayout{
	private static final String TAG = "SMSCodeView";

	private TextView getVertifyCode;
	private EditText phoneNumber;
	private EditText vertifyCode;

	/**
	 * True from the moment a request is started until the countdown finishes or the request fails;
	 * timeOver returns its negation.
	 */
	private boolean isGetting = false;

	/**
	 * Sent as the smsTemplate parameter of either request; while it equals the initial value
	 * "23150" the click handler uses getDefaultSMSCode, otherwise getSMSCode.
	 */
	private String smsTemplate = "23150";
	/**
	 * Unmasked number stored by setDefaultNumber; when non-empty it replaces the field text in
	 * checkInputSucess and getSMSCode, because the field then holds only the masked form. Nothing
	 * here clears it, so later edits to the field are not read.
	 */
	private String beforeReplaceNumber = "";

	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override public void onClick(View v) {
			if(v.getId() == R.id.sms_verify_get_identify_code_tv){
				// A validation failure leaves the label clickable and isGetting false, so the user
				// can simply tap again.
				if (!checkInputSucess()) {
					return;
				}
				getVertifyCode.setTextColor(Color.WHITE);
				getVertifyCode.setText("\u6b63\u5728\u83b7\u53d6..");
				// Disabling the label before the asynchronous request stops a second tap from
				// sending another request while the first is pending.
				getVertifyCode.setClickable(false);
				isGetting = true;
				if("23150".equals(smsTemplate))
					getDefaultSMSCode();
				else
					getSMSCode();
			}
		}
	};

	/**
	 * Counts 60000 ms in 1000 ms ticks; it is started only from a successful reply.
	 */
	private CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
		@Override public void onTick(long millisUntilFinished) {
			// Whole seconds left, truncated by integer division: 59400 ms remaining shows "59s".
			getVertifyCode.setText(millisUntilFinished / 1000 + "s");
		}

		@Override public void onFinish() {
			getVertifyCode.setTextColor(Color.WHITE);
			getVertifyCode.setText("\u83b7\u53d6\u9a8c\u8bc1\u7801");
			getVertifyCode.setClickable(true);
			// Clearing the flag here is what makes timeOver return true again after a successful
			// send.
			isGetting = false;
		}
	};

	public SMSCodeView(Context context) {
		super(context);
		initView(context);
	}

	public SMSCodeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public SMSCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}

	/**
	 * In edit mode nothing is inflated and the view fields stay null, so the other methods must
	 * not be called there.
	 */
	private void initView(Context context) {
		if(!isInEditMode()) {
			inflate(context, R.layout.sms_verify, this);

			phoneNumber = (EditText) findViewById(R.id.sms_verify_phone_number_et);
			vertifyCode = (EditText) findViewById(R.id.sms_verify_input_identify_code__et);
			getVertifyCode =
					(TextView) findViewById(R.id.sms_verify_get_identify_code_tv);

			getVertifyCode.setOnClickListener(mClickListener);
		}
	}

	/**
	 * Returns true only for a non-empty number that VerifyUtils.checkMobile accepts; each failure
	 * shows its own toast and returns false.
	 */
	public boolean checkInputSucess() {
		boolean tag = false;
		String phoneNum = "";
		if(TextUtils.isEmpty(beforeReplaceNumber))
			phoneNum = phoneNumber.getText().toString().trim();
		else
			phoneNum = beforeReplaceNumber;
		if (TextUtils.isEmpty(phoneNum)) {
			ToastUtil.showToast("\u624b\u673a\u53f7\u7801\u4e0d\u80fd\u4e3a\u7a7a\u54e6", Toast.LENGTH_SHORT);
		} else if (!VerifyUtils.checkMobile(phoneNum)) {
			ToastUtil.showToast("\u624b\u673a\u53f7\u7801\u4e0d\u5408\u6cd5\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165", Toast.LENGTH_SHORT);
		} else {
			tag = true;
		}
		return tag;
	}

	/**
	 * Accepts only an 11-character number: it is stored in beforeReplaceNumber and shown masked,
	 * e.g. "12345678901" becomes "123" + "****" + "8901". Null, empty or any other length changes
	 * nothing and returns false.
	 */
	public boolean setDefaultNumber(String number){
		boolean tag = false;
		if(!TextUtils.isEmpty(number) && number.length() == 11){
			beforeReplaceNumber = number;
			// mask the middle four digits
			String phoneNo = number.substring(0, 3) + "****" + number.substring(7);
			phoneNumber.setText(phoneNo);
			tag = true;
		}
		return tag;
	}

	public void setSMSTemplate(String template) {
		smsTemplate = template;
	}

	public void setEditPhoneEnable(boolean enabled) {
		phoneNumber.setEnabled(enabled);
	}

	public EditText getVertifyCodeEt() {
		return vertifyCode;
	}

	public EditText getPhoneNumEt(){
		return phoneNumber;
	}

	/**
	 * Only the template and the token from SpUtil go into the query string; the phone field and
	 * beforeReplaceNumber are not used by this request.
	 */
	private void getDefaultSMSCode() {
		String url = "https://mobile.example/app-mobile/sms/getSmsCodeByDefault" + "?smsTemplate=" + smsTemplate
				+ "&token=" + SpUtil.getInstance(getContext()).getToken();
		Response.Listener<String> listener = new Response.Listener<String>() {
			@Override public void onResponse(String result) {
				Log.d(TAG, "getSMSCode  result = " + result);
				JsonResultBean bean = GsonUtil.fromJson(result, JsonResultBean.class);
				// Any result_code other than HANDLE_SUCCESS, ignoring case, counts as failure and
				// re-enables the label at once instead of starting the countdown.
				if (bean.result_code.equalsIgnoreCase("HANDLE_SUCCESS")) {
					getVertifyCode.setTextColor(Color.RED);
					countDownTimer.start();
					// The label stays unclickable while the timer runs; onFinish makes it
					// clickable again.
					getVertifyCode.setClickable(false);
				} else {
					getVertifyCode.setText("\u83b7\u53d6\u9a8c\u8bc1\u7801");
					getVertifyCode.setClickable(true);
					isGetting = false;
					ToastUtil.showToast("\u83b7\u53d6\u9a8c\u8bc1\u7801\u5931\u8d25", Toast.LENGTH_SHORT);
				}
			}
		};
		// Any Volley error resets the label and the flag the same way a rejected reply does, with
		// a different toast.
		Response.ErrorListener mErrorListener = new Response.ErrorListener() {
			@Override public void onErrorResponse(VolleyError error) {
				getVertifyCode.setText("\u83b7\u53d6\u9a8c\u8bc1\u7801");
				getVertifyCode.setClickable(true);
				isGetting = false;
				ToastUtil.showToast("\u7f51\u7edc\u5f02\u5e38!", Toast.LENGTH_SHORT);
			}
		};
		StringRequest stringRequest =
				new StringRequest(Request.Method.GET, url, listener, mErrorListener);
		// The request goes on the queue held statically by YiActivity; the listeners run when
		// Volley delivers the reply.
		YiActivity.mQueue.add(stringRequest);
	}

	/**
	 * The phone number is chosen the same way checkInputSucess chooses it and is sent together
	 * with the template.
	 */
	private void getSMSCode() {
		String phoneNum = "";
		if(TextUtils.isEmpty(beforeReplaceNumber))
			phoneNum = phoneNumber.getText().toString().trim();
		else
			phoneNum = beforeReplaceNumber;
		Log.v(TAG, "phoneNum = " + phoneNum + ",smsTemplate = " + smsTemplate);
		String url =
				"https://mobile.example/app-mobile/sms/getSmsCode" + "?phone=" + phoneNum + "&smsTemplate=" + smsTemplate;
		Response.Listener<String> listener = new Response.Listener<String>() {
			@Override public void onResponse(String result) {
				Log.d(TAG, "getSMSCode  result = " + result);
				JsonResultBean bean = GsonUtil.fromJson(result, JsonResultBean.class);
				if (bean.result_code.equalsIgnoreCase("HANDLE_SUCCESS")) {
					getVertifyCode.setTextColor(Color.RED);
					countDownTimer.start();
					getVertifyCode.setClickable(false);
				} else {
					getVertifyCode.setText("\u83b7\u53d6\u9a8c\u8bc1\u7801");
					getVertifyCode.setClickable(true);
					isGetting = false;
					ToastUtil.showToast("\u83b7\u53d6\u9a8c\u8bc1\u7801\u5931\u8d25", Toast.LENGTH_SHORT);
				}
			}
		};
		Response.ErrorListener mErrorListener = new Response.ErrorListener() {
			@Override public void onErrorResponse(VolleyError error) {
				getVertifyCode.setText("\u83b7\u53d6\u9a8c\u8bc1\u7801");
				getVertifyCode.setClickable(true);
				isGetting = false;
				ToastUtil.showToast("\u7f51\u7edc\u5f02\u5e38!", Toast.LENGTH_SHORT);
			}
		};
		StringRequest stringRequest =
				new StringRequest(Request.Method.GET, url, listener, mErrorListener);
		YiActivity.mQueue.add(stringRequest);
	}

	//验证码倒计时是否结束
	public boolean timeOver() {
		// True when no request or countdown is in progress, including before the first tap.
		return !isGetting;
	}

}
