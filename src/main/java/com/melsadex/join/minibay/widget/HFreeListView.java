/*
 * A ListView that leaves horizontal drags to a ViewPager nested in one of its rows instead of
 * claiming them. On ACTION_DOWN it records the touch point and notes whether it falls inside a
 * visible row containing a ViewPager. On ACTION_MOVE it declines to intercept once such a touch
 * has moved sideways past the touch slop. All other cases fall through to ListView's own
 * interception.
 */
package com.melsadex.join.minibay.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;

public class HFreeListView extends ListView {

	private int mTouchSlop;
	private float mLastX;
	private float mLastY;
	// Whether the current touch started on a child that contains a ViewPager.
	private boolean hFree = false;
	private Rect frame = new Rect();

	class YScrollDetector extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			if (Math.abs(distanceY) > Math.abs(distanceX)
					|| Math.abs(distanceY) > mTouchSlop
					|| Math.abs(distanceX) < mTouchSlop) {
				return true;
			}
			return false;
		}
	}

	public HFreeListView(Context context) {
		this(context, null);
	}

	public HFreeListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HFreeListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// In the layout editor the constructor returns early, so mTouchSlop stays 0 there.
		if (isInEditMode()) {
			return;
		}
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
	}

	/**
	 * Checks recursively whether the view is or contains a ViewPager.
	 * 
	 * @param view The target view to check against
	 * @return True if the view is or contains a ViewPager
	 */
	boolean containsViewPager(View view) {
		// Searches depth first and stops at the first ViewPager found.
		if (view instanceof ViewPager) {
			return true;
		}
		if (view instanceof ViewGroup) {
			ViewGroup viewGroup = (ViewGroup) view;
			for (int i = 0, count = viewGroup.getChildCount(); i < count; i++) {
				if (containsViewPager(viewGroup.getChildAt(i))) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = ev.getX();
			mLastY = ev.getY();
			final int childCount = getChildCount();
			// Reset on every new gesture so an earlier touch's result never carries over.
			hFree = false;
			for (int i = 0; i < childCount; i++) {
				View childView = getChildAt(i);
				if (containsViewPager(childView)) {
					// getHitRect gives the child's bounds in this list's coordinates, the same
					// space as ev.getX() and getY(), so the point can be tested directly.
					childView.getHitRect(frame);
					if (frame.contains((int) mLastX, (int) mLastY)) {
						hFree = true;
						break;
					}
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mLastX;
			float absDiffX = Math.abs(dx);
			// With a slop of 16 px, a drag of dx = 20 inside a ViewPager row returns false, while
			// dx = 10 still lets the list decide. Only horizontal distance is compared.
			if (hFree && absDiffX > mTouchSlop) {
				// Leave the horizontal drag to the child ViewPager
				return false;
			}
			break;
		}
		// ACTION_DOWN always reaches the superclass, so ListView starts its own gesture tracking
		// even when the pager will get the drag.
		return super.onInterceptTouchEvent(ev);
	}
}
