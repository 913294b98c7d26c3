/*
 * Builds the Volley string request for the two withdrawal screens. The cash constructor fills a
 * form of token, card id, amount, payment password and SMS code, and getParams returns it as the
 * request's body fields. The history constructor leaves the form empty, so that query carries
 * everything in its URL.
 */
package com.elmera.ewater.activity;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * 提现的请求：申请提现时以表单提交(与ACT_GetCache相同的字段)，查提现记录时参数都在URL中
 */
class WithdrawRequest extends StringRequest {

	/**
	 * Empty when built by the history constructor, so getParams then returns no fields.
	 */
	private final Map<String, String> params = new HashMap<String, String>();

	WithdrawRequest(ACT_GetCash activity, int method, String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener, String token, String accountId, String tradeAmount,
			String paymentPwd, String smsCode) {
		super(method, url, listener, errorListener);
		params.put("token", token);
		params.put("bankCardId", accountId);
		params.put("wcAmount", tradeAmount);
		params.put("payPaasword", paymentPwd);
		params.put("smsCode", smsCode);
	}

	WithdrawRequest(ACT_GetCashHistory activity, int method, String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(method, url, listener, errorListener);
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		return params;
	}
}
