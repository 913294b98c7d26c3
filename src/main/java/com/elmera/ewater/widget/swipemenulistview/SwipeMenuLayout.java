package com.elmera.ewater.widget.swipemenulistview;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * One row of PullToRefreshSwipeMenuListView: the adapter's view, with the row's menu laid out to
 * its right. Opening the menu scrolls the row left by the menu's width; a tap on a menu item goes
 * to the list's OnMenuItemClickListener.
 */
class SwipeMenuLayout extends ViewGroup {

	private final View mContentView;
	private final LinearLayout mMenuView;
	private final SwipeMenu mMenu;
	private int mPosition;
	private int mStartScroll;

	SwipeMenuLayout(View contentView, SwipeMenu menu, final PullToRefreshSwipeMenuListView listView) {
		super(contentView.getContext());
		mContentView = contentView;
		mMenu = menu;
		mMenuView = new LinearLayout(getContext());
		List<SwipeMenuItem> items = menu.getMenuItems();
		for (int i = 0; i < items.size(); i++) {
			final int index = i;
			SwipeMenuItem item = items.get(i);
			TextView itemView = new TextView(getContext());
			itemView.setGravity(Gravity.CENTER);
			itemView.setBackground(item.getBackground());
			itemView.setText(item.getTitle());
			itemView.setTextColor(item.getTitleColor());
			itemView.setTextSize(item.getTitleSize());
			itemView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					listView.onMenuItemClick(SwipeMenuLayout.this, index);
				}
			});
			mMenuView.addView(itemView, new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
		}
		addView(mContentView);
		addView(mMenuView);
	}

	View getContentView() {
		return mContentView;
	}

	SwipeMenu getMenu() {
		return mMenu;
	}

	int getPosition() {
		return mPosition;
	}

	void setPosition(int position) {
		mPosition = position;
	}

	boolean hasMenu() {
		return mMenuView.getChildCount() > 0;
	}

	void startSwipe() {
		mStartScroll = getScrollX();
	}

	/** dx: how far the finger went left since the swipe began. */
	void swipe(int dx) {
		scrollTo(Math.max(0, Math.min(mMenuView.getMeasuredWidth(), mStartScroll + dx)), 0);
	}

	/** Snaps open when more than half the menu shows, else closed; returns whether it is open. */
	boolean endSwipe() {
		boolean open = getScrollX() > mMenuView.getMeasuredWidth() / 2;
		scrollTo(open ? mMenuView.getMeasuredWidth() : 0, 0);
		return open;
	}

	void closeMenu() {
		scrollTo(0, 0);
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChild(mContentView, widthMeasureSpec, heightMeasureSpec);
		int height = mContentView.getMeasuredHeight();
		mMenuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		setMeasuredDimension(resolveSize(mContentView.getMeasuredWidth(), widthMeasureSpec), height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		mContentView.layout(0, 0, width, height);
		mMenuView.layout(width, 0, width + mMenuView.getMeasuredWidth(), height);
	}
}
