package com.elmera.ewater.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebView for the app's web pages (mall, notices, terms): JavaScript on, links open in the view
 * itself.
 */
public class YiWebView extends WebView {

	public YiWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getSettings().setJavaScriptEnabled(true);
		setWebViewClient(new WebViewClient());
	}

	/**
	 * @param data  a URL when isUrl, else an HTML text
	 * @param isUrl whether data is a URL to load
	 */
	public void loadData(String data, boolean isUrl) {
		if (isUrl) {
			loadUrl(data);
		} else {
			loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
		}
	}
}
