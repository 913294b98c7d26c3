/*
 * Receives the WeChat client's payment result. onCreate and onNewIntent both hand the incoming
 * intent to the SDK, which calls onResp. onResp rebroadcasts the result code under
 * PAY_RESULT_ACTION and closes the screen.
 */
package com.elmera.ewater.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elmera.ewater.constant.ConstantValue;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付结果回调：微信客户端支付完成后启动本页面，结果以广播(PAY_RESULT_ACTION, errCode)
 * 交给等待结果的充值、订单支付页面
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, ConstantValue.WX_APP_ID);
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent return this intent when the running activity is reused, not
		// the one it was started with.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	/**
	 * Requests from the client are not handled; only responses lead to a broadcast.
	 */
	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// 0:成功 -2:用户取消 -1:失败
		Intent intent = new Intent(ConstantValue.PAY_RESULT_ACTION);
		intent.putExtra("errCode", resp.errCode);
		sendBroadcast(intent);
		finish();
	}
}
