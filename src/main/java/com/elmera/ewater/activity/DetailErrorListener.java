/*
 * When the bill-detail request fails, shows a network-error toast and still calls fillViews, so
 * the page shows its no-data state. It then dismisses the loading dialog.
 */
package com.elmera.ewater.activity;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elmera.ewater.utils.ToastUtil;

class DetailErrorListener implements Response.ErrorListener {

	private final ACT_BillDetail activity;

	DetailErrorListener(ACT_BillDetail activity) {
		this.activity = activity;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		ToastUtil.showToast("网络出错", Toast.LENGTH_SHORT);
		activity.fillViews();
		activity.loadingDialog.dismiss();
	}
}
