/*
 * Parses the reply only when its code is HANDLE_SUCCESS, then in every case fills the views,
 * refreshes the water item list and closes the loading dialog.
 */
package com.elmera.ewater.activity;

import com.android.volley.Response;
import com.elmera.ewater.utils.Constants;
import com.elmera.ewater.utils.JsonUtil;

/**
 * 用水账单详情的应答：解析后填充金额、状态和用水明细列表
 */
class WaterUseResponseListener implements Response.Listener<String> {

	private final ACT_BillDetailForWaterUse activity;
	private final String dataCode;

	WaterUseResponseListener(ACT_BillDetailForWaterUse activity, String dataCode) {
		this.activity = activity;
		this.dataCode = dataCode;
	}

	@Override
	public void onResponse(String response) {
		if ("HANDLE_SUCCESS".equals(JsonUtil.getValue(response, Constants.resultCode))) {
			activity.parseResponse(dataCode, response);
		}
		activity.fillViews();
		// WaterItemAdapter counts its rows from the activity's waterItems and accountWater, so it
		// has to be told after parsing changes them.
		activity.waterItemAdapter.notifyDataSetChanged();
		activity.loadingDialog.dismiss();
	}
}
