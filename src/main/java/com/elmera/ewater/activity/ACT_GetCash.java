/*
 * Form for requesting a cash withdrawal, with an amount, a payment password and an SMS code. init
 * calls setupViews, initArguments and fillViews in that order. setupViews gets passwordInput from
 * the password item, and initArguments builds the underlined spans and loads couldGetCash;
 * fillViews needs all of these. submitWithdraw sends a POST with the token, accountId, amount,
 * password and SMS code. Its result goes to WithdrawResponseListener or WithdrawErrorListener, and
 * both are given this activity. When the account picker returns, onActivityResult replaces
 * accountId and saves the choice to preferences.
 */
package com.elmera.ewater.activity;

import android.app.Dialog;
import android.content.Intent;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.elmera.ewater.R;
import com.elmera.ewater.annotation.ViewInject;
import com.elmera.ewater.base.YiActivity;
import com.elmera.ewater.util.AppConfig;
import com.elmera.ewater.utils.DialogUtils;
import com.elmera.ewater.utils.DataUtil;
import com.elmera.ewater.utils.JsonUtil;
import com.elmera.ewater.utils.SpUtil;
import com.elmera.ewater.widget.ActivityItemView;
import com.elmera.ewater.widget.SMSCodeView;

/**
 * 申请提现
 */
public class ACT_GetCash extends YiActivity {

	@ViewInject(value = R.id.cash_back)
	private ImageView backButton;

	@ViewInject(value = R.id.rl_account)
	private RelativeLayout accountLayout;

	@ViewInject(value = R.id.tv_select_account)
	private LinearLayout accountSelectLayout;

	@ViewInject(value = R.id.submitTv)
	private TextView submitButton;

	@ViewInject(value = R.id.item_amount)
	private ActivityItemView amountItem;

	@ViewInject(value = R.id.tv_error)
	TextView errorText;

	@ViewInject(value = R.id.et_cash)
	EditText amountInput;

	@ViewInject(value = R.id.tv_accountText)
	TextView accountText;

	@ViewInject(value = R.id.item_pwd)
	private ActivityItemView passwordItem;

	/**
	 * Taken from passwordItem in setupViews, not injected.
	 */
	EditText passwordInput;

	@ViewInject(value = R.id.smsCodeView)
	private SMSCodeView smsCodeView;

	/**
	 * The SMS view's own code input, fetched in setupViews.
	 */
	EditText smsCodeInput;

	@ViewInject(value = R.id.tv_change_password)
	private TextView changePasswordText;

	@ViewInject(value = R.id.tv_forget_pwd)
	private TextView forgetPasswordText;

	private SpannableString changePasswordSpan;
	private SpannableString forgetPasswordSpan;

	private View.OnClickListener clickListener = new CashClickListener(this);
	private TextWatcher amountWatcher = new CashAmountWatcher(this);
	private String accountId;
	private double couldGetCash;

	String selectedAccount;
	/**
	 * Filled by parseLockInfo from the error_number and locked_time fields of a JSON reply.
	 */
	int errorNumber;
	int lockedTime;

	Dialog loadingDialog;

	private void setupViews() {
		errorText.setVisibility(View.INVISIBLE);
		accountLayout.setOnClickListener(clickListener);
		backButton.setOnClickListener(clickListener);
		accountSelectLayout.setOnClickListener(clickListener);
		forgetPasswordText.setOnClickListener(clickListener);
		changePasswordText.setOnClickListener(clickListener);
		submitButton.setOnClickListener(clickListener);
		amountInput.addTextChangedListener(amountWatcher);
		initLoadingDialog();

		// These inputs belong to custom widgets, so they are fetched only after injection has
		// filled passwordItem and smsCodeView.
		passwordInput = (EditText) passwordItem.getInputView();
		smsCodeInput = smsCodeView.getVertifyCodeEt();
		smsCodeView.setSMSTemplate("23424");
		// The SMS view is pre-filled with the phone number stored under "phone", and editing is
		// turned off, so the code is sent to that number.
		String phone = SpUtil.getInstance(this).getString("phone", "");
		smsCodeView.setDefaultNumber(phone);
		smsCodeView.setEditPhoneEnable(false);
		passwordItem.setPwdModel(true);
	}

