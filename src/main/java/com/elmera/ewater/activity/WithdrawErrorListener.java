/*
 * Serves two screens. Built for ACT_GetCash, it shows a network-error toast and dismisses the
 * loading dialog. Built for ACT_GetCashHistory, it reports a failed load through
 * onLoadResult(false).
 */
package com.elmera.ewater.activity;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elmera.ewater.utils.ToastUtil;

class WithdrawErrorListener implements Response.ErrorListener {

	private ACT_GetCash cashActivity;
	private ACT_GetCashHistory historyActivity;

	WithdrawErrorListener(ACT_GetCash activity) {
		cashActivity = activity;
	}

	WithdrawErrorListener(ACT_GetCashHistory activity) {
		historyActivity = activity;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// Each constructor sets only one of the two fields, so a non-null cashActivity selects the
		// withdrawal-screen branch.
		if (cashActivity != null) {
			ToastUtil.showToast("网络出错", Toast.LENGTH_SHORT);
			cashActivity.loadingDialog.dismiss();
		} else {
			historyActivity.onLoadResult(false);
		}
	}
}
