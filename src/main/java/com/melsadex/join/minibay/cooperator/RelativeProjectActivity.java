/*
 * Shows commission data for the current access token: the monthly and total amounts at the top and
 * a paged list of merchant entries below. onCreate builds the views and calls getTotal. getTotal
 * fetches page 1 asynchronously only to fill the two amounts and to choose between the empty-state
 * view and showData. showData installs an endless adapter. Its cacheInBackground pulls pages
 * through the blocking getData, starting again at page 1, and its appendCachedData adds each page
 * to the row adapter. The field mRebatelist carries each page from the fetch step to the append
 * step, so the append reads whatever the last fetch stored.
 */
package com.melsadex.join.minibay.cooperator;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.http.RequestParams;
import cn.melsadex.android.widget.ArrayAdapter;
import cn.melsadex.android.widget.EndlessAdapter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsadex.join.minibay.BaseActivity;
import com.melsadex.join.minibay.MiniBayDataManager;
import com.melsadex.join.minibay.R;
import com.melsadex.join.minibay.jsondata.AllRebateInfo;
import com.melsadex.join.minibay.jsondata.AllRebateInfo.RebateInfo;
import com.melsadex.join.minibay.utils.CardUtils;
import com.melsadex.join.minibay.utils.Logger;
import com.melsadex.join.minibay.widget.ActionBar;
import com.melsadex.join.minibay.widget.HFreeListView;
import com.melsadex.join.minibay.widget.ListViewScrollObserver;
import com.melsadex.join.protocol.a7.ServiceHelper;
import com.melsadex.join.protocol.a7.ServiceHelper.ResponseHandlerT;
import com.melsadex.join.protocol.a7.ServiceHelper.SerializerType;

import java.util.ArrayList;
import java.util.List;

public class RelativeProjectActivity extends BaseActivity{
	ActionBar mActionBar;
	ImageView mAddImage;
	HFreeListView mListView;
	RelativeProjectAdapter pAdapter;
	RelativeProjectEndlessAdapter endlessAdapter;
	AllRebateInfo mAllRebateInfo;
	/**
	 * Page most recently returned by getData. It is written by getData and cacheInBackground and
	 * read by appendCachedData.
	 */
	List<RebateInfo> mRebatelist;
	TextView mPerRebateTextView;
	TextView mTotalRebateTextView;

	/**
	 * Next page the endless adapter will request. cacheInBackground post-increments it, so the
	 * first load asks for page 1, the next for page 2, and so on.
	 */
	int pageidx = 1;
	
