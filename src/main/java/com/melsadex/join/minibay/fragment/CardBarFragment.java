/*
 * Card-bar tab: an action bar with a search icon, a tab strip, and a ViewPager whose pages are
 * list views. The page count and tab titles come from the cardbar_titles string array. The pager
 * adapter loads that array into the fragment's mTitles in its constructor, before setAdapter lets
 * the pager ask for a count. The tab indicator follows the pager through setViewPager, and tab
 * clicks move the pager through mTabClickListener.
 */
package com.melsadex.join.minibay.fragment;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.melsadex.join.minibay.BaseFragment;
import com.melsadex.join.minibay.R;
import com.melsadex.join.minibay.adapter.CardbarListAdapter;
import com.melsadex.join.minibay.jsondata.RecommendInfo;
import com.melsadex.join.minibay.utils.DialogUtils;
import com.melsadex.join.minibay.widget.ActionBar;
import com.melsadex.join.minibay.widget.TabPageIndicator;
import com.melsadex.join.minibay.widget.TabPageIndicator.TabView;

import java.util.ArrayList;
import java.util.List;

public class CardBarFragment extends BaseFragment {

	ActionBar mActionBar;
	ImageView mSearchImage;
	TabPageIndicator mIndicator;
	ViewPager mPager;
	String[] mTitles;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.frag_cardbar, container, false);
		initViews(v);
		return v;
	}

	private void initViews(View v) {
		mActionBar = (ActionBar) v.findViewById(R.id.cardbar_actionbar);
		// INVISIBLE hides the back arrow but, unlike GONE, still reserves its space in the bar.
		mActionBar.getBackImage().setVisibility(View.INVISIBLE);
		mActionBar.getTitleView().setText(getResources().getString(R.string.cardbar));
		LayoutInflater.from(getActivity()).inflate(R.layout.search_img, mActionBar, true);
		mSearchImage = (ImageView) mActionBar.findViewById(R.id.cardbar_search_img);
		mSearchImage.setPadding(getResources().getDimensionPixelSize(R.dimen.cardbar_lv_item_img_marginleft), getResources()
				.getDimensionPixelSize(R.dimen.app_actionbar_img_paddingtop), getResources()
				.getDimensionPixelSize(R.dimen.cardbar_lv_item_img_marginleft), getResources()
				.getDimensionPixelSize(R.dimen.app_actionbar_img_paddingtop));
		mSearchImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The search icon only opens a tips dialog with an OK button; no search is run
				// from here.
				DialogUtils.showDialog(getActivity(), getResources().getString(R.string.tips), getResources().getString(R.string.ok));
			}
		});

		mIndicator = (TabPageIndicator) v.findViewById(R.id.head_title_indicator);
		mPager = (ViewPager) v.findViewById(R.id.head_pager);
		mPager.setAdapter(new CardbarPagerAdapter());
		mIndicator.setViewPager(mPager);
		mIndicator.setOnTabClickListener(mTabClickListener);
	}

	/**
	 * Each tab view carries its own index, which is used directly as the pager position.
	 */
	private View.OnClickListener mTabClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			TabView tabView = (TabView) v;
			int select = tabView.getIndex();
			mPager.setCurrentItem(select);
		}
	};

	class CardbarPagerAdapter extends PagerAdapter {

		/**
		 * Every page binds a new CardbarListAdapter to this same list, so all pages show the same
		 * five identical entries.
		 */
		List<RecommendInfo> items = new ArrayList<RecommendInfo>();

		public CardbarPagerAdapter() {
			mTitles = getResources().getStringArray(R.array.cardbar_titles);
			items.add(new RecommendInfo("", "", 1));
			items.add(new RecommendInfo("", "", 1));
			items.add(new RecommendInfo("", "", 1));
			items.add(new RecommendInfo("", "", 1));
			items.add(new RecommendInfo("", "", 1));
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// position stays below mTitles.length because getCount returns that length.
			return mTitles[position];
		}

		@Override
		public int getCount() {
			return mTitles.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each page is a fresh ListView, inflated without attaching, then added to the
			// container and returned as the page key. isViewFromObject matches it by identity, and
			// destroyItem removes it.
			ListView listview = (ListView) LayoutInflater.from(container.getContext()).inflate(R.layout.cardbar_pager_item, container,
					false);
			listview.setAdapter(new CardbarListAdapter(getActivity(), items));
			container.addView(listview, 0);
			return listview;
		}
	}

}
