/*
 * Installs a scroll listener on the list and keeps mScrollingUp set from the last movement seen,
 * by comparing the first visible index and that row's top offset with the previous callback.
 */
package com.melsadex.join.minibay.widget;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Attaches a scroll listener to a list and records which way it last scrolled.
 */
public class ListViewScrollObserver {

	private int mLastFirstItem;
	private int mLastTop;
	private boolean mScrollingUp;

	public ListViewScrollObserver(ListView listView) {
		// This replaces any scroll listener already set on the list.
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				View first = view.getChildAt(0);
				// An empty list has no child, so the offset is taken as 0.
				int top = first == null ? 0 : first.getTop();
				// A change of first visible index decides first: a larger index sets true. Only
				// when the index is unchanged does the top offset decide, with a smaller top
				// setting true.
				if (firstVisibleItem != mLastFirstItem) {
					mScrollingUp = firstVisibleItem > mLastFirstItem;
				} else if (top != mLastTop) {
					mScrollingUp = top < mLastTop;
				}
				mLastFirstItem = firstVisibleItem;
				mLastTop = top;
			}
		});
	}
}
