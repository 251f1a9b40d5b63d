/*
 * Shows one text tab per pager page in a horizontally scrolling row, titled by the adapter's
 * getPageTitle, and keeps the current page's tab in the selected state so its colours switch.
 * setViewPager registers the indicator as the pager's page-change listener and builds the tabs.
 * onPageSelected and setCurrentItem both go through selectTab, which also scrolls the row to
 * centre the chosen tab. Page callbacks are passed on to the setOnPageChangeListener listener. Tab
 * clicks go to the setOnTabClickListener listener, which can read the page with getIndex. A pager
 * with an adapter must be set before notifyDataSetChanged or setCurrentItem.
 */
package com.melsadex.join.minibay.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs, one per pager page, titled with the adapter's page titles. The current page's
 * tab is selected (highlighted) and follows the pager; a click on a tab goes to the tab click
 * listener with the TabView.
 */
public class TabPageIndicator extends HorizontalScrollView implements PageIndicator {

	/**
	 * Normal and selected pairs used by each TabView's state lists: text colours here, backgrounds
	 * below.
	 */
	private static final int COLOR_TEXT = 0xFF666666;
	private static final int COLOR_TEXT_SELECTED = 0xFFFF6600;
	private static final int COLOR_BG = 0xFFFFFFFF;
	private static final int COLOR_BG_SELECTED = 0xFFFFE8D6;

	/**
	 * The scroll view's only child; child i is the tab for page i, which selectTab relies on.
	 */
	private final LinearLayout mTabLayout;
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private View.OnClickListener mTabClickListener;

	/**
	 * One listener is shared by all tabs. It reads mTabClickListener at click time, so setting it
	 * after the tabs are built still works.
	 */
	private final View.OnClickListener mTabClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mTabClickListener != null) {
				mTabClickListener.onClick(v);
			}
		}
	};

	public TabPageIndicator(Context context) {
		this(context, null);
	}

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		// Stretches the row to the view's width when the tabs are narrower; the weight of 1 on
		// each tab shares out the extra width.
		setFillViewport(true);
		mTabLayout = new LinearLayout(context);
		mTabLayout.setOrientation(LinearLayout.HORIZONTAL);
		// Wrap-content width lets the row grow wider than the view, which is what makes it scroll.
		addView(mTabLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * The listener receives the clicked TabView.
	 */
	public void setOnTabClickListener(View.OnClickListener listener) {
		mTabClickListener = listener;
	}

	@Override
	public void setViewPager(ViewPager view) {
		mViewPager = view;
		// This takes the pager's single listener slot; other listeners go through mListener.
		view.setOnPageChangeListener(this);
		notifyDataSetChanged();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		mViewPager.setCurrentItem(item);
		selectTab(item);
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	/**
	 * Rebuilds the tabs from the pager's adapter.
	 */
	@Override
	public void notifyDataSetChanged() {
		// Clearing first means repeated calls replace the tabs rather than adding a second set.
		mTabLayout.removeAllViews();
		PagerAdapter adapter = mViewPager.getAdapter();
		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			TabView tab = new TabView(getContext());
			// The outer class can write the nested class's private field directly.
			tab.mIndex = i;
			tab.setText(adapter.getPageTitle(i));
			tab.setOnClickListener(mTabClick);
			mTabLayout.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT, 1));
		}
		// New tabs start unselected, so the pager's current page is selected again after each
		// rebuild.
		selectTab(mViewPager.getCurrentItem());
		requestLayout();
	}

	private void selectTab(int index) {
		int count = mTabLayout.getChildCount();
		for (int i = 0; i < count; i++) {
			// Only the tab at index ends up selected; an index outside the range leaves all tabs
			// unselected.
			mTabLayout.getChildAt(i).setSelected(i == index);
		}
		if (index >= 0 && index < count) {
			final View tab = mTabLayout.getChildAt(index);
			// Posting defers the scroll until after layout, so freshly built tabs have real
			// positions and widths.
			post(new Runnable() {
				@Override
				public void run() {
					// Puts the tab in the middle. Example: a view 360 wide and a tab at left 500,
					// width 120 give 500 - (360 - 120) / 2 = 380. smoothScrollTo keeps the result
					// within the scroll range, so early tabs give 0.
					smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
				}
			});
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Keeps the highlight and scroll in step with swipes, then passes the event on.
		selectTab(position);
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}

	/**
	 * One tab; getIndex() is its page.
	 */
	public static class TabView extends TextView {
		/**
		 * Set by notifyDataSetChanged to the page this tab stands for.
		 */
		private int mIndex;

		public TabView(Context context) {
			this(context, null);
		}

		public TabView(Context context, AttributeSet attrs) {
			super(context, attrs);
			setGravity(Gravity.CENTER);
			setSingleLine();
			setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			// 12dp converted to pixels and truncated to an int, used on all four sides.
			int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources()
					.getDisplayMetrics());
			setPadding(padding, padding, padding, padding);
			// The selected entry comes first because the first state set that matches wins, and
			// the empty set matches every state.
			setTextColor(new ColorStateList(new int[][] { { android.R.attr.state_selected }, {} }, new int[] {
					COLOR_TEXT_SELECTED, COLOR_TEXT }));
			StateListDrawable background = new StateListDrawable();
			// Same order rule as the text colours: the empty-state fallback must be added last.
			background.addState(new int[] { android.R.attr.state_selected }, new ColorDrawable(COLOR_BG_SELECTED));
			background.addState(new int[] {}, new ColorDrawable(COLOR_BG));
			setBackgroundDrawable(background);
		}

		public int getIndex() {
			return mIndex;
		}
	}
}
