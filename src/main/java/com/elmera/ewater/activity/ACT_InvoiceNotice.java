/*
 * Displays a fixed explanation page in a YiWebView, and the back image closes the screen with a
 * right-out animation.
 */
package com.elmera.ewater.activity;

import android.view.View;
import android.widget.ImageView;

import com.elmera.ewater.R;
import com.elmera.ewater.annotation.ViewInject;
import com.elmera.ewater.base.YiActivity;
import com.elmera.ewater.widget.YiWebView;

public class ACT_InvoiceNotice extends YiActivity {
	@ViewInject(R.id.iv_invoice_notice_back)
	ImageView backImageView;
	@ViewInject(R.id.webView_invoice_notice)
	YiWebView mWebView;
	/**
	 * Address of the explanation page that init passes to the web view.
	 */
	private static final String url="http://shop.water-shop.example/app/explain";

	@Override
	protected int getLayoutId() {
		return R.layout.act_invoice_notice;
	}

	@Override
	public void init() {
		backImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ACT_InvoiceNotice.this.finish(ANIM_TYPE.RIGHT_OUT);
			}
		});
		mWebView.loadData(url, true);

	}

}
