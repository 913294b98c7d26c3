package com.elmera.ewater.widget.swipemenulistview;

/**
 * Fills the swipe menu of a row with its items; PullToRefreshSwipeMenuListView calls it once for
 * each row view it builds.
 */
public interface SwipeMenuCreator {

	void create(SwipeMenu menu);
}
