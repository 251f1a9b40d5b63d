package com.melsadex.join.minibay.widget;

import android.support.v4.view.PagerAdapter;

/**
 * getRealCount gives the number of distinct pages, which may be fewer than getCount.
 */
public abstract class LoopPagerAdapter extends PagerAdapter{
	/**
     * @return the actual count of distinct views
     */
	public abstract int getRealCount();
}
