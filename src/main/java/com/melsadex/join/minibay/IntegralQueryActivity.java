/*
 * Shows the signed-in member's points: two totals at the top and an expandable list of trade
 * records grouped by month, with the current month as the first group. onCreate builds the views
 * and calls getTotal. getTotal fetches the totals and, if any records exist, calls getData for the
 * current month; that first successful getData creates the adapter and expands group 0. Later
 * months load lazily: the first time a group is opened, its click listener calls getData with that
 * month's time region, and each result is appended to that group's entry in the shared child list.
 * Tapping one of the two total layouts switches which point value each row shows.
 */
package com.melsadex.join.minibay;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.melsadex.android.net.http.RequestParams;

import com.melsadex.join.minibay.jsondata.TradeListInfo;
import com.melsadex.join.minibay.personinfo.TradeDetailActivity;
import com.melsadex.join.minibay.utils.DateUitl;
import com.melsadex.join.minibay.utils.DialogUtils;
import com.melsadex.join.minibay.widget.ActionBar;
import com.melsadex.join.protocol.a7.ServiceHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class IntegralQueryActivity extends BaseActivity{

	ActionBar mActionBar;
	LinearLayout mMinipayIntegralLayout;
	LinearLayout mCommercialIntegralLayout;
	TextView mMiniTextView;
	TextView mComTextView;
	ExpandableListView mIntegralListView;
	
	IntegralListAdapter mAdapter;
	
	List<TradeListInfo.TradeInfo> mIntegerList;
	
	/**
	 * One flag per month group, indexed by group position, marking whether that month's records
	 * were requested; it is set before the reply arrives and cleared again if the request fails,
	 * so a later click retries.
	 */
	boolean[] isgetData = new boolean[6];
	
	/**
	 * Selects the point value shown in each row: 1 for minipay points, 2 for merchant points; the
	 * two total layouts switch it.
	 */
	int currentIntegralType = 1;
	
	/**
	 * Month headers, one Calendar per group; index 0 is displayed as the current month.
	 */
	List<Calendar>  group = DateUitl.generateList();
	/**
	 * Records per month group, in the same order as group; the adapter constructor fills it and
	 * getData appends to it.
	 */
	List<List<TradeListInfo.TradeInfo>> child = new ArrayList<List<TradeListInfo.TradeInfo>>();
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_integral);
		
		mActionBar = (ActionBar) findViewById(R.id.integral_actionbar);
		mActionBar.getTitleView().setText(getResources().getString(R.string.query_integral));
		mActionBar.getBackImage().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
		initViews();
		
		getTotal();
	}
	
	/**
	 * Requests up to 99 records on page 1 without a tradetime filter, only to fill the two totals
	 * and decide whether the list has anything to show; the loading dialog it opens is hidden as
	 * soon as any reply arrives.
	 */
	private void getTotal() {
		mIntegerList = new ArrayList<TradeListInfo.TradeInfo>();

		RequestParams params = new RequestParams();
		params.put(MiniBayDataManager.ACCESSTOKEN, MiniBayDataManager.access_token);
		params.put("pagenum", "99");
		params.put("pageidx", "1");

		ServiceHelper helper = ServiceHelper.getHelper();
		helper.setRootUrl(MiniBayDataManager.API_MEMBER_QUERY_CONSUMPTION);
		helper.setSerializerType(ServiceHelper.SerializerType.JSON);

		DialogUtils.showLoadingDailog(IntegralQueryActivity.this,
				getResources().getString(R.string.tip_loading));
		
		helper.callServiceAsync(IntegralQueryActivity.this, params,
				TradeListInfo.class, new ServiceHelper.ResponseHandlerT<TradeListInfo>() {
					@Override
					public void onResponse(boolean isSuccess,
							TradeListInfo result) {
						DialogUtils.hideLoadingDialog();
						if (isSuccess && result != null) {
							if (result.getRet() == 0) {
								mMiniTextView.setText(result.getTotal_minipay_points() + "");
								mComTextView.setText(result.getTotal_merchant_points() + "");
								
								if (result.getList() != null && result.getList().size() > 0) {

									findViewById(R.id.no_integral).setVisibility(
											View.GONE);
									// Loads the current month as group 0; this is the call that
									// first creates the adapter.
									getData(DateUitl.getCurrentMonthTimeRegion(Calendar.getInstance()), 0);
								} else {

									findViewById(R.id.no_integral).setVisibility(
											View.VISIBLE);
								}

							} else if (result.getRet() == 14044) {
								// Return code 14044 means the member has not bound a prepaid card,
								// and the toast says so; other non-zero codes show nothing here.
								Toast.makeText(IntegralQueryActivity.this,
										"用户还没有绑定预付卡", 3000).show();
							}
						}
					}
		});
	}

	/**
	 * Fetches one month's records, filtered by tradetime, for the group at the given position. The
	 * first successful reply with a list creates the adapter, whose constructor makes mIntegerList
	 * the child list of group 0; after the start-up call from getTotal, the group and the time
	 * region therefore match. Later replies that carry records are appended to that group's list,
	 * while empty ones are ignored and the group keeps its placeholder row.
	 */
	private void getData(final String tradetime, final int group) {
		
		Log.i(TAG, "tradetime: " + tradetime);
		
		mIntegerList = new ArrayList<TradeListInfo.TradeInfo>();
		
		RequestParams params = new RequestParams();
		params.put(MiniBayDataManager.ACCESSTOKEN, MiniBayDataManager.access_token);
		params.put("pagenum", "99");
		params.put("pageidx", "1");
		params.put("tradetime", tradetime);
		ServiceHelper helper = ServiceHelper.getHelper();
		helper.setRootUrl(MiniBayDataManager.API_MEMBER_QUERY_CONSUMPTION);
		helper.setSerializerType(ServiceHelper.SerializerType.JSON);
		helper.callServiceAsync(IntegralQueryActivity.this, params,
				TradeListInfo.class, new ServiceHelper.ResponseHandlerT<TradeListInfo>() {
					@Override
					public void onResponse(boolean isSuccess,
							TradeListInfo result) {
						if (isSuccess && result != null) {
							if (result.getRet() == 0) {
								// An empty list is accepted only while no adapter exists, so the
								// list still gets built; once the adapter exists, only non-empty
								// results change anything.
								if (result.getList() != null && (result.getList().size() > 0 || mAdapter == null)) {

									mIntegerList = result.getList();

									if (mAdapter == null) {
										mAdapter = new IntegralListAdapter();
										mIntegralListView.setAdapter(mAdapter);
										mIntegralListView.expandGroup(group);
										isgetData[group] = true;
									}
									else{
										child.get(group).addAll(mIntegerList);
										mAdapter.notifyDataSetChanged();
									}
								}

							} else {
								// A server-side error code shows the server's message but leaves
								// the isgetData flag set, so that month is not requested again.
								Toast.makeText(IntegralQueryActivity.this, result.getRet_msg(), 3000).show();
							}
						} else {
							// A transport failure or a missing body clears the flag, so the next
							// click on this group requests it again.
							isgetData[group] = false;
						}
					}
		});
	}
	
	private void initViews(){
		mMinipayIntegralLayout = (LinearLayout) findViewById(R.id.minipay_integral_ll);
		mCommercialIntegralLayout = (LinearLayout) findViewById(R.id.commercial_integral_ll);
		
		mMiniTextView = (TextView) findViewById(R.id.minipay_integral);
		mComTextView = (TextView) findViewById(R.id.commercial_integral);
		
		mIntegralListView = (ExpandableListView) findViewById(R.id.history_integral);
		
		mMinipayIntegralLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Redraws only on an actual switch; each row reads currentIntegralType again in
				// getChildView.
				if (currentIntegralType != 1) {
					currentIntegralType  = 1;
					if ( mAdapter != null) {
						mAdapter.notifyDataSetChanged();
					}
				}
				
			}
		});
		
		mCommercialIntegralLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (currentIntegralType != 2) {
					currentIntegralType  = 2;
					if ( mAdapter != null) {
						mAdapter.notifyDataSetChanged();
					}
				}
			}
		});
		
		mIntegralListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent i = new Intent(IntegralQueryActivity.this, TradeDetailActivity.class);
				startActivity(i);
			}
		});
		
		mIntegralListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					final int groupPosition, long id) {
				
				// load a month's records the first time its group is opened
				if (!isgetData[groupPosition]) {
					
					// Group n covers the month n months back from now; for example, group 2 moves
					// the calendar back two months before the history region is built.
					Calendar cal = Calendar.getInstance(); 
					cal.add(Calendar.MONTH,-groupPosition);
					
					getData(DateUitl.getHistoryMonthTimeRegion(cal), groupPosition);
					// The group is marked before the reply arrives, so repeated clicks don't send
					// duplicate requests; getData clears the flag on failure.
					isgetData[groupPosition] = true;
				}
				
				// Returning false lets the list perform its default expand or collapse.
				return false;
			}
		});
	}
	
	/**
	 * View holder kept in each child row's tag, so a recycled row skips findViewById.
	 */
	class ChildHolder{
		ImageView logo;
		TextView card_name;
		TextView date;
		TextView integral_single;
		TextView merchant;
	}
	class GroupHolder{
		TextView month;
	}
	
	class IntegralListAdapter extends BaseExpandableListAdapter{
		
		/**
		 * Builds one child list per month. Group 0 reuses the list from the reply that created the
		 * adapter; the other groups start empty and fill in as getData appends to them.
		 */
		public IntegralListAdapter(){
			for (int i = 0; i < group.size(); i++) {
				if (i == 0) {
					child.add(mIntegerList);
				}
				else{
					child.add(new ArrayList<TradeListInfo.TradeInfo>());
				}
			}
		}
		
		@Override
		public int getGroupCount() {
			return group.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// An empty month still reports one child, so the group shows a single "no records"
			// placeholder row.
			return (child.get(groupPosition).size() == 0)?1:child.get(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return group.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return child.get(groupPosition).get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			GroupHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.query_integral_list_item, parent, false);
				
				holder = new GroupHolder();
				holder.month = (TextView) convertView.findViewById(R.id.month);
			}
			else {
				holder = (GroupHolder) convertView.getTag();
			}
			
			holder.month.setText(DateUitl.getMonth(group.get(groupPosition)));
			// Group 0 replaces the formatted month with the text for "this month".
			if (groupPosition == 0) {
				holder.month.setText("本月");
			}
			
			convertView.setTag(holder);
			return convertView;
		}

		@Override
		public View getChildView(final int groupPosition, final int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			ChildHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.integral_query_lv_item, parent, false);
				holder = new ChildHolder();
				holder.logo = (ImageView) convertView.findViewById(R.id.card_logo);
				holder.card_name = (TextView) convertView.findViewById(R.id.card_name);
				holder.date = (TextView) convertView.findViewById(R.id.date);
				holder.integral_single = (TextView) convertView.findViewById(R.id.integral_single);
				holder.merchant = (TextView) convertView.findViewById(R.id.merchant);
				
			}
			else {
				holder = (ChildHolder) convertView.getTag();
			}
			// Placeholder row: hides every field except the name, which shows "no records", and
			// removes any click listener left over from a recycled row.
			if (child.get(groupPosition).size() == 0) {
				holder.logo.setVisibility(View.INVISIBLE);
				holder.date.setVisibility(View.INVISIBLE);
				holder.integral_single.setVisibility(View.INVISIBLE);
				holder.merchant.setVisibility(View.INVISIBLE);
				holder.card_name.setText("无记录");
				convertView.setOnClickListener(null);
			}
			else{
				holder.logo.setVisibility(View.VISIBLE);
				holder.date.setVisibility(View.VISIBLE);
				holder.integral_single.setVisibility(View.VISIBLE);
				holder.merchant.setVisibility(View.VISIBLE);
				holder.logo.setImageResource(R.drawable.logo);
				holder.card_name.setText(child.get(groupPosition).get(childPosition).getMerchant_name());
				holder.date.setText(child.get(groupPosition).get(childPosition).getTrade_time());

				// Shows minipay or merchant points depending on the selected total; any other
				// value leaves the previous text in place.
				switch (currentIntegralType) {
				case 1:
					holder.integral_single.setText(child.get(groupPosition).get(childPosition).getMinipay_points() + "");
					break;
				case 2:
					holder.integral_single.setText(child.get(groupPosition).get(childPosition).getMerchant_points() + "");
					break;
				default:
					break;
				}
				
				// Trade types 1 to 7 map to prepaid card payment with discount, prepaid card
				// payment without discount, discount verification, top-up, reversal, payment
				// cancellation and payment refund; other types leave the previous text.
				switch (child.get(groupPosition).get(childPosition).getTrade_type()) {
				case 1:
					holder.merchant.setText("预付卡支付（打折）");
					break;
				case 2:
					holder.merchant.setText("预付卡支付（不打折）");
					break;
				case 3:
					holder.merchant.setText("折扣验证");
					break;
				case 4:
					holder.merchant.setText("充值");
					break;
				case 5:
					holder.merchant.setText("冲正");
					break;
				case 6:
					holder.merchant.setText("支付撤销");
					break;
				case 7:
					holder.merchant.setText("支付退货");
					break;
				default:
					break;
				}
				// Opens IntegralDetailActivity with the tapped record under the "tradeinfo" extra;
				// groupPosition and childPosition are captured for this row.
				convertView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(IntegralQueryActivity.this, IntegralDetailActivity.class);
						intent.putExtra("tradeinfo", child.get(groupPosition).get(childPosition));
						startActivity(intent);
					}
				});
			}
			// The tag is set on every call, so newly inflated rows get their holder for later
			// reuse.
			convertView.setTag(holder);
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}
}
