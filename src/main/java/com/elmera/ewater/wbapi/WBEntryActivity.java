/*
 * Shows the result of a Weibo share to the user: the Weibo SDK sends its response back through the
 * intent that starts this activity, the activity passes that intent to the SDK, and the SDK calls
 * onResponse, which shows a toast and closes the activity.
 */
package com.elmera.ewater.wbapi;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.elmera.ewater.utils.ToastUtil;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;

/**
 * 微博客户端回调的值
 * 
 */
public class WBEntryActivity extends Activity implements IWeiboHandler.Response {
	IWeiboShareAPI mWeiboShareAPI;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView txt = new TextView(getApplicationContext());
		setContentView(txt);
		// 创建微博实例
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
		mWeiboShareAPI.registerApp();
		// The SDK reads the launching intent and calls onResponse on this activity.
		mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
	}

	@Override
	public void onResponse(BaseResponse baseResp) {
		// 0:成功 1:取消 2:失败
		switch (baseResp.errCode) {
		// Error code 2 and any unknown code show the same failure message.
		case 0:
			ToastUtil.showToast("分享成功！", Toast.LENGTH_SHORT);
			break;
		case 1:
			ToastUtil.showToast("分享被取消！", Toast.LENGTH_SHORT);
			break;
		case 2:
			ToastUtil.showToast("分享失败！", Toast.LENGTH_SHORT);
			break;
		default:
			ToastUtil.showToast("分享失败！", Toast.LENGTH_SHORT);
			break;
		}
		// Closes the activity after every result, so its blank screen never stays open.
		finish();
	}
}
