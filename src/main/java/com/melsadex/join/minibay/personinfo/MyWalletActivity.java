/*
 * Shows the user's wallet as a two-page pager, prepaid cards on the first page and bank cards on
 * the second. onResume attaches a fresh WalletPagerAdapter. Its instantiateItem inflates a page
 * and passes it to getPrecardData or getBankcardData. Those send an async request and, when it
 * succeeds with entries, hide the page's empty-state layout and install a list adapter. Each
 * prepaid row sends its own getPrecardDetail request to fill in its name. The action bar's add
 * image acts according to the page currently shown.
 */
package com.melsadex.join.minibay.personinfo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.melsadex.android.net.http.RequestParams;

import com.melsadex.join.minibay.BaseActivity;
import com.melsadex.join.minibay.MiniBayDataManager;
import com.melsadex.join.minibay.R;
import com.melsadex.join.minibay.jsondata.BankListInfo;
import com.melsadex.join.minibay.jsondata.PrecardDetailInfo;
import com.melsadex.join.minibay.jsondata.PrecardListInfo;
import com.melsadex.join.minibay.utils.DialogUtils;
import com.melsadex.join.minibay.widget.ActionBar;
import com.melsadex.join.minibay.widget.TabPageIndicator;
import com.melsadex.join.protocol.a7.ServiceHelper;

public class MyWalletActivity extends BaseActivity{
	ActionBar mActionBar;
	/**
	 * Latest successful prepaid-card response; it is replaced whenever the first page is
	 * instantiated and its request succeeds.
	 */
	PrecardListInfo mPrecardListInfo;
	/**
	 * Latest successful bank-card response, replaced the same way by the second page's request.
	 */
	BankListInfo mBankListInfo;
	ImageView mAddImage;
	
