/*
 * Extends ListView with three touch behaviours fed by one event stream. Pulling down at the top
 * grows the header, and releasing past its content height refreshes. Pulling up at the end grows
 * the footer's bottom margin, and releasing past 50px loads more. A sideways drag on a row swipes
 * that row's menu. onInterceptTouchEvent records each down and can take a swipe from a child;
 * onTouchEvent routes moves to the swipe, header or footer and settles them on release.
 * mPullRefreshing and mPullLoading block repeat callbacks until stopRefresh or stopLoadMore is
 * called.
 */
package com.elmera.ewater.widget.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

/**
 * ListView with a pull-down refresh header (IXListViewListener.onRefresh), a load-more footer
 * (IXListViewListener.onLoadMore on a pull up, a tap, or reaching the end when auto load is on)
 * and, when a SwipeMenuCreator is set, a menu on each row that a swipe to the left opens.
 * The header is always the list's first header view; the menu listener gets adapter positions.
 */
public class PullToRefreshSwipeMenuListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * After a callback the list stays refreshing or loading until stopRefresh or stopLoadMore is
	 * called.
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * position is the row's adapter position as set in getView, and index identifies the tapped
	 * menu item.
	 */
	public interface OnMenuItemClickListener {
		void onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	public interface OnSwipeListener {
		void onSwipeStart(int position);

		void onSwipeEnd(int position);
	}

	/** The pull moves the header by the finger's distance divided by this. */
	private static final float OFFSET_RATIO = 1.8f;
	/** Pulling the footer up further than this (px) loads more on release. */
	private static final int PULL_LOAD_MORE_DELTA = 50;
	/**
	 * Each gesture stays TOUCH_NONE until a move decides. It becomes TOUCH_SWIPE for a row swipe,
	 * or TOUCH_SCROLL once vertical motion passes the touch slop, after which no swipe can start.
	 */
	private static final int TOUCH_NONE = 0;
	private static final int TOUCH_SWIPE = 1;
	private static final int TOUCH_SCROLL = 2;

	private final XListViewHeader mHeaderView;
	private final XListViewFooter mFooterView;
	/**
	 * The header's content height is the pull distance past which a release refreshes, and the
	 * height the header keeps while refreshing.
	 */
	private final int mHeaderHeight;
	private final int mTouchSlop;
	private IXListViewListener mListener;
	private SwipeMenuCreator mMenuCreator;
	private OnMenuItemClickListener mMenuItemClickListener;
	private OnSwipeListener mSwipeListener;

	private boolean mEnablePullRefresh = true;
	private boolean mEnablePullLoad = true;
	private boolean mEnableAutoLoad;
	private boolean mPullRefreshing;
	private boolean mPullLoading;
	/**
	 * Lets setAdapter add the footer only on its first call.
	 */
	private boolean mFooterAdded;
	/**
	 * Set by onScroll, and counts the header and footer rows too.
	 */
	private int mTotalItemCount;

	/**
	 * Raw screen Y of the last event, used for the per-move pull delta; mDownX and mDownY are view
	 * coordinates of the down, used for swipe distances.
	 */
	private float mLastY;
	private float mDownX;
	private float mDownY;
	private int mTouchState = TOUCH_NONE;
	/**
	 * mTouchView is the row under the current gesture's down, and mOpenView is the row whose menu
	 * the last swipe left open.
	 */
	private SwipeMenuLayout mTouchView;
	private SwipeMenuLayout mOpenView;

	public PullToRefreshSwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// The list is its own scroll listener so it can track the item count and auto load; as
		// AbsListView holds one listener, setting another one replaces this.
		super.setOnScrollListener(this);
		mHeaderView = new XListViewHeader(context);
		mHeaderHeight = mHeaderView.getContentHeight();
		// Added as not selectable; as the first header it sits at position 0, which the pull
		// checks rely on.
		addHeaderView(mHeaderView, null, false);
		mFooterView = new XListViewFooter(context);
		// A tap on the footer loads more, with the same guards as a pull.
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The footer goes in once, before the adapter, so that it stays the last row.
		if (!mFooterAdded) {
			mFooterAdded = true;
			addFooterView(mFooterView, null, false);
		}
		// A null adapter is passed through unwrapped; otherwise getWrappedAdapter gives back the
		// caller's adapter.
		super.setAdapter(adapter == null ? null : new SwipeMenuAdapter(adapter));
	}

	public XListViewHeader getHeaderView() {
		return mHeaderView;
	}

	public XListViewFooter getFooterView() {
		return mFooterView;
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		mMenuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		mMenuItemClickListener = listener;
	}

	public void setOnSwipeListener(OnSwipeListener listener) {
		mSwipeListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// When disabled the header's content is hidden and pull moves skip the header.
		mHeaderView.setContentVisible(enable);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		// Clears any pulled margin and shows or hides the footer; enabling also clears a running
		// load so a new one can start.
		mFooterView.setBottomMargin(0);
		mFooterView.show(enable);
		if (enable) {
			mPullLoading = false;
			mFooterView.setState(XListViewFooter.STATE_NORMAL);
		}
	}

	public void setAutoLoadEnable(boolean enable) {
		mEnableAutoLoad = enable;
	}

	public void setRefreshTime(String time) {
		mHeaderView.setRefreshTime(time);
	}

	/** Shows the header as refreshing and calls onRefresh, as a pull would. */
	public void autoRefresh() {
		// Does nothing while a refresh runs, so onRefresh is not called twice.
		if (mEnablePullRefresh && !mPullRefreshing) {
			startRefresh();
		}
	}

	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			mHeaderView.setState(XListViewHeader.STATE_NORMAL);
			// With mPullRefreshing now false, the header collapses to 0.
			resetHeaderHeight();
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterView.setState(XListViewFooter.STATE_NORMAL);
		}
	}

	private void startRefresh() {
		mPullRefreshing = true;
		mHeaderView.setState(XListViewHeader.STATE_REFRESHING);
		// mPullRefreshing is set first so that resetHeaderHeight keeps the header at its content
		// height.
		resetHeaderHeight();
		if (mListener != null) {
			mListener.onRefresh();
		}
	}

	private void startLoadMore() {
		// Returns when loading is disabled or a load is running, so taps, pulls and auto load
		// cannot start a second load.
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		mFooterView.setState(XListViewFooter.STATE_LOADING);
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	private void updateHeaderHeight(float delta) {
		// delta has already been divided by OFFSET_RATIO, so a 90px finger move adds 50px.
		mHeaderView.setVisibleHeight((int) delta + mHeaderView.getVisibleHeight());
		if (!mPullRefreshing) {
			// Past the content height the header shows ready; while refreshing its state is left
			// alone.
			mHeaderView.setState(mHeaderView.getVisibleHeight() > mHeaderHeight
					? XListViewHeader.STATE_READY : XListViewHeader.STATE_NORMAL);
		}
		// Keeps the list at its first row, the header, while the header grows.
		setSelection(0);
	}

	private void resetHeaderHeight() {
		mHeaderView.setVisibleHeight(mPullRefreshing ? mHeaderHeight : 0);
	}

	private void updateFooterHeight(float delta) {
		mFooterView.setBottomMargin(mFooterView.getBottomMargin() + (int) delta);
		if (!mPullLoading) {
			// Past 50px the footer shows ready, and a release then loads.
			mFooterView.setState(mFooterView.getBottomMargin() > PULL_LOAD_MORE_DELTA
					? XListViewFooter.STATE_READY : XListViewFooter.STATE_NORMAL);
		}
	}

	void onMenuItemClick(SwipeMenuLayout row, int index) {
		// The row is closed and forgotten as the open row before the listener is called.
		row.closeMenu();
		mOpenView = null;
		if (mMenuItemClickListener != null) {
			mMenuItemClickListener.onMenuItemClick(row.getPosition(), row.getMenu(), index);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Every down is recorded here, because onInterceptTouchEvent sees events before the child
		// rows.
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			onDown(ev);
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && mTouchState == TOUCH_NONE && startSwipe(ev)) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// ACTION_DOWN always passes onInterceptTouchEvent first, which records it.
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			if (mTouchState == TOUCH_NONE && startSwipe(ev)) {
				// When the list itself is handling the gesture and a swipe begins, the ListView's
				// own handling gets a cancel so it stops scrolling or pressing the row.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
			}
			if (mTouchState == TOUCH_SWIPE) {
				// The distance is measured from the down and is positive to the left, so a finger
				// moved 80px left gives 80.
				mTouchView.swipe((int) (mDownX - ev.getX()));
				// Returning without calling super keeps the list from scrolling during a swipe.
				return true;
			}
			// deltaY is positive when the finger moves down.
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// At the top the header follows the finger when it is already open or the finger moves
			// down, so moving up shrinks it again. Otherwise, with the last row visible, the
			// footer follows when it is open or the finger moves up.
			if (mEnablePullRefresh && getFirstVisiblePosition() == 0
					&& (mHeaderView.getVisibleHeight() > 0 || deltaY > 0)) {
				updateHeaderHeight(deltaY / OFFSET_RATIO);
			} else if (mEnablePullLoad && getLastVisiblePosition() == mTotalItemCount - 1
					&& (mFooterView.getBottomMargin() > 0 || deltaY < 0)) {
				// Negated so that an upward move, with a negative deltaY, grows the margin.
				updateFooterHeight(-deltaY / OFFSET_RATIO);
			}
			// The move still goes to super, so the list scrolls as well.
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mTouchState == TOUCH_SWIPE) {
				mTouchState = TOUCH_NONE;
				// endSwipe's result decides whether the row counts as open.
				mOpenView = mTouchView.endSwipe() ? mTouchView : null;
				if (mSwipeListener != null) {
					mSwipeListener.onSwipeEnd(mTouchView.getPosition());
				}
				// The release of a swipe is not passed to super, so it does not become a row
				// click.
				return true;
			}
			// An open header refreshes only if pulled past its content height, then settles to
			// that height while refreshing or to 0. An open footer loads only past 50px, and its
			// margin always goes back to 0.
			if (getFirstVisiblePosition() == 0 && mHeaderView.getVisibleHeight() > 0) {
				if (mEnablePullRefresh && !mPullRefreshing && mHeaderView.getVisibleHeight() > mHeaderHeight) {
					startRefresh();
				}
				resetHeaderHeight();
			} else if (mFooterView.getBottomMargin() > 0) {
				if (mFooterView.getBottomMargin() > PULL_LOAD_MORE_DELTA) {
					startLoadMore();
				}
				mFooterView.setBottomMargin(0);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void onDown(MotionEvent ev) {
		mLastY = ev.getRawY();
		mDownX = ev.getX();
		mDownY = ev.getY();
		mTouchState = TOUCH_NONE;
		// pointToPosition gives a list position, or -1 when no row is hit; minus the first visible
		// position it is a child index, and getChildAt returns null when that index is out of
		// range. Header and footer are not SwipeMenuLayout, so they also give null.
		View row = getChildAt(pointToPosition((int) mDownX, (int) mDownY) - getFirstVisiblePosition());
		mTouchView = row instanceof SwipeMenuLayout ? (SwipeMenuLayout) row : null;
		// A down on another row, or on no row, closes the menu left open by the last swipe.
		if (mOpenView != null && mOpenView != mTouchView) {
			mOpenView.closeMenu();
			mOpenView = null;
		}
	}

	/** A move mostly sideways on a row that has a menu starts a swipe; a vertical one rules it out. */
	private boolean startSwipe(MotionEvent ev) {
		float dx = Math.abs(ev.getX() - mDownX);
		float dy = Math.abs(ev.getY() - mDownY);
		// dx must beat both the touch slop and dy, so a move of 20px sideways and 5px down swipes
		// when the slop is under 20; rows without a menu never swipe.
		if (mTouchView != null && mTouchView.hasMenu() && dx > mTouchSlop && dx > dy) {
			mTouchState = TOUCH_SWIPE;
			mTouchView.startSwipe();
			if (mSwipeListener != null) {
				mSwipeListener.onSwipeStart(mTouchView.getPosition());
			}
			return true;
		}
		// Once vertical motion passes the slop the gesture is a scroll, and it is not checked for
		// a swipe again.
		if (dy > mTouchSlop) {
			mTouchState = TOUCH_SCROLL;
		}
		return false;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// With auto load on, coming to rest with the last row, the footer, visible starts a load.
		if (scrollState == SCROLL_STATE_IDLE && mEnableAutoLoad && getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Kept for the footer pull check in onTouchEvent.
		mTotalItemCount = totalItemCount;
	}

	/** Wraps each row of the caller's adapter in a SwipeMenuLayout with the menu the creator fills. */
	private class SwipeMenuAdapter extends BaseAdapter implements WrapperListAdapter {

		private final ListAdapter mAdapter;

		SwipeMenuAdapter(ListAdapter adapter) {
			mAdapter = adapter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The cast holds because this adapter returns only SwipeMenuLayout rows.
			SwipeMenuLayout row = (SwipeMenuLayout) convertView;
			// The inner adapter gets the old row's content to reuse; if it returns a different
			// view, a new SwipeMenuLayout with a freshly created menu wraps it.
			View content = mAdapter.getView(position, row == null ? null : row.getContentView(), parent);
			if (row == null || row.getContentView() != content) {
				SwipeMenu menu = new SwipeMenu();
				if (mMenuCreator != null) {
					mMenuCreator.create(menu);
				}
				row = new SwipeMenuLayout(content, menu, PullToRefreshSwipeMenuListView.this);
			}
			// The position is refreshed on each bind, and a menu left open on a recycled row is
			// closed.
			row.setPosition(position);
			row.closeMenu();
			return row;
		}

		@Override
		public ListAdapter getWrappedAdapter() {
			return mAdapter;
		}

		@Override
		public int getCount() {
			// Counts, view types and enabled state pass through unchanged, so positions here equal
			// the caller's adapter positions.
			return mAdapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return mAdapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return mAdapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return mAdapter.hasStableIds();
		}

		@Override
		public int getViewTypeCount() {
			return mAdapter.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			return mAdapter.getItemViewType(position);
		}

		@Override
		public boolean areAllItemsEnabled() {
			return mAdapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return mAdapter.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			// Observers go to the inner adapter, so its notifyDataSetChanged reaches the list.
			mAdapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			mAdapter.unregisterDataSetObserver(observer);
		}
	}
}
