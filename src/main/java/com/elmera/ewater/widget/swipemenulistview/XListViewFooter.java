/*
 * Inflates the footer layout and gives the list its hint text and content view. setState picks the
 * hint for the normal, ready or loading state, setBottomMargin lifts the content as the user pulls
 * up, and show hides or restores it. The state constants are package-private, so only this package
 * drives the footer.
 */
package com.elmera.ewater.widget.swipemenulistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmera.ewater.R;

/**
 * Load-more footer of PullToRefreshSwipeMenuListView: a hint that a tap, a pull up or (when auto
 * load is on) reaching the end turns into loading. Pulling up raises its bottom margin.
 */
public class XListViewFooter extends LinearLayout {

	static final int STATE_NORMAL = 0;
	static final int STATE_READY = 1;
	static final int STATE_LOADING = 2;

	private final View mContent;
	private final TextView mHint;

	public XListViewFooter(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.xlistview_footer, this);
		mContent = findViewById(R.id.xlistview_footer_content);
		mHint = (TextView) findViewById(R.id.xlistview_footer_hint_textview);
	}

	void setState(int state) {
		// Any value other than READY or LOADING, including unknown ones, falls back to the normal
		// hint.
		mHint.setText(state == STATE_READY ? R.string.xlistview_footer_hint_ready
				: state == STATE_LOADING ? R.string.xlistview_footer_hint_loading
				: R.string.xlistview_footer_hint_normal);
	}

	void setBottomMargin(int margin) {
		LayoutParams lp = (LayoutParams) mContent.getLayoutParams();
		// Negative margins are clamped to 0, so setBottomMargin(-15) leaves the content flush with
		// the bottom.
		lp.bottomMargin = Math.max(0, margin);
		mContent.setLayoutParams(lp);
	}

	int getBottomMargin() {
		return ((LayoutParams) mContent.getLayoutParams()).bottomMargin;
	}

	void show(boolean show) {
		// GONE rather than INVISIBLE, so a hidden footer takes no space in the list.
		mContent.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public XListViewFooter setFooterBackgroundColor(int color) {
		mContent.setBackgroundColor(color);
		return this;
	}

	public void setTextColor(int color) {
		mHint.setTextColor(color);
	}
}
