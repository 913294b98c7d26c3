/*
 * When the water-use detail request fails, shows a network-error toast and dismisses the loading
 * dialog; unlike the reply path, it neither fills the views nor refreshes the list.
 */
package com.elmera.ewater.activity;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elmera.ewater.utils.ToastUtil;

class WaterUseErrorListener implements Response.ErrorListener {

	private final ACT_BillDetailForWaterUse activity;

	WaterUseErrorListener(ACT_BillDetailForWaterUse activity) {
		this.activity = activity;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		ToastUtil.showToast("网络出错", Toast.LENGTH_SHORT);
		activity.loadingDialog.dismiss();
	}
}
