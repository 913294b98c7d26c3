/*
 * Inflates the header layout and keeps references to its parts. The list drives it in two ways: it
 * sets the container's visible height as the finger pulls, and it switches among three states,
 * each of which sets the arrow, the progress view and the hint together. getContentHeight gives
 * the height the list holds while refreshing. setRefreshTime puts the last-refresh text in place.
 */
package com.elmera.ewater.widget.swipemenulistview;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmera.ewater.R;

/**
 * Pull-to-refresh header of PullToRefreshSwipeMenuListView: hint, arrow, progress and the last
 * refresh time. Its visible height follows the pull; it is 0 while nothing is pulled.
 */
public class XListViewHeader extends LinearLayout {

	static final int STATE_NORMAL = 0;
	static final int STATE_READY = 1;
	static final int STATE_REFRESHING = 2;

	private final View mContainer;
	private final View mContent;
	private final ImageView mArrow;
	private final View mProgress;
	private final TextView mHint;
	private final TextView mTimeHint;
	private final TextView mTime;

	public XListViewHeader(Context context) {
		super(context);
		setGravity(Gravity.BOTTOM);
		LayoutInflater.from(context).inflate(R.layout.xlistview_header, this);
		mContainer = findViewById(R.id.xlistview_header_container);
		mContent = findViewById(R.id.xlistview_header_content);
		mArrow = (ImageView) findViewById(R.id.xlistview_header_arrow);
		mProgress = findViewById(R.id.xlistview_header_refreshing_icon);
		mHint = (TextView) findViewById(R.id.xlistview_header_hint_textview);
		mTimeHint = (TextView) findViewById(R.id.xlistview_header_time_hint);
		mTime = (TextView) findViewById(R.id.xlistview_header_time);
	}

	void setState(int state) {
		// The arrow hides while refreshing and the progress view shows in its place. In READY the
		// arrow is turned 180 degrees; in the other two states it stays at 0.
		mArrow.setVisibility(state == STATE_REFRESHING ? View.INVISIBLE : View.VISIBLE);
		mArrow.setRotation(state == STATE_READY ? 180 : 0);
		mProgress.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.INVISIBLE);
		// Any state other than READY or REFRESHING, including unknown values, shows the normal
		// hint.
		mHint.setText(state == STATE_READY ? R.string.xlistview_header_hint_ready
				: state == STATE_REFRESHING ? R.string.xlistview_header_hint_loading
				: R.string.xlistview_header_hint_normal);
	}

	void setVisibleHeight(int height) {
		LayoutParams lp = (LayoutParams) mContainer.getLayoutParams();
		// Clamped at 0, so setVisibleHeight(-40) gives a collapsed header instead of a negative
		// height.
		lp.height = Math.max(0, height);
		mContainer.setLayoutParams(lp);
	}

	int getVisibleHeight() {
		return mContainer.getLayoutParams().height;
	}

	/** The height the header keeps while refreshing. */
	int getContentHeight() {
		return mContent.getLayoutParams().height;
	}

	void setContentVisible(boolean visible) {
		// INVISIBLE keeps the content's space, so hiding it does not change the header's height.
		mContent.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

	void setRefreshTime(String time) {
		mTime.setText(time);
	}

	public XListViewHeader setContainerBackgroundColor(int color) {
		mContainer.setBackgroundColor(color);
		return this;
	}

	public void setTextColor(int color) {
		// One colour covers the hint, the time label and the time text.
		mHint.setTextColor(color);
		mTimeHint.setTextColor(color);
		mTime.setTextColor(color);
	}
}
