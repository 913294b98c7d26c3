/*
 * Dispatches each click on the withdrawal screen by view id, either to navigation or to
 * submission. Submission checks, in order, that all four fields are filled, that the amount is
 * within the balance, and that it is at least 100. It calls submitWithdraw only when every check
 * passes.
 */
package com.elmera.ewater.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.elmera.ewater.R;
import com.elmera.ewater.base.YiActivity.ANIM_TYPE;
import com.elmera.ewater.utils.InputCheckUtil;
import com.elmera.ewater.utils.ToastUtil;

/**
 * 申请提现页的点击：返回、选择账户、修改/忘记密码、提交(与ACT_GetCache相同的检查)
 */
class CashClickListener implements View.OnClickListener {

	private final ACT_GetCash activity;

	CashClickListener(ACT_GetCash activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cash_back:
			activity.finish(ANIM_TYPE.RIGHT_OUT);
			break;
		case R.id.rl_account:
		case R.id.tv_select_account:
			// onActivityResult takes request 0x15 with result 0x17
			Intent intent = new Intent(activity, ACT_SelectCashAccount.class);
			intent.putExtra("nowAccount", activity.accountText.getText().toString());
			// Request code 0x15 must match the request code that the activity's onActivityResult
			// checks for the chosen account.
			activity.startActivityForResult(intent, 0x15);
			// Called right after starting the screen, so the slide animation applies to this
			// transition.
			activity.overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
			break;
		case R.id.tv_change_password:
			activity.startActivity(ACT_ChangePwdOfGetCache.class, ANIM_TYPE.RIGHT_IN);
			break;
		case R.id.tv_forget_pwd:
			activity.startActivity(ACT_SMSVertify.class, ANIM_TYPE.RIGHT_IN);
			break;
		case R.id.submitTv:
			// Each name pairs with the input at the same index, so both arrays must keep the same
			// order and length.
			String[] names = {"提取金额", "提现账户", "提现密码", "验证码"};
			TextView[] inputs = {activity.amountInput, activity.accountText, activity.passwordInput, activity.smsCodeInput};
			if (!InputCheckUtil.massiveCheckAndRemind(names, inputs)) {
				return;
			}
			String amount = activity.amountInput.getText().toString().trim();
			// The balance check comes before the minimum check, so an over-balance amount is
			// reported first.
			if (activity.isOverBalance(amount)) {
				ToastUtil.showToast("输入金额超出范围", Toast.LENGTH_SHORT);
				return;
			}
			// For example, "99.5" is rejected here while "100" passes.
			if (Float.valueOf(amount) < 100) {
				ToastUtil.showToast("提取金额至少为100", Toast.LENGTH_SHORT);
				return;
			}
			activity.submitWithdraw();
			break;
		default:
			break;
		}
	}
}