    ViewPager mPager;
    TabPageIndicator mIndicator;
    WalletPagerAdapter mPagerAdapter;
    /**
     * Filled by the WalletPagerAdapter constructor and read by its getPageTitle and getCount, so
     * it is null until onResume builds the adapter.
     */
    String[] mTitles;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mywallet);	
		
		//set actionbar
		mActionBar = (ActionBar)findViewById(R.id.mywallet_actionbar);
		mActionBar.getTitleView().setTextColor(getResources().getColor(R.color.white));
		mActionBar.getTitleView().setText(getResources().getString(R.string.my_wallet));
		mActionBar.getBackImage().setImageResource(R.drawable.arrow_white);
		mActionBar.getBackImage().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		//add rightimage
		LayoutInflater.from(this).inflate(R.layout.add_img,mActionBar,true);
		mAddImage =(ImageView)mActionBar.findViewById(R.id.add_img);
		mAddImage.setPadding(getResources().getDimensionPixelSize(R.dimen.cardbar_lv_item_img_marginleft),
				getResources().getDimensionPixelSize(R.dimen.app_actionbar_img_paddingtop),
				getResources().getDimensionPixelSize(R.dimen.cardbar_lv_item_img_marginleft),
				getResources().getDimensionPixelSize(R.dimen.app_actionbar_img_paddingtop));
		mAddImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Page 0 is the prepaid-card page, so the button opens MyPrecardActivity with
				// request code 0; on any other page it shows a dialog instead.
				if(mPager.getCurrentItem()==0){
					intent.setClass(MyWalletActivity.this, MyPrecardActivity.class);
					startActivityForResult(intent, 0);
				}else{
					DialogUtils.showDialog(MyWalletActivity.this, getResources().getString(R.string.tips),
							getResources().getString(R.string.ok));
				}
			}
		});
		
		// The indicator and pager are only looked up here; they are connected to an adapter in
		// onResume.
		mIndicator = (TabPageIndicator)findViewById(R.id.head_title_indicator);
		mPager = (ViewPager)findViewById(R.id.head_pager);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// A new adapter on every resume makes the pager create its pages again, so both card
		// requests are sent again and the lists refresh after returning from another screen.
		mPagerAdapter = new WalletPagerAdapter();
        mPager.setAdapter(mPagerAdapter); 
        mIndicator.setViewPager(mPager);
        mIndicator.setOnTabClickListener(mTabClickListener);
	}
	
	private View.OnClickListener mTabClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The cast assumes the indicator only reports clicks from its TabView children; the
			// tab's index is used directly as the page number.
			TabPageIndicator.TabView tabView = (TabPageIndicator.TabView) v;
			int select = tabView.getIndex();
			mPager.setCurrentItem(select);
		}
	};
	
	/**
	 * 获取预付卡列表
	 */
	public void getPrecardData(final View convertView){
		// The only request parameter is the shared access token.
		RequestParams params = new RequestParams();
		params.put(MiniBayDataManager.ACCESSTOKEN, MiniBayDataManager.access_token);
		ServiceHelper helper = ServiceHelper.getHelper();
		helper.setSerializerType(ServiceHelper.SerializerType.JSON);
		helper.setRootUrl(MiniBayDataManager.API_QUERY_PREPAID_CARDS);
		helper.callServiceAsync(this, params, PrecardListInfo.class, new ServiceHelper.ResponseHandlerT<PrecardListInfo>(){
			@Override
			public void onResponse(boolean success, PrecardListInfo result) {
				Log.i(TAG, "request isSuccess:"+success);
				// Success is decided by a non-null result with ret 0; the success flag is only
				// logged.
				if(result!=null && result.getRet() == 0){
					mPrecardListInfo = result;
					// With an empty list the no_precard layout stays visible and the ListView gets
					// no adapter.
					if(mPrecardListInfo.getList().size()!=0){//如果列表不为空，隐藏默认布局
						LinearLayout defaultLayout=(LinearLayout) convertView.findViewById(R.id.no_precard);
						ListView pre_list = (ListView) convertView.findViewById(R.id.precard_lv);
						defaultLayout.setVisibility(View.GONE);
						pre_list.setAdapter(new PrecardListAdapter(mPrecardListInfo));
					}
				}else{
					Toast.makeText(MyWalletActivity.this, "获取预付卡列表失败", 3000).show();
				}
			}
		});
	}
	
	/**
	 * Fills card_name asynchronously with the merchant name of the first entry in the detail
	 * response. If the request fails, the text is left unchanged.
	 */
	private void getPrecardDetail(final TextView card_name, final String mCardId){
		RequestParams params = new RequestParams();
		params.put(MiniBayDataManager.ACCESSTOKEN, MiniBayDataManager.access_token);
		// The card id is sent as the cardid parameter alongside the token.
		params.put("cardid", mCardId);
		ServiceHelper helper = ServiceHelper.getHelper();
		helper.setRootUrl(MiniBayDataManager.API_PREPAID_CARD_DETAIL);
		helper.callServiceAsync(getApplicationContext(), params, PrecardDetailInfo.class, new ServiceHelper.ResponseHandlerT<PrecardDetailInfo>(){
			@Override
			public void onResponse(boolean success, PrecardDetailInfo result) {
				if(success && result!=null && result.getRet()==0){
					card_name.setText(result.getList().get(0).getMerchant_name());
				}
			}
		});
	}
	
	/**
	 * 获取银行卡列表
	 */
	public void getBankcardData(final View convertView){
		RequestParams params = new RequestParams();
		params.put(MiniBayDataManager.ACCESSTOKEN, MiniBayDataManager.access_token);
		ServiceHelper helper = ServiceHelper.getHelper();
		helper.setSerializerType(ServiceHelper.SerializerType.JSON);
		helper.setRootUrl(MiniBayDataManager.API_QUERY_BANK_CARDS);
		helper.callServiceAsync(this, params, BankListInfo.class, new ServiceHelper.ResponseHandlerT<BankListInfo>(){
			@Override
			public void onResponse(boolean isSuccess, BankListInfo result) {
				Log.i(TAG, "isSuccess:" + isSuccess);
				// Unlike the prepaid path, this requires the success flag as well as ret 0. There
				// is no failure toast, so the empty-state layout simply remains.
				if(isSuccess && result!=null && result.getRet()==0){
					mBankListInfo = result;
					// Visibility is driven by the response's total count rather than by the list's
					// size.
					if(mBankListInfo.getTotal()!=0){
						LinearLayout defaultLayout=(LinearLayout) convertView.findViewById(R.id.no_bankcard);
						ListView banklist = (ListView) convertView.findViewById(R.id.bankcard_lv);
						defaultLayout.setVisibility(View.GONE);
						banklist.setAdapter(new BankcardListAdapter(mBankListInfo));
					}
				}		
			}
		});
	}
	
	/**
	 * Row 0 is a divider and row n shows list entry n-1, so the count is the list size plus one.
	 * For example, 3 cards give 4 rows, and rows 1 to 3 map to entries 0 to 2.
	 */
	class PrecardListAdapter extends BaseAdapter{
		PrecardListInfo precardListInfo;
		public PrecardListAdapter(PrecardListInfo precardListInfo) {
			super();
			this.precardListInfo = precardListInfo;
		}

		@Override
		public int getCount() {
			return precardListInfo.getList().size()+1;
		}

		@Override
		public Object getItem(int position) {
			return precardListInfo.getList().get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			// convertView is never reused, so every getView call inflates a new view. For prepaid
			// rows it also sends a new detail request.
			if(position==0){
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.homepage_divider, parent,false); 
			}else{
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_precard_lv_item, parent,false);			
				Holder holder = new Holder();
				
				holder.logo=(ImageView)view.findViewById(R.id.precard_logo);
				holder.card_name=(TextView)view.findViewById(R.id.pre_card_name);
				holder.card_num=(TextView)view.findViewById(R.id.pre_card_num);
				// Prefixing with an empty string turns the card id into text for both display and
				// the click extra.
				final String cardNum=""+precardListInfo.getList().get(position-1).getPrepaid_card_id();
				getPrecardDetail(holder.card_name, cardNum);
				holder.card_num.setText(cardNum);
				
				view.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(MyWalletActivity.this, MyPrecardDetailActivity.class);
						// The detail screen receives the id under the key precardId.
						intent.putExtra("precardId", cardNum);
						startActivity(intent);
					}
				});
				
				view.setTag(holder);
			}
			return view;
		}
	}
	
	/**
	 * Uses the same divider-then-rows scheme and row layout as PrecardListAdapter, but its count
	 * comes from getTotal plus one.
	 */
	class BankcardListAdapter extends BaseAdapter{
		BankListInfo bankListInfo;
		public BankcardListAdapter(BankListInfo bankListInfo) {
			this.bankListInfo = bankListInfo;
		}
		@Override
		public int getCount() {
			return bankListInfo.getTotal()+1;
		}

		@Override
		public Object getItem(int position) {
			return bankListInfo.getList().get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			if(position==0){
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.homepage_divider, parent,false); 
			}else{
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_precard_lv_item, parent,false);			
				Holder holder = new Holder();
				
				holder.logo=(ImageView)view.findViewById(R.id.precard_logo);
				holder.card_name=(TextView)view.findViewById(R.id.pre_card_name);
				holder.card_num=(TextView)view.findViewById(R.id.pre_card_num);
				final String cardNum=""+bankListInfo.getList().get(position-1).getBank_card_id();
				// Only the last four characters of the id are shown. For example, an id of
				// 6222001234 displays 1234.
				String lastNum=cardNum.substring(cardNum.length()-4);
				// The name text is a fixed string, the same for every row; no per-card lookup is
				// made.
				holder.card_name.setText("中国银行");
				holder.card_num.setText("尾号"+lastNum+"  储蓄卡");
				
				view.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						//transfer bankcardId
						Intent intent = new Intent(MyWalletActivity.this, MyBankcardDetailActivity.class);
						// The full id, not just the last four digits, is passed under the key
						// bankcardId.
						intent.putExtra("bankcardId", cardNum);
						startActivity(intent);
					}
				});
				
				view.setTag(holder);
			}
			return view;
		}
	}
	
	 /**
	  * Row view references, set as each row's tag after the view is built.
	  */
	 class Holder {
		 ImageView logo;
		 TextView card_name;
		 TextView card_num;
	 }
	 
	 class WalletPagerAdapter extends PagerAdapter{
		 public WalletPagerAdapter(){
		 	// The constructor loads the page titles into the activity's mTitles field, so the page
		 	// count equals the length of that string array.
		 	mTitles = getResources().getStringArray(R.array.my_wallet);
		 } 
		 
		 @Override
		 public CharSequence getPageTitle(int position) {
			return mTitles[position];
		 }
		 
		 @Override
		 public int getCount() {
			return mTitles.length;
		 }
		 
		 @Override
		 public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is its root view, as returned by instantiateItem.
			return view == object;
		 }
		 
		 @Override
		 public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View)object);
		 }
		 
		 @Override
		 public Object instantiateItem(ViewGroup container, int position) {
			 View convertView = null;
				// Position 0 builds the prepaid page and position 1 the bank page. The inflated
				// view is passed to the request method so its callback can fill that same page
				// later.
				switch (position) {
				case 0:
					convertView = LayoutInflater.from(container.getContext()).inflate(R.layout.my_precard_pager_item, container,false);
					getPrecardData(convertView);
					break;
				case 1:
					convertView = LayoutInflater.from(container.getContext()).inflate(R.layout.my_bankcard_pager_item, container,false);
					getBankcardData(convertView);
					break;
				}
				// The page is added at index 0, and the returned view is the key that
				// isViewFromObject matches and destroyItem removes.
				container.addView(convertView, 0);
				return convertView;
		 }	  
	}
}
