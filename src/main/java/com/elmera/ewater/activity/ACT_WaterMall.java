/*
 * Shows the water shop in a YiWebView and turns purchase actions in the page into native order
 * screens. The orderType extra picks the start page: the store for a paid purchase, or a type page
 * carrying an install count for a free install. Links to other schemes or hosts are handed to an
 * outside app, while the shop's own pages stay in the view, where JavaScript can reach the bridge
 * named "android". Both bridge methods put the page's content into extras and open
 * ACT_ConfirmOrder.
 */
package com.elmera.ewater.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.elmera.ewater.R;
import com.elmera.ewater.annotation.ViewInject;
import com.elmera.ewater.base.YiActivity;
import com.elmera.ewater.constant.ConstantValue;
import com.elmera.ewater.utils.YLog;
import com.elmera.ewater.widget.YiWebView;

public class ACT_WaterMall extends YiActivity implements OnClickListener {

	// 标题栏返回按钮
	@ViewInject(R.id.iv_act_water_mall_back)
	ImageView mBackImageView;
	// 加载商城页面
	@ViewInject(R.id.webView_mall)
	YiWebView mWebView;
	/**
	 * Defaults to 0 when the extra is absent; a value matching neither order constant loads no
	 * page.
	 */
	private int orderType = 0;

	@Override
	protected int getLayoutId() {
		return R.layout.act_water_mall;
	}

	@Override
	public void init() {
		orderType = getIntent().getIntExtra("orderType", 0);
		mBackImageView.setOnClickListener(this);
		if (orderType == ConstantValue.ORDER_TYPE_MONEY_BUY) {
			mWebView.loadData("https://shop.water-service.example/app/store", true);
		} else if (orderType == ConstantValue.ORDER_TYPE_FREE_INSTALL) {
			// The count comes from the extra "freeInstalCount", default 0; for example 3 makes the
			// URL end in "?count=3".
			int installCount = getIntent().getIntExtra("freeInstalCount", 0);
			mWebView.loadData("https://shop.water-service.example/app/type?count="
					+ installCount, true);
		}

		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 只有商城自己的页面在此加载(页面可调用js桥), 其他链接交给浏览器
				Uri uri = Uri.parse(url);
				// Only https links to the shop host stay inside the view; anything else, such as
				// an http link to the same host, opens through ACTION_VIEW and the view does not
				// load it.
				if (!"https".equals(uri.getScheme()) || !"shop.water-service.example".equals(uri.getHost())) {
					startActivity(new Intent(Intent.ACTION_VIEW, uri));
					return true;
				}
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			@Deprecated
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});

		// The object is exposed to page JavaScript as "android", so scripts call
		// android.showBuyNow or android.showTypeNow with a string.
		mWebView.addJavascriptInterface(new YiWebViewAndJsMutual(), "android");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_act_water_mall_back:
			finish(ANIM_TYPE.RIGHT_OUT);
			break;

		default:
			break;
		}
	}

	final class YiWebViewAndJsMutual {

		/**
		 * 点击立即购买跳转
		 */
		@JavascriptInterface
		public void showBuyNow(String content) {
			YLog.e(this, "content--" + content);
			// The paid-purchase constant and the raw page content under "order_data" are set
			// before ACT_ConfirmOrder is started.
			ACT_WaterMall.this.putExtra("orderType", ConstantValue.ORDER_TYPE_MONEY_BUY);
			ACT_WaterMall.this.putExtra("order_data", content);
			startActivity(ACT_ConfirmOrder.class, ANIM_TYPE.RIGHT_IN);
			finish();
		}

		/**
		 * 点击确定，跳转
		 */
		@JavascriptInterface
		public void showTypeNow(String content) {
			YLog.e(this, "content--" + content);
			// For a free install the content goes under "freeInstallEquipData" instead, and the
			// screen closes with the left-out animation.
			ACT_WaterMall.this.putExtra("orderType", ConstantValue.ORDER_TYPE_FREE_INSTALL);
			ACT_WaterMall.this.putExtra("freeInstallEquipData", content);
			startActivity(ACT_ConfirmOrder.class, ANIM_TYPE.RIGHT_IN);
			finish(ANIM_TYPE.LEFT_OUT);
		}
	}
}
