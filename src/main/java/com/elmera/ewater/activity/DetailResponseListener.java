/*
 * Parses the detail reply only when its code is HANDLE_SUCCESS, and passes along the data code the
 * request was made for.
 */
package com.elmera.ewater.activity;

import com.android.volley.Response;
import com.elmera.ewater.utils.Constants;
import com.elmera.ewater.utils.JsonUtil;

/**
 * 账单详情的应答：按dataCode解析后填充页面，未解析出数据时页面显示"无数据"
 */
class DetailResponseListener implements Response.Listener<String> {

	private final ACT_BillDetail activity;
	private final String dataCode;

	DetailResponseListener(ACT_BillDetail activity, String dataCode) {
		this.activity = activity;
		this.dataCode = dataCode;
	}

	@Override
	public void onResponse(String response) {
		if ("HANDLE_SUCCESS".equals(JsonUtil.getValue(response, Constants.resultCode))) {
			activity.parseResponse(dataCode, response);
		}
		// fillViews and the dismiss run whether or not parsing happened, so the dialog is never
		// left over an unfilled page.
		activity.fillViews();
		activity.loadingDialog.dismiss();
	}
}
