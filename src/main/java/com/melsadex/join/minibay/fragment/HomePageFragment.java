/*
 * Builds the home screen as one scrolling list: showData stacks a looping poster pager, a row of
 * four subject shortcuts, recommendation cards, and two image sections with headers into a
 * MergeAdapter, in the order they appear. The poster advances through a Handler message that
 * reposts itself every BIG_POSTER_FLIP_DELAY ms. onPause, onResume and the pager's touch listener
 * remove or post that message to stop and restart the cycle. Taps on items start other activities,
 * and the subject row picks its target by position. initViews must run before showData, because
 * showData inflates its rows against mHomepageHListView and then sets that list's adapter.
 */
package com.melsadex.join.minibay.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.melsadex.android.widget.BucketListAdapter;
import cn.melsadex.android.widget.MergeAdapter;

import com.melsadex.join.minibay.BaseFragment;
import com.melsadex.join.minibay.DetailActivity;
import com.melsadex.join.minibay.IntegralQueryActivity;
import com.melsadex.join.minibay.LocationActivity;
import com.melsadex.join.minibay.LoginActivity;
import com.melsadex.join.minibay.MainActivity;
import com.melsadex.join.minibay.MiniBayDataManager;
import com.melsadex.join.minibay.R;
import com.melsadex.join.minibay.RechargeActivity;
import com.melsadex.join.minibay.RegisterActivity;
import com.melsadex.join.minibay.jsondata.RecommendInfo;
import com.melsadex.join.minibay.utils.DialogUtils;
import com.melsadex.join.minibay.widget.CirclePageIndicator;
import com.melsadex.join.minibay.widget.HFreeListView;
import com.melsadex.join.minibay.widget.LoopPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class HomePageFragment extends BaseFragment {
	public static String TAG = HomePageFragment.class.getSimpleName();

	CirclePageIndicator mIndicator;
	ViewPager mPostPager;
	HFreeListView mHomepageHListView;
	TextView mCity;
	RelativeLayout mLocation;
	TextView mCurrentCity;
	GridView mCityGridView;
	RelativeLayout mLocationPop;
	List<RecommendInfo> mSearchList = new ArrayList<RecommendInfo>();
	/**
	 * Assigned by the SubjectListAdapter constructor, which replaces it with a new four-entry list
	 * each time it runs; it stays null until showData builds that adapter.
	 */
	List<RecommendInfo> mSubjectList;

	/**
	 * Passed to addHeader, where they pick the header's divider color and title text.
	 */
	public static final int TYPE_1 = 1;
	public static final int TYPE_2 = 2;
	/**
	 * The only message code the handler reacts to; any other what value falls through the switch
	 * untouched.
	 */
	static final int MSG_BIG_POSTER_FLIP = 1;
	/**
	 * Delay in milliseconds between automatic poster flips; it is static and non-final, so one
	 * value is shared by every instance of this fragment.
	 */
	static int BIG_POSTER_FLIP_DELAY = 5000;

	/**
	 * The no-argument Handler constructor binds to the looper of the thread that creates the
	 * fragment. Each flip message posts the next one, so the chain keeps running until
	 * removeMessages clears it.
	 */
	public Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_BIG_POSTER_FLIP:
				// PosterAdapter reports Integer.MAX_VALUE pages, so stepping one page forward here does
				// not run out of pages in practice.
				mPostPager.setCurrentItem(mPostPager.getCurrentItem() + 1, true);
				// Reposting here is what keeps the chain going; without it the poster would
				// advance only once per external send.
				sendEmptyMessageDelayed(MSG_BIG_POSTER_FLIP, BIG_POSTER_FLIP_DELAY);
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework attaches the returned view to the
		// container itself.
		View v = inflater.inflate(R.layout.frag_homepage, container, false);
		initViews(v);
		showData();
		return v;
	}

	// City picker shown at the top of the screen
	private void showDialog() {
		AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
		// The dialog is shown before its window content is replaced, and the popup views are then
		// looked up from that window, not from the fragment's layout.
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.homepage_location_pop);
		window.setGravity(Gravity.TOP);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mCityGridView = (GridView) window.findViewById(R.id.pop_location_gv);
		mCurrentCity = (TextView) window.findViewById(R.id.pop_location_tv);
		// One grid cell per entry of the sz_cities string array.
		mCityGridView.setAdapter(new GridViewAdapter(getResources().getStringArray(R.array.sz_cities)));
		mLocationPop = (RelativeLayout) window.findViewById(R.id.location_pop_rl);
		mLocationPop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), LocationActivity.class);
				// Passes whatever text pop_location_tv currently shows as the "current_city"
				// extra.
				intent.putExtra("current_city", mCurrentCity.getText().toString());
				getActivity().startActivity(intent);
			}
		});
	}

	private void initViews(View v) {

		mCity = (TextView) v.findViewById(R.id.actionbar_smallTitle);
		mLocation = (RelativeLayout) v.findViewById(R.id.actionbar_location);
		mLocation.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.i(TAG, "homepage actionbar onClick");
				// Tapping the action bar location area shows a tips dialog with an OK button
				// through DialogUtils.
				DialogUtils.showDialog(getActivity(), getResources().getString(R.string.tips), getResources().getString(R.string.ok));
			}
		});

		mHomepageHListView = (HFreeListView) v.findViewById(R.id.homepage_lv);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops the poster loop while paused so the handler does not touch the pager in the
		// background. onResume starts it again.
		mHandler.removeMessages(MSG_BIG_POSTER_FLIP);
	}

	@Override
	public void onResume() {
		Log.i(TAG, "onResume");
		super.onResume();
		// Restarts the poster loop that onPause stopped, unless a flip is already pending.
		if (!mHandler.hasMessages(MSG_BIG_POSTER_FLIP)) {
			mHandler.sendEmptyMessageDelayed(MSG_BIG_POSTER_FLIP, BIG_POSTER_FLIP_DELAY);
		}
	}

	private void showData() {
		// Sections appear in the list in the order they are added to this adapter, so moving an
		// addView or addAdapter call moves that section on screen.
		MergeAdapter adapter = new MergeAdapter();

		// 海报
		View advertView = LayoutInflater.from(getActivity()).inflate(R.layout.home_pager, mHomepageHListView, false);

		mPostPager = (ViewPager) advertView.findViewById(R.id.pager);
		// Page images come from PosterAdapter's own IMGS array; the list passed here is only
		// stored.
		mPostPager.setAdapter(new PosterAdapter(null));
		mPostPager.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent motionevent) {
				// Every touch event cancels the pending flip. Only ACTION_UP and ACTION_CANCEL schedule
				// a new one, so auto-flipping resumes 5000 ms after the finger lifts or the list takes
				// over the gesture.
				mHandler.removeMessages(MSG_BIG_POSTER_FLIP);
				switch (motionevent.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mHandler.removeMessages(MSG_BIG_POSTER_FLIP);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					mHandler.sendEmptyMessageDelayed(MSG_BIG_POSTER_FLIP, BIG_POSTER_FLIP_DELAY);
					break;
				default:
					break;
				}
				// Returning false leaves the event unconsumed, so the ViewPager still receives it
				// and handles the swipe.
				return false;
			}
		});

		mIndicator = (CirclePageIndicator) advertView.findViewById(R.id.indicator);
		mIndicator.setViewPager(mPostPager);

		adapter.addView(advertView);
		// The first flip is sent with no delay, so the pager moves from page 0 to page 1 right
		// away and then every 5000 ms. If onResume runs while that message is still queued,
		// hasMessages keeps it from posting a second one.
		mHandler.sendEmptyMessage(MSG_BIG_POSTER_FLIP);

		// 模块分类
		adapter.addAdapter(new SubjectListAdapter(getActivity()));

		View divider = LayoutInflater.from(getActivity()).inflate(R.layout.homepage_divider, mHomepageHListView, false);
		adapter.addView(divider);

		// advert
		adapter.addAdapter(new RecommendAdapter(getActivity(), 2));

		divider = LayoutInflater.from(getActivity()).inflate(R.layout.homepage_divider, mHomepageHListView, false);
		adapter.addView(divider);

		// 本地优惠
		addHeader(getResources().getString(R.string.local_concessions), adapter, TYPE_1);
		// Type 1 selects the two local discount images. The header added just above it gives this
		// section its title.
		adapter.addAdapter(new SecondAdapter(getActivity(), 2, 1));

		// 积分兑换
		addHeader(getResources().getString(R.string.integral_exchange), adapter, TYPE_2);
		adapter.addAdapter(new SecondAdapter(getActivity(), 2, 2));

		mHomepageHListView.setAdapter(adapter);
	}

	/**
	 * Inflates a section header, sets its title and divider color from type, and appends it to the
	 * adapter at the current position, so it must be called just before the section's own adapter
	 * is added. For a type other than TYPE_1 or TYPE_2, the layout's default title and color are
	 * kept.
	 */
	private View addHeader(String name, MergeAdapter adapter, int type) {
		View headView = LayoutInflater.from(getActivity()).inflate(R.layout.homepage_second_header, mHomepageHListView, false);
		TextView divider = (TextView) headView.findViewById(R.id.title_divider);
		TextView title = (TextView) headView.findViewById(R.id.title);
		switch (type) {
		case TYPE_1:
			divider.setBackgroundColor(getResources().getColor(R.color.homepage_second_title_divider1_bgcolor));
			title.setText(getResources().getString(R.string.local_concessions));
			break;
		case TYPE_2:
			divider.setBackgroundColor(getResources().getColor(R.color.homepage_second_title_divider2_bgcolor));
			title.setText(getResources().getString(R.string.integral_exchange));
			break;
		default:
			break;
		}
		headView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		adapter.addView(headView);

		return headView;
	}

	/**
	 * Fills the city grid with one fixed-size, centered TextView per string; getView builds a new
	 * TextView on every call.
	 */
	class GridViewAdapter extends BaseAdapter {
		String[] items;

		public GridViewAdapter(String[] items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.length;
		}

		@Override
		public Object getItem(int position) {
			return items[position];
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
				TextView tv = new TextView(parent.getContext());
				tv.setWidth(getResources().getDimensionPixelSize(R.dimen.homepage_pop_location_gv_columnWidth));
				tv.setHeight(getResources().getDimensionPixelSize(R.dimen.homepage_pop_location_gv_item_height));
				tv.setText(items[position]);
				tv.setTextColor(getResources().getColor(R.color.login_item_textcolor));
				tv.setBackgroundColor(getResources().getColor(R.color.white));
				tv.setGravity(Gravity.CENTER);
				return tv;
		}
	}

	/**
	 * Reports Integer.MAX_VALUE pages but has only four images, so every page index wraps onto
	 * IMGS. getRealCount exposes that real count of four.
	 */
	class PosterAdapter extends LoopPagerAdapter implements View.OnClickListener {
		private int[] IMGS = new int[] { R.drawable.ppt_poster01, R.drawable.ppt_poster02, R.drawable.ppt_poster03,
				R.drawable.ppt_poster04 };

		private List<RecommendInfo> searchList = new ArrayList<RecommendInfo>();

		public PosterAdapter(List<RecommendInfo> list) {
			searchList = list;
		}

		public void setItem(List<RecommendInfo> list) {
			searchList = list;
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = LayoutInflater.from(container.getContext()).inflate(R.layout.homepager_poster_item, container, false);
			ImageView img = (ImageView) view.findViewById(R.id.img);
			// The page index is wrapped onto the four images: for example, position 6 gives 6 % 4
			// = 2 and shows ppt_poster03, and position 4 wraps back to ppt_poster01.
			img.setBackgroundResource(IMGS[position % IMGS.length]);
			view.setOnClickListener(this);
			// The inflated page is added to the container and returned as its own key, which
			// destroyItem and isViewFromObject rely on.
			container.addView(view, 0);
			return view;
		}

		@Override
		public void onClick(View v) {
		}

		@Override
		public int getRealCount() {
			// Returns the number of distinct images (4), while getCount returns the virtual page
			// count.
			return IMGS.length;
		}
	}

	/**
	 * Holds four fixed recommendation entries built in the constructor; each card opens
	 * DetailActivity.
	 */
	class RecommendAdapter extends BucketListAdapter<RecommendInfo> {

		public RecommendAdapter(Activity ctx, Integer bucketSize) {
			super(ctx, bucketSize);

			List<RecommendInfo> list = new ArrayList<RecommendInfo>();
			list.add(new RecommendInfo("1号店优惠特权", "100元现金券", R.drawable.rec_04));
			list.add(new RecommendInfo("苏宁礼品卡", "买一送一", R.drawable.rec_03));
			list.add(new RecommendInfo("沃尔玛现金券", "充值送优惠", R.drawable.rec_02));
			list.add(new RecommendInfo("大运发VIP会员", "满100送红包", R.drawable.rec_01));
			setItems(list);
		}

		@Override
		public View getView(int bucketPosition, View convertView, ViewGroup parent) {

			return super.getView(bucketPosition, convertView, parent);
		}

		@Override
		protected View getBucketElement(View convertView, int position, RecommendInfo currentElement, ViewGroup parent) {
			// A recycled view is reused when one is passed in, so only the text, image and click
			// listener are set again on each bind.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.homepage_recommend_item, parent, false);
			}

			TextView title = (TextView) convertView.findViewById(R.id.rec_title);
			TextView des = (TextView) convertView.findViewById(R.id.rec_des);
			ImageView img = (ImageView) convertView.findViewById(R.id.rec_img);

			title.setText(currentElement.title);
			des.setText(currentElement.des);
			img.setBackgroundResource(currentElement.imgId);

			// A new listener is attached on every bind, replacing the one from the view's earlier
			// use; it starts DetailActivity with no extras.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.i(TAG, "recommendItem onClick");
					Intent intent = new Intent(getActivity(), DetailActivity.class);
					getActivity().startActivity(intent);
				}
			});

			return convertView;
		}
	}

	/**
	 * Type 1 loads the two local discount images and type 2 the two integral recharge images. Any
	 * other type leaves the list empty, so the section shows no items.
	 */
	class SecondAdapter extends BucketListAdapter<RecommendInfo> {
		public SecondAdapter(Activity ctx, Integer bucketSize, int type) {
			super(ctx, bucketSize);

			List<RecommendInfo> list = new ArrayList<RecommendInfo>();
			switch (type) {
			case 1:// 优惠特权
				list.add(new RecommendInfo("", "", R.drawable.local_discount_01));
				list.add(new RecommendInfo("", "", R.drawable.local_discount_02));
				break;
			case 2:// 积分兑换
				list.add(new RecommendInfo("", "", R.drawable.integral_recharge01));
				list.add(new RecommendInfo("", "", R.drawable.integral_recharge02));
				break;
			default:
				break;
			}
			setItems(list);
		}

		@Override
		protected View getBucketElement(View convertView, int position, RecommendInfo currentElement, ViewGroup parent) {
			// A new ImageView is inflated on every call, whether or not a convertView is passed
			// in.
			ImageView img = (ImageView) LayoutInflater.from(getActivity()).inflate(R.layout.homepage_second_img, parent, false);
			// Only odd positions get the extra padding: position 1 is padded, while position 0
			// keeps the layout's own padding.
			if (position % 2 != 0) {
				img.setPadding(getResources().getDimensionPixelSize(R.dimen.homepage_second_image_paddingright), getResources()
						.getDimensionPixelSize(R.dimen.homepage_second_image_margintop), getResources().getDimensionPixelSize(
						R.dimen.homepage_second_title_divider_marginleft), getResources().getDimensionPixelSize(
						R.dimen.homepage_second_title_divider_marginleft));
			}
			img.setImageResource(currentElement.imgId);
			img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.i(TAG, "SecondItem onClick");
					Intent intent = new Intent(getActivity(), DetailActivity.class);
					getActivity().startActivity(intent);
				}
			});
			return img;
		}
	}

	// 模块分类
	int[] mIconsIds = { R.drawable.icon_recharge, R.drawable.icon_reg, R.drawable.icon_integral, R.drawable.icon_cardclub };
	/**
	 * Indexes 0 to 3 line up with the position switch in SubjectListAdapter's click handler, so
	 * reordering this array changes which label sits over which action.
	 */
	int[] mTitleIds = { R.string.recharge, R.string.register, R.string.integral, R.string.cardbar };

	/**
	 * Builds the four subject shortcuts. The bucket size is set to 4 after the one-argument super
	 * constructor, and the click target is chosen by each item's position.
	 */
	class SubjectListAdapter extends BucketListAdapter<RecommendInfo> {
		public SubjectListAdapter(Activity ctx) {
			super(ctx);
			setBucketSize(4);

			/* 会员中心 */
			mSubjectList = new ArrayList<RecommendInfo>();
			mSubjectList.add(new RecommendInfo(getResources().getString(mTitleIds[0]), "", R.drawable.icon_recharge));
			mSubjectList.add(new RecommendInfo(getResources().getString(mTitleIds[1]), "", R.drawable.icon_reg));
			mSubjectList.add(new RecommendInfo(getResources().getString(mTitleIds[2]), "", R.drawable.icon_integral));
			mSubjectList.add(new RecommendInfo(getResources().getString(mTitleIds[3]), "", R.drawable.icon_cardclub));

			setItems(mSubjectList);

		}

		@Override
		protected View getBucketElement(View convertView, int position, RecommendInfo currentElement, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.homepage_subject_item, parent, false);
			}
			TextView title = (TextView) convertView.findViewById(R.id.text);
			ImageView icon = (ImageView) convertView.findViewById(R.id.icon);

			icon.setBackgroundResource(currentElement.imgId);
			title.setText(currentElement.title);

			// The position is copied into a final local so the anonymous listener can capture it;
			// it decides which screen a tap opens.
			final int id = position;
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (id) {
					case 0:
						// An empty access_token sends the user to LoginActivity; any other value
						// opens RechargeActivity.
						if (MiniBayDataManager.access_token.equals("")) {
							Intent intent0 = new Intent(getActivity(), LoginActivity.class);
							getActivity().startActivity(intent0);
						} else {
							Intent intent0 = new Intent(getActivity(), RechargeActivity.class);
							getActivity().startActivity(intent0);
						}
						break;
					case 1:
						// Position 1 opens RegisterActivity directly, without checking
						// access_token.
						Intent intent1 = new Intent(getActivity(), RegisterActivity.class);
						getActivity().startActivity(intent1);
						break;
					case 2:
						// Same token check as position 0, but a non-empty token opens
						// IntegralQueryActivity.
						if (MiniBayDataManager.access_token.equals("")) {
							Intent intent2 = new Intent(getActivity(), LoginActivity.class);
							getActivity().startActivity(intent2);
						} else {
							Intent intent2 = new Intent(getActivity(), IntegralQueryActivity.class);
							getActivity().startActivity(intent2);
						}
						break;
					case 3:
						((MainActivity) getActivity()).onClick(getActivity().findViewById(R.id.titlebar_textview3));
						break;
					default:
						break;
					}
				}
			});
			return convertView;
		}
	}
}
