/*
 * Withdrawal screen. It shows the withdrawable balance passed in the launching intent, shows the
 * remembered payout account, and collects an amount, a payment password and an SMS code. init runs
 * three steps that must stay in order: bind views, load strings and state, then fill the views.
 * The text watcher and the confirm button both measure the entered amount against the balance,
 * which is read back from the balance item's displayed text. On confirm the amount must be
 * present, no larger than the balance and at least 100 before getCache posts the form; the
 * response's result code chooses the toast, and password failures update the error count and lock
 * time.
 */
package com.elmera.ewater.activity;

import android.app.Dialog;
import android.content.Intent;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.elmera.ewater.R;
import com.elmera.ewater.annotation.ViewInject;
import com.elmera.ewater.base.YiActivity;
import com.elmera.ewater.bean.JsonResultBean;
import com.elmera.ewater.utils.DataUtil;
import com.elmera.ewater.utils.DialogUtils;
import com.elmera.ewater.utils.GsonUtil;
import com.elmera.ewater.utils.InputCheckUtil;
import com.elmera.ewater.utils.JsonUtil;
import com.elmera.ewater.utils.SpUtil;
import com.elmera.ewater.utils.ToastUtil;
import com.elmera.ewater.widget.ActivityItemView;
import com.elmera.ewater.widget.SMSCodeView;

import java.util.HashMap;
import java.util.Map;

public class ACT_GetCache extends YiActivity{

	private static final String TAG = "ACT_GetCache";
	@ViewInject(R.id.iv_act_get_cache_back)
	private ImageView backIv;
	@ViewInject(R.id.get_cache_money_account_container)
	private LinearLayout moneyAccountContainer;
	@ViewInject(R.id.get_cache_could_get_money_item)
	private ActivityItemView moneyDataItem;
	@ViewInject(R.id.get_cache_over_line_tv)
	private TextView overTheLine;
	@ViewInject(R.id.get_cache_this_times_get_edit)
	private EditText amountEt;
	@ViewInject(R.id.get_cache_pay_pwd_item)
	private ActivityItemView payPwdItem;
	/**
	 * Not injected; initView takes this from payPwdItem's input view, and initViewState then needs
	 * it to be set.
	 */
	private EditText payPwdEt;
	@ViewInject(R.id.get_cache_identify_ivew)
	private SMSCodeView smsCodeView;
	/**
	 * Comes from smsCodeView in initView; the confirm check reads it through this field.
	 */
	private EditText vertifyCodeEt;
	@ViewInject(R.id.get_cache_forget_pwd_tv)
	private TextView forgetPwdTv;
	@ViewInject(R.id.get_cache_change_pwd_tv)
	private TextView changePwdTv;
	@ViewInject(R.id.get_cache_confirm_container)
	private RelativeLayout confirm;
	@ViewInject(R.id.act_get_cache_get_cache_history)
	private TextView getCacheHistory;
	@ViewInject(R.id.get_cache_cache_account_tv)
	private TextView cacheAccount;
	
	private SpannableString changePwdStr;
	private SpannableString forgetPWdStr;
	private String nowAccount;
	/**
	 * Balance from the "couldGetCache" intent extra, 0 when the extra is absent; only used to fill
	 * the display text.
	 */
	private double couldGetCache;
	private Dialog loadingDialog ;
	/**密码错误次数*/
	private int pwdErrorNumber;
	/**密码锁住时间*/
	private int lockTime;
	
	@Override
	protected int getLayoutId() {
		return R.layout.act_get_cache;
	}

	@Override
	public void init() {
		// initViewState uses payPwdEt from initView and the spannables and account from
		// initResources, so this order is required.
		initView();
		initResources();
		initViewState();
	}

