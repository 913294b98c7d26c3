/*
 * After every edit, passes the typed withdrawal amount to ACT_GetCash's isOverBalance check and
 * shows or hides the activity's error text by the result.
 */
package com.elmera.ewater.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * 输入提现金额时，超出可提现金额则显示提示
 */
class CashAmountWatcher implements TextWatcher {

	private final ACT_GetCash activity;

	CashAmountWatcher(ACT_GetCash activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// INVISIBLE, not GONE, keeps the text's space reserved, so the layout does not shift when
		// the warning toggles.
		activity.errorText.setVisibility(activity.isOverBalance(s.toString()) ? View.VISIBLE : View.INVISIBLE);
	}
}
