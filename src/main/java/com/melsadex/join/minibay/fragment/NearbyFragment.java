/*
 * Builds the nearby screen: a header with location and search icons, two mutually exclusive text
 * toggles, and a tab strip that drives a ViewPager. Both icons only open the same tips dialog with
 * an OK button. Clicking a tab moves the pager to that tab's index. Each pager page is a new
 * ListView backed by a NearbyListAdapter over one shared list of nine placeholder RecommendInfo
 * entries. The page count and tab titles come from the nearby_kinds string array, which the pager
 * adapter loads into the fragment's mTitles field.
 */
package com.melsadex.join.minibay.fragment;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melsadex.join.minibay.BaseFragment;
import com.melsadex.join.minibay.R;
import com.melsadex.join.minibay.adapter.NearbyListAdapter;
import com.melsadex.join.minibay.jsondata.RecommendInfo;
import com.melsadex.join.minibay.utils.DialogUtils;
import com.melsadex.join.minibay.widget.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class NearbyFragment extends BaseFragment {
	
	TextView mLeftTextView;
	TextView mRightTextView;
	ImageView mLocationImg;
	ImageView mSearchImg;
	
	ViewPager mPager;
	TabPageIndicator mIndicator;
	/**
	 * Filled in the NearbyPagerAdapter constructor rather than by the fragment, and used for both
	 * the page count and the page titles.
	 */
	String[] mTitles;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.frag_nearby, container, false);
		initViews(v);
		return v;
	}

	private void initViews(View v) {
		mLocationImg = (ImageView) v.findViewById(R.id.nearby_location);
		mSearchImg = (ImageView) v.findViewById(R.id.nearby_search_img);
		mLocationImg.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Neither icon triggers a location or search action; each shows the same tips
				// dialog.
				DialogUtils.showDialog(getActivity(),getResources().getString(R.string.tips),getResources().getString(R.string.ok));
			}
			
		});
		mSearchImg.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				DialogUtils.showDialog(getActivity(),getResources().getString(R.string.tips),getResources().getString(R.string.ok));
			}
			
		});
		mLeftTextView = (TextView) v.findViewById(R.id.all_busi_tv);
		mRightTextView =(TextView) v.findViewById(R.id.dis_busi_tv);
		// Keeps exactly one of the pair selected: the left view starts selected, and each click
		// handler selects its own view and clears the other.
		mLeftTextView.setSelected(true);
		mRightTextView.setSelected(false);
		mLeftTextView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				mLeftTextView.setSelected(true);
				mRightTextView.setSelected(false);
			}
		});
		
		mRightTextView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				mRightTextView.setSelected(true);
				mLeftTextView.setSelected(false);
			}
		});
		mIndicator = (TabPageIndicator) v.findViewById(R.id.head_title_indicator);
		mPager = (ViewPager) v.findViewById(R.id.head_pager);
		mPager.setAdapter(new NearbyPagerAdapter());
		mIndicator.setViewPager(mPager);
		mIndicator.setOnTabClickListener(mTabClickListener);
		
	}
	
	/**
	 * Casts the clicked view to TabView, so this listener only works on the indicator's tab views;
	 * the tab's index is used directly as the pager page.
	 */
	private android.view.View.OnClickListener mTabClickListener = new android.view.View.OnClickListener(){
		@Override
		public void onClick(View v) {
			TabPageIndicator.TabView tabView = ((TabPageIndicator.TabView)v);
			int select = tabView.getIndex();
			mPager.setCurrentItem(select);
		}
		};
	
	/**
	 * Creates one ListView page per title, and every page shows the same items list.
	 */
	class NearbyPagerAdapter extends PagerAdapter {

		List<RecommendInfo> items;
		
		public NearbyPagerAdapter() {
			// The nine entries have empty strings and the value 1, and all pages share them; the
			// page count comes from mTitles, not from this list.
			items=new ArrayList<RecommendInfo>();
			mTitles = getResources().getStringArray(
					R.array.nearby_kinds);
			items.add(new RecommendInfo("", "", 1));
			items.add(new RecommendInfo("", "", 1));
			items.add(new RecommendInfo("", "", 1));
			items.add(new RecommendInfo("", "", 1));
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
			// Position stays within mTitles because getCount returns that array's length.
			return mTitles[position];
		}

		@Override
		public int getCount() {
			return mTitles.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// A page's key object is the ListView that instantiateItem returns, so identity
			// comparison is enough.
			return view == object;
		}
		
		

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Every call inflates a new ListView with a new adapter; destroyItem removes it from
			// the container when the pager drops the page.
			ListView listview=(ListView)LayoutInflater.from(container.getContext()).inflate(R.layout.nearby_pager_item, container, false);
			listview.setAdapter(new NearbyListAdapter(NearbyFragment.this.getActivity(),items));
			container.addView(listview, 0);
			return listview;
		}

	}
}