	private void initView() {
		overTheLine.setVisibility(View.INVISIBLE);
		confirm.setOnClickListener(mClickListener);
		backIv.setOnClickListener(mClickListener);
		moneyAccountContainer.setOnClickListener(mClickListener);
		forgetPwdTv.setOnClickListener(mClickListener);
		changePwdTv.setOnClickListener(mClickListener);
		getCacheHistory.setOnClickListener(mClickListener);
		
		amountEt.addTextChangedListener(textWatcher);
		
		initLoadingDialog();
		
		payPwdEt = (EditText) payPwdItem.getInputView();
		vertifyCodeEt= smsCodeView.getVertifyCodeEt();
		
		// Configures the SMS widget with a fixed template identifier before any code is requested.
		smsCodeView.setSMSTemplate("23424");
		String defaultPhoneNumber = SpUtil.getInstance(this).getString("phone","");
		smsCodeView.setDefaultNumber(defaultPhoneNumber);
		
		// The phone number is locked to the stored "phone" value, so codes only go to that number.
		smsCodeView.setEditPhoneEnable(false);
		payPwdItem.setPwdModel(true);//密码模式  密码可显示隐藏
	}
	
	private void initResources() {
		changePwdStr = new SpannableString("修改密码");
		// Underlines all 4 characters of the label; the end index 4 matches the string length.
		changePwdStr.setSpan(new UnderlineSpan(), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		forgetPWdStr = new SpannableString("忘记密码");
		forgetPWdStr.setSpan(new UnderlineSpan(), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// The last chosen account, or "" before any has been picked; onActivityResult overwrites
		// it.
		nowAccount = SpUtil.getInstance(this).getString("nowAccount","");
		
		couldGetCache = getIntent().getDoubleExtra("couldGetCache",0);
	}
	
	private void initViewState() {
		changePwdTv.setText(changePwdStr);
		forgetPwdTv.setText(forgetPWdStr);
		payPwdEt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		cacheAccount.setText(nowAccount);
		// The balance is shown with a currency prefix, e.g. 250.5 becomes "￥250.5"; moneyOverLine
		// strips the prefix to parse this text back.
		moneyDataItem.getInputView().setText("￥"+couldGetCache);
	}
	
	private void initLoadingDialog(){
		loadingDialog = DialogUtils.createLoadingDialog(mContext, "请稍等..");
		// The current attributes are read and written back unchanged around the gravity change, so
		// only centring takes effect.
		WindowManager.LayoutParams params = loadingDialog.getWindow().getAttributes();
		loadingDialog.getWindow().setGravity(Gravity.CENTER);
		loadingDialog.getWindow().setAttributes(params);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 21 is the request code the account-container click passes to startActivityForResult; the
		// new account is both shown and saved to shared preferences.
		if (requestCode == 21 && resultCode == 23) {
			// 选择账户 从ACT_SelectCashAccount 返回
			String accountSelect = data.getStringExtra("selectedAccount");
			cacheAccount.setText(accountSelect);
			nowAccount = accountSelect;
			//重新记忆帐户
			SpUtil.getInstance(this).putString("nowAccount",accountSelect);
		}
	}
	
	private OnClickListener mClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_act_get_cache_back:
				finish(ANIM_TYPE.RIGHT_OUT);
				break;
			case R.id.act_get_cache_get_cache_history:
				startActivity(ACT_GetCacheHistory.class, ANIM_TYPE.RIGHT_IN);
				break;
			case R.id.get_cache_money_account_container://帐户信息
				Intent intent = new Intent(ACT_GetCache.this, ACT_SelectCashAccount.class);
				intent.putExtra("nowAccount",nowAccount);
				startActivityForResult(intent, 21);
				overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
				break;
			case R.id.get_cache_change_pwd_tv:
				startActivity(ACT_ChangePwdOfGetCache.class, ANIM_TYPE.RIGHT_IN);
				break;
			case R.id.get_cache_forget_pwd_tv:
				startActivity(ACT_SMSVertify.class, ANIM_TYPE.RIGHT_IN);
				break;
			case R.id.get_cache_confirm_container:
				//检查是否有空置
				String[] emptyStrs = {"提取金额","提现账户","提现密码","验证码"};
				TextView[] tvs = {amountEt,cacheAccount,payPwdEt,vertifyCodeEt};
				if(!InputCheckUtil.massiveCheckAndRemind(emptyStrs, tvs)){
					return;
				}
				//检查金额输出是否超出范围
				String inputCacheMoney = amountEt.getText().toString().trim();
				// The balance check runs first, so an amount that is both too large and too small
				// only gets the range toast.
				boolean isOverLine = moneyOverLine(inputCacheMoney);
				if(isOverLine){
					ToastUtil.showToast("输入金额超出范围", Toast.LENGTH_SHORT);
					return;
				}
				// amountOf turns an unreadable entry such as "." into 0, which then fails the
				// minimum below.
				float cacheThisTime = amountOf(inputCacheMoney);
				// The minimum is inclusive: 100 passes, 99.99 is refused.
				if(cacheThisTime < 100){
					ToastUtil.showToast("提取金额至少为100", Toast.LENGTH_SHORT);
					return;
				}
				getCache();
				break;
			default:
				break;
			}
		}
	};
	
	/** 监听提取 金额 */
	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		@Override
		public void afterTextChanged(Editable s) {
			// Runs after every edit, including clearing the field; an empty field parses as 0 and
			// hides the warning.
			boolean isOverLine = moneyOverLine(s.toString());
			if(isOverLine){
				overTheLine.setVisibility(View.VISIBLE);
			}else{
				overTheLine.setVisibility(View.INVISIBLE);
			}
		}
	};
	
	/** 输入的金额；为空或读不出(如单独的小数点)时为0 */
	private static float amountOf(String input) {
		try {
			// Empty or non-numeric text throws NumberFormatException, so "" and "abc" both give 0.
			return Float.valueOf(input);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * 检查输入金额 是否超出 可提取金额
	 * @param input
	 * 		输入的金额
	 * @return
	 * 		true超出  false未超出
	 */
	private boolean moneyOverLine(String input){
		// Removes the currency prefix, e.g. "￥250.5" becomes "250.5"; an empty display counts as a
		// balance of 0.
		String dataCouldGetCacheStr = moneyDataItem.getInputView().getText().toString().replace("￥", "").trim();
		float dataCouldGetCache = TextUtils.isEmpty(dataCouldGetCacheStr) ? 0 : Float.valueOf(dataCouldGetCacheStr);
		input = input.trim();
		float inputGetCache = amountOf(input);
		// Only a strictly larger amount counts as over the line, so withdrawing exactly the
		// available amount passes. An empty or unreadable input counts as 0 and never shows the warning.
		return inputGetCache > dataCouldGetCache;
	}

	/**
	 * 提现
	 */
	private void getCache() {
		// The dialog is dismissed in both the response and error listeners, so each request path
		// closes it.
		loadingDialog.show();
		String url = "https://mobile.service.example/mobile-api/account/wctd/withdrawCash";
		// All values are captured into finals when the request is built, so edits made while it is
		// pending do not change what getParams sends.
		final String token = SpUtil.getInstance(this).getToken();
		final String bankCardId = cacheAccount.getText().toString().trim();//平台银行编号
		final String wcAmount = amountEt.getText().toString().trim();//提现金额
		final String payPaasword = payPwdEt.getText().toString().trim();//支付密码
		final String smsCode = smsCodeView.getVertifyCodeEt().getText().toString().trim();//短信验证码
		
		StringRequest request = new StringRequest(Method.POST, url, 
				new Listener<String>() {
					@Override
					public void onResponse(String jsonStr) {
						Log.i(TAG, "getCache RESOPNSE jsonStr = " +jsonStr);
						JsonResultBean json = GsonUtil.fromJson(jsonStr, JsonResultBean.class);
						// An unparsable body gives a null bean, so result_code becomes "" and
						// falls through to the generic failure toast.
						String result_code = json == null ? "" : json.result_code;
						if(!TextUtils.isEmpty(result_code) && "HANDLE_SUCCESS".equals(result_code)){
							ToastUtil.showToast("操作成功", Toast.LENGTH_SHORT);
							finish(ANIM_TYPE.RIGHT_OUT);
						}else if("PAY_PASSWORD_ERROR".equals(result_code)){
							// The server's counts are stored before the toast below uses them.
							getErrorAndLockData(jsonStr);
							// With 4 errors the toast warns of a lock lasting lockTime hours; 2, 3
							// or more than 4 show the count; 1 shows a plain error; 0 or less is
							// only logged.
							if(pwdErrorNumber == 4){
								ToastUtil.showToast("密码已连续错误"+pwdErrorNumber+"次,再次输错，提现功能将被锁定"+lockTime+"小时", Toast.LENGTH_LONG);
							}else if(pwdErrorNumber > 1){
								ToastUtil.showToast("密码已连续错误"+pwdErrorNumber+"次", Toast.LENGTH_SHORT);
							}else if(pwdErrorNumber == 1){
								ToastUtil.showToast("支付密码错误.", Toast.LENGTH_SHORT);
							}else{
								Log.e(TAG, "getCache..  数据出错: pwdErrorNumber = "+pwdErrorNumber);
							}
							// Clears and focuses the password so the user can retype it without
							// touching the other fields.
							payPwdEt.setText("");
							payPwdEt.requestFocus();
						}else if("PAY_PASSWORD_LOCKED".equals(result_code)){
							// Only refreshes the stored count and lock time; this toast does not
							// show them.
							getErrorAndLockData(jsonStr);
							ToastUtil.showToast("支付密码错误超过次数，已被锁定", Toast.LENGTH_LONG);
						}else if("SMS_CODE_ERROR".equals(result_code)){
							ToastUtil.showToast("验证码错误", Toast.LENGTH_SHORT);
						}else if("SMS_CODE_NOT_EXISTS".equals(result_code)){
							ToastUtil.showToast("验证码不存在", Toast.LENGTH_SHORT);
						}else{
							ToastUtil.showToast("提现失败", Toast.LENGTH_SHORT);
						}
						// Runs after every branch; on success finish has already been called, so
						// the dialog closes while the activity is finishing.
						loadingDialog.dismiss();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Volley failures such as timeouts or error HTTP statuses end here, and
						// the entered values stay in place for a retry.
						ToastUtil.showToast("网络出错", Toast.LENGTH_SHORT);
						Log.e(TAG, "网络请求错误  error = "+error);
						loadingDialog.dismiss();
					}
				}){
					@Override
					protected Map<String, String> getParams() throws AuthFailureError {
						Map<String, String> params = new HashMap<String, String>();
						params.put("token", token);
						params.put("bankCardId", bankCardId);
						params.put("wcAmount", wcAmount);
						params.put("payPaasword", payPaasword);
						params.put("smsCode", smsCode);
						
						// The log masks the password and reports only whether the token is null.
						Log.v(TAG, "token"+(token == null ? " null" : " not null ")+","
								+ "wcAmount = "+wcAmount+"," 
								+"payPaasword = ***,"
								+"smsCode = "+smsCode+","
								+"bankCardId = "+bankCardId);
						return params;
					}
		};
		// Volley delivers the listener callbacks on the main thread, so they can update views
		// directly.
		mQueue.add(request);
	}
	
	/**	获取错误次数和锁定时间*/
	private void getErrorAndLockData(String jsonStr) {
		// Each call overwrites both fields from the response's "error_number" and "locked_time"
		// values.
		pwdErrorNumber = DataUtil.getIntFormObj(JsonUtil.getValue(jsonStr,"error_number"));
		lockTime = DataUtil.getIntFormObj(JsonUtil.getValue(jsonStr,"locked_time"));
	}
}