	boolean[] isgetData = new boolean[6];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_relative_project);

		mActionBar = (ActionBar) findViewById(R.id.relative_actionbar);
		mActionBar.getTitleView().setText(getResources().getString(R.string.relative_project_list));
		mActionBar.getBackImage().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		initViews();
		getTotal();
	}

	/**
	 * Asynchronous request for page 1 (20 rows) through ServiceHelper. Its reply fills the two
	 * commission amounts and decides whether a list is shown, but it never fills the list rows
	 * itself.
	 */
	private void getTotal() {
		RequestParams params = new RequestParams();
		params.put(MiniBayDataManager.ACCESSTOKEN, MiniBayDataManager.access_token);
		params.put("pagenum", "20");
		params.put("pageidx", "1");
		ServiceHelper helper = ServiceHelper.getHelper();
		helper.setRootUrl(MiniBayDataManager.API_QUERY_COMMISSION);
		helper.setSerializerType(SerializerType.JSON);
		helper.callServiceAsync(this, params, AllRebateInfo.class, new ResponseHandlerT<AllRebateInfo>() {

			@Override
			public void onResponse(boolean isOK, AllRebateInfo result) {
				// Checks run in order: transport failure, then an empty result, then a non-zero
				// ret, which shows the server's ret_msg. Only ret 0 updates the screen.
				if (!isOK) {
					Toast.makeText(RelativeProjectActivity.this, "访问失败", 3000).show();
				} else if (result == null) {
					Toast.makeText(RelativeProjectActivity.this, "服务器异常，请稍后再试", 3000).show();
				} else if (result.getRet() == 0) {
					// Each amount is formatted by CardUtils.toTwo and then given the yuan suffix
					// from resources.
					mPerRebateTextView.setText(new StringBuilder(String.valueOf(CardUtils.toTwo(result.getMonthly_commission()))).append(getResources().getString(R.string.yuan)).toString());
					mTotalRebateTextView.setText(new StringBuilder(String.valueOf(CardUtils.toTwo(result.getTotal_commission()))).append(getResources().getString(R.string.yuan)).toString());
					// Only a non-empty first page leads to showData. Otherwise the no-trade view
					// is shown, no adapter is set, and no further pages are requested.
					if (result.getList() != null&&result.getList().size()>0) {
						findViewById(R.id.no_relative_trade).setVisibility(View.GONE);
						showData();
					} else {
						findViewById(R.id.no_relative_trade).setVisibility(View.VISIBLE);
					}

				} else {
					Toast.makeText(RelativeProjectActivity.this, result.getRet_msg(), 3000).show();
				}

			}

		});
	}

	/**
	 * Blocking fetch of one 20-row page. It returns null on a null body, a missing list or any
	 * exception, and schedules a toast for the null body and the exception cases but not for a
	 * missing list.
	 */
	private List<RebateInfo> getData(int pageidx) {
		List<RebateInfo> list = null;
		RequestParams params = new RequestParams();
		params.put(MiniBayDataManager.ACCESSTOKEN, MiniBayDataManager.access_token);
		params.put("pagenum", "20");
		params.put("pageidx", pageidx + "");
		try {
			String content = JSONApiHelper.syncCallJSONAPI(RelativeProjectActivity.this, MiniBayDataManager.API_QUERY_COMMISSION, params);
			if (content != null) {
				Gson gson = new GsonBuilder().create();
				AllRebateInfo response = gson.fromJson(content, AllRebateInfo.class);
				if (response != null && response.getList() != null) {
					// Trims the page to getTotal() rows when the server sends more. For example,
					// 20 rows with a total of 15 keep rows 0 to 14.
					if (response.getList().size() > response.getTotal()) {
						mRebatelist = response.getList().subList(0, response.getTotal());
					} else {
						mRebatelist = response.getList();
					}
					// The same page is also left in mRebatelist as a side effect, besides being
					// returned.
					list = mRebatelist;
				}
			}else {
				// getData runs on the EndlessAdapter's worker thread; a toast must be shown from the UI thread.
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(RelativeProjectActivity.this, "网络异常，请稍后再试", 3000).show();
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(RelativeProjectActivity.this, "服务器异常，请稍后再试", 3000).show();
				}
			});
		}
		return list;
	}

	/**
	 * The first call builds an empty row adapter and wraps it in the endless adapter, with
	 * push_textview as the pending row. Later calls only refresh the row adapter.
	 */
	private void showData() {
		if (endlessAdapter == null) {
			pAdapter = new RelativeProjectAdapter(RelativeProjectActivity.this, new ArrayList<RebateInfo>());
			endlessAdapter = new RelativeProjectEndlessAdapter(RelativeProjectActivity.this, pAdapter, R.layout.push_textview);
			mListView.setAdapter(endlessAdapter);
		} else
			pAdapter.notifyDataSetChanged();
	}

	/**
	 * Must run before getTotal's response arrives, because the response handler writes into the
	 * two TextViews looked up here.
	 */
	private void initViews() {
		// add_img is inflated straight into the action bar (attachToRoot true), which is why the
		// image is then found through mActionBar rather than the activity.
		LayoutInflater.from(RelativeProjectActivity.this).inflate(R.layout.add_img, mActionBar, true);
		mAddImage = (ImageView) mActionBar.findViewById(R.id.add_img);
		mAddImage.setPadding(getResources().getDimensionPixelSize(R.dimen.cardbar_lv_item_img_marginleft), getResources()
				.getDimensionPixelSize(R.dimen.app_actionbar_img_paddingtop), getResources()
				.getDimensionPixelSize(R.dimen.cardbar_lv_item_img_marginleft), getResources()
				.getDimensionPixelSize(R.dimen.app_actionbar_img_paddingtop));
		mAddImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		mListView = (HFreeListView) findViewById(R.id.relative_project_listView);

		mPerRebateTextView = (TextView) findViewById(R.id.per_rebate);
		mTotalRebateTextView = (TextView) findViewById(R.id.total_rebate);

		new ListViewScrollObserver(mListView);

	}

	/**
	 * Row adapter over RebateInfo. The resource id passed to super is 0 because getView inflates
	 * its own layout.
	 */
	class RelativeProjectAdapter extends ArrayAdapter<RebateInfo> {

		public RelativeProjectAdapter(Context context, List<RebateInfo> objects) {
			super(context, 0, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			// A holder is created once per newly inflated row and kept in the view's tag, so
			// recycled rows skip the findViewById lookups.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.integral_query_lv_item, parent, false);
				holder = new Holder();
				holder.logo = (ImageView) convertView.findViewById(R.id.card_logo);
				// Holder fields are bound here by id, not by matching names: merchant_no is the
				// view with id date, date is the view with id merchant, and rebate_amount is
				// integral_single.
				holder.merchant_name = (TextView) convertView.findViewById(R.id.card_name);
				holder.merchant_no = (TextView) convertView.findViewById(R.id.date);
				holder.rebate_amount = (TextView) convertView.findViewById(R.id.integral_single);
				holder.date = (TextView) convertView.findViewById(R.id.merchant);
				convertView.setTag(holder);
			} else
				holder = (Holder) convertView.getTag();
			final RebateInfo item = getItem(position);

			holder.logo.setImageResource(R.drawable.logo);
			holder.merchant_name.setText(item.getMerchant_name());
			holder.merchant_no.setText(item.getMerchant_no());
			holder.rebate_amount.setText(CardUtils.toTwo(item.getRole_user_commission()));
			holder.date.setText(item.getBind_time());

			// The listener is set again on every bind, so a recycled row opens the detail screen
			// for the item it now shows. It passes that item's merchant number as "merchantno".
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(RelativeProjectActivity.this,RelativeDetailActivity.class);
					intent.putExtra("merchantno", item.getMerchant_no());
					startActivity(intent);
				}
			});

			return convertView;
		}

		class Holder {
			ImageView logo;
			TextView merchant_name;
			TextView merchant_no;
			TextView date;
			TextView rebate_amount;
		}
	}

	class RelativeProjectEndlessAdapter extends EndlessAdapter {

		public RelativeProjectEndlessAdapter(Context context, ListAdapter wrapped, int pendingResource) {
			super(context, wrapped, pendingResource);

		}

		@Override
		protected boolean cacheInBackground() throws Exception {
			Logger.d(TAG, "-----------cacheInBackground");
			mRebatelist = getData(pageidx++);
			return mRebatelist != null && mRebatelist.size() != 0;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void appendCachedData() {
			// A null or empty page leaves the list untouched. The casts hold because showData
			// always wraps a RelativeProjectAdapter.
			if (mRebatelist != null && mRebatelist.size() > 0) {
				Logger.d(TAG, "-----appendCachedData");
				((RelativeProjectAdapter) getWrappedAdapter()).addAll(mRebatelist);
				((RelativeProjectAdapter) getWrappedAdapter()).notifyDataSetChanged();
			}
		}
	}

}