	/**
	 * Compares the entered amount with the available amount shown in amountItem, after stripping
	 * the ￥ sign. Empty text counts as 0. Example: the item shows "￥50.0" and the input is "60",
	 * so 60 > 50 and the method returns true. Text that is not a number makes Float.valueOf throw
	 * NumberFormatException.
	 */
	final boolean isOverBalance(String inputAmount) {
		String sysAmount = amountItem.getInputView().getText().toString().replace("￥", "").trim();
		float sysAmountValue = "".equals(sysAmount) ? 0 : Float.valueOf(sysAmount);
		inputAmount = inputAmount.trim();
		float inputAmountValue = "".equals(inputAmount) ? 0 : Float.valueOf(inputAmount);
		return inputAmountValue > sysAmountValue;
	}

	private void initArguments() {
		AppConfig.activityNeedsDestroy = false;
		changePasswordSpan = new SpannableString("修改密码");
		// The underline covers all four characters of each label.
		changePasswordSpan.setSpan(new UnderlineSpan(), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		forgetPasswordSpan = new SpannableString("忘记密码");
		forgetPasswordSpan.setSpan(new UnderlineSpan(), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// The starting account id comes from the "nowAccountId" preference, which onActivityResult
		// also writes.
		accountId = SpUtil.getInstance(this).getString("nowAccountId", "");
		// Reads the available balance from the "couldGetCache" extra, defaulting to 0 when that
		// extra is absent.
		couldGetCash = getIntent().getDoubleExtra("couldGetCache", 0);
	}

	final void parseLockInfo(String json) {
		errorNumber = DataUtil.getIntFormObj(JsonUtil.getValue(json, "error_number"));
		lockedTime = DataUtil.getIntFormObj(JsonUtil.getValue(json, "locked_time"));
	}

	private void fillViews() {
		changePasswordText.setText(changePasswordSpan);
		forgetPasswordText.setText(forgetPasswordSpan);
		// Sets a numeric keypad and hides the digits as they are typed.
		passwordInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		accountText.setText(selectedAccount);
		// The double is appended after ￥, e.g. 50 becomes "￥50.0", which isOverBalance strips and
		// parses back.
		amountItem.getInputView().setText("￥" + couldGetCash);
	}

	private void initLoadingDialog() {
		loadingDialog = DialogUtils.createLoadingDialog(mContext, "请稍等..");
		WindowManager.LayoutParams lp = loadingDialog.getWindow().getAttributes();
		loadingDialog.getWindow().setGravity(Gravity.CENTER);
		loadingDialog.getWindow().setAttributes(lp);
	}

	/**
	 * Reads all three inputs when it is called and trims each one; the request is sent even if a
	 * field is empty.
	 */
	final void submitWithdraw() {
		loadingDialog.show();
		String token = SpUtil.getInstance(this).getToken();
		String tradeAmount = amountInput.getText().toString().trim();
		String paymentPwd = passwordInput.getText().toString().trim();
		String smsCode = smsCodeView.getVertifyCodeEt().getText().toString().trim();
		WithdrawRequest request = new WithdrawRequest(this, Method.POST,
				"https://mobile.waterapp.example/water-mobile/account/wctd/withdrawCash",
				new WithdrawResponseListener(this), new WithdrawErrorListener(this),
				token, accountId, tradeAmount, paymentPwd, smsCode);
		mQueue.add(request);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.act_get_cash;
	}

	@Override
	public void init() {
		setupViews();
		initArguments();
		fillViews();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Acts only when both the request code and the result code match these values. The
		// returned account is shown and used as accountId for the next submit. It is also saved
		// under "nowAccount" and "nowAccountId", so the next visit starts with it.
		if (requestCode == 0x15 && resultCode == 0x17) {
			selectedAccount = data.getStringExtra("selectedAccount");
			accountText.setText(selectedAccount);
			this.accountId = selectedAccount;
			SpUtil.getInstance(this).putString("nowAccount", selectedAccount);
			SpUtil.getInstance(this).putString("nowAccountId", accountId);
		}
	}

}
