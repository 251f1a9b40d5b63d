/*
 * Lists a card's trades grouped by month in an ExpandableListView. onCreate reads the "cardid"
 * extra, binds the views and calls getTotal, which asks the consumption endpoint for the total
 * amount. If that reply holds any trades, getTotal calls getData for the current month into group
 * 0. group holds the month headers; child holds one trade list per group; isgetData marks which
 * months have been requested, so clicking a group fetches its month once. The first accepted
 * getData reply builds TradeListAdapter, and later replies append to their group's list and
 * refresh it.
 */
package com.melsadex.join.minibay.personinfo;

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
import android.widget.TextView;
import android.widget.Toast;

import cn.melsadex.android.net.http.RequestParams;

import com.melsadex.join.minibay.BaseActivity;
import com.melsadex.join.minibay.MiniBayDataManager;
import com.melsadex.join.minibay.R;
import com.melsadex.join.minibay.jsondata.TradeListInfo;
import com.melsadex.join.minibay.utils.CardUtils;
import com.melsadex.join.minibay.utils.DateUitl;
import com.melsadex.join.minibay.utils.DialogUtils;
import com.melsadex.join.minibay.widget.ActionBar;
import com.melsadex.join.protocol.a7.ServiceHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TradeRecordActivity extends BaseActivity {
	String mCardId = "", mTradetime = "";
	ActionBar mActionBar;
	TextView mTotalPayTextView;
	ExpandableListView mRecordListView;
	TradeListAdapter mAdapter;
	List<TradeListInfo.TradeInfo> mTradeInfoList;
	/**
	 * Six flags indexed by group position; the group click handler indexes it with groupPosition,
	 * so group must not exceed six months.
	 */
	boolean[] isgetData = new boolean[6];
	List<Calendar> group = DateUitl.generateList();
	/**
	 * Kept parallel to group, one list per month; it stays empty until the TradeListAdapter
	 * constructor fills it.
	 */
	List<List<TradeListInfo.TradeInfo>> child = new ArrayList<List<TradeListInfo.TradeInfo>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trade_record);
		mActionBar = (ActionBar) findViewById(R.id.trade_record_actionbar);
		mActionBar.getTitleView().setText(
				getResources().getString(R.string.trade_detail));
		mActionBar.getBackImage().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Null if the extra is absent; both request builders then leave out the cardid parameter.
		mCardId = getIntent().getStringExtra("cardid");
		Log.i(TAG, "cardId:" + mCardId);
		Log.i(TAG, "tradetime:" + mTradetime);

		initViews();
		// initViews must run first, because the reply handlers write to mTotalPayTextView and
		// mRecordListView.
		getTotal();

	}

	/**
	 * 获得累计支付
	 */
	private void getTotal() {
		// Only the first page of 20 is asked for here; the reply is used for total_amount and for
		// whether any trade exists, not for the rows.
		RequestParams params = new RequestParams();
		params.put(MiniBayDataManager.ACCESSTOKEN,
				MiniBayDataManager.access_token);
		params.put("pagenum", "20");
		params.put("pageidx", "1");
		if (mCardId != null && !mCardId.equals("")) {
			params.put("cardid", mCardId);
		}
		ServiceHelper helper = ServiceHelper.getHelper();
		helper.setRootUrl(MiniBayDataManager.API_MEMBER_QUERY_CONSUMPTION);
		helper.setSerializerType(ServiceHelper.SerializerType.JSON);
		// The dialog is shown before the async call and hidden first in the callback, whatever the
		// outcome.
		DialogUtils.showLoadingDailog(this,
				getResources().getString(R.string.tip_loading));
		helper.callServiceAsync(this, params, TradeListInfo.class,
				new ServiceHelper.ResponseHandlerT<TradeListInfo>() {

					@Override
					public void onResponse(boolean isSuccessed,
							TradeListInfo reponseObj) {
						DialogUtils.hideLoadingDialog();
						if (isSuccessed && reponseObj != null) {
							// ret 0 is success, and 14044 means no prepaid card is bound. Other
							// ret codes, and failed calls, only hide the dialog.
							if (reponseObj.getRet() == 0) {
								mTotalPayTextView.setText(CardUtils.toTwo(reponseObj.getTotal_amount()) + getResources().getString(R.string.yuan));
								if (reponseObj.getList() != null
										&& reponseObj.getList().size() > 0) {
									findViewById(R.id.no_trade).setVisibility(
											View.GONE);
									// Loads the current month into group 0; isgetData[0] is set
									// once getData builds the adapter.
									getData(DateUitl
											.getCurrentMonthTimeRegion(Calendar
													.getInstance()), 0);
								} else {
									findViewById(R.id.no_trade).setVisibility(
											View.VISIBLE);
								}
							} else if (reponseObj.getRet() == 14044) {
								Toast.makeText(TradeRecordActivity.this,
										"用户还没有绑定预付卡", 3000).show();
							}

						}
					}
				});
	}

	/**
	 * Fetches up to 99 trades of one time region into the given group. The tradetime parameter is
	 * left out when it is null or empty.
	 */
	private void getData(String tradetime, final int group) {
		RequestParams params = new RequestParams();
		params.put(MiniBayDataManager.ACCESSTOKEN,
				MiniBayDataManager.access_token);
		params.put("pagenum", "99");
		params.put("pageidx", "1");
		if (mCardId != null && !mCardId.equals("")) {
			params.put("cardid", mCardId);
		}
		if (tradetime != null && !tradetime.equals("")) {
			params.put("tradetime", tradetime);
		}
		ServiceHelper helper = ServiceHelper.getHelper();
		helper.setRootUrl(MiniBayDataManager.API_MEMBER_QUERY_CONSUMPTION);
		helper.setSerializerType(ServiceHelper.SerializerType.JSON);
		DialogUtils.showLoadingDailog(this,
				getResources().getString(R.string.tip_loading));
		helper.callServiceAsync(this, params, TradeListInfo.class,
				new ServiceHelper.ResponseHandlerT<TradeListInfo>() {

					@Override
					public void onResponse(boolean isSuccessed,
							TradeListInfo reponseObj) {
						DialogUtils.hideLoadingDialog();
						if (!isSuccessed) {
							// Only a failed call clears the flag, so the next click on that group
							// retries. A null body or a non-zero ret leaves the flag set.
							isgetData[group] = false;
							Toast.makeText(TradeRecordActivity.this, "访问失败", 3000)
									.show();
						} else {
							if (reponseObj == null) {
								Toast.makeText(TradeRecordActivity.this,
										"服务器异常，请稍后再试", 3000).show();
							} else {
								if (reponseObj.getRet() == 0) {
									// An empty list is still accepted while no adapter exists, so
									// the first reply always builds it. For example, a first reply
									// with 0 trades makes group 0 show a single 无记录 row. Empty
									// lists that arrive later are ignored.
									if (reponseObj.getList() != null
											&& (reponseObj.getList().size() > 0 || mAdapter == null)) {
										// Overwritten by every accepted reply; the adapter
										// constructor reads it, so it must be set before new
										// TradeListAdapter().
										mTradeInfoList = reponseObj.getList();
										if (mAdapter == null) {
											mAdapter = new TradeListAdapter();
											mRecordListView.setAdapter(mAdapter);
											// Expanding in code does not go through the group
											// click listener, so the flag is set by hand here.
											mRecordListView.expandGroup(group);
											isgetData[group]=true;
										} else {
											// Appends rather than replaces, so a group's list
											// grows with each accepted reply for it.
											child.get(group).addAll(
													mTradeInfoList);
											mAdapter.notifyDataSetChanged();
										}
									}
								} else {
									Toast.makeText(TradeRecordActivity.this, reponseObj.getRet_msg(), 3000).show();
								}
							}
						}
					}
				});
	}

	private void initViews() {
		mTotalPayTextView = (TextView) findViewById(R.id.trade_total);		
		mTotalPayTextView.setText("0"+getResources().getString(R.string.yuan));
		mRecordListView = (ExpandableListView) findViewById(R.id.trade_record_lv);
		mRecordListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent i = new Intent(TradeRecordActivity.this,
						TradeDetailActivity.class);
				i.putExtra("tradeinfo", mTradeInfoList.get(position));
				startActivity(i);
			}
		});

		mRecordListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				if (!isgetData[groupPosition]) {
					Calendar cal = Calendar.getInstance();
					// Counts back groupPosition months from now; for example, group 2 opened in
					// March requests January's region.
					cal.add(Calendar.MONTH, -groupPosition);
					getData(DateUitl.getHistoryMonthTimeRegion(cal), groupPosition);
					// Set right away so repeated clicks do not send a second request while one is
					// pending; getData clears it again on failure.
					isgetData[groupPosition] = true;
				}
				// Returning false lets the list run its default expand and collapse.
				return false;
			}
		});

	}



	class TradeListAdapter extends BaseExpandableListAdapter {
		/**
		 * Gives group 0 the mTradeInfoList reference and every other group a new empty list. child
		 * is appended to and never cleared, so the adapter must be built only once, which getData
		 * ensures by checking mAdapter == null.
		 */
		public TradeListAdapter() {
			for (int i = 0; i < group.size(); i++) {
				if (i == 0) {
					child.add(mTradeInfoList);
				} else {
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
			// An empty group reports one child, so getChildView can draw the 无记录 placeholder.
			return child.get(groupPosition).size() == 0 ? 1 : child
					.get(groupPosition).size();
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
			// The holder stores the views found in a new row and travels in the view's tag, set
			// again below for both new and recycled views.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.query_integral_list_item, parent,
								false);
				holder = new GroupHolder();
				holder.month = (TextView) convertView.findViewById(R.id.month);
			} else {
				holder = (GroupHolder) convertView.getTag();
			}
			holder.month.setText(DateUitl.getMonth(group.get(groupPosition)));
			// Group 0 replaces the formatted month with 本月.
			if (groupPosition == 0) {
				holder.month.setText("本月");
			}
			convertView.setTag(holder);
			return convertView;
		}

		@Override
		public View getChildView(final int groupPosition,
				final int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			ChildHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.integral_query_lv_item, parent, false);
				holder = new ChildHolder();
				holder.logo = (ImageView) convertView
						.findViewById(R.id.card_logo);
				holder.card_name = (TextView) convertView
						.findViewById(R.id.card_name);
				holder.date = (TextView) convertView.findViewById(R.id.date);
				holder.integral_single = (TextView) convertView
						.findViewById(R.id.integral_single);
				holder.merchant = (TextView) convertView
						.findViewById(R.id.merchant);

			} else {
				holder = (ChildHolder) convertView.getTag();
			}

			// Placeholder row: hides the other fields and drops the click listener. The else
			// branch restores visibility, because a recycled view may come from either kind of
			// row.
			if (child.get(groupPosition).size() == 0) {
				holder.logo.setVisibility(View.INVISIBLE);
				holder.date.setVisibility(View.INVISIBLE);
				holder.integral_single.setVisibility(View.INVISIBLE);
				holder.merchant.setVisibility(View.INVISIBLE);
				holder.card_name.setText("无记录");
				convertView.setOnClickListener(null);
				convertView.setTag(holder);
			} else {
				holder.logo.setVisibility(View.VISIBLE);
				holder.date.setVisibility(View.VISIBLE);
				holder.integral_single.setVisibility(View.VISIBLE);
				holder.merchant.setVisibility(View.VISIBLE);
				holder.logo.setImageResource(R.drawable.logo);
				holder.card_name.setText(child.get(groupPosition)
						.get(childPosition).getMerchant_name());
				holder.date.setText(child.get(groupPosition).get(childPosition)
						.getTrade_time());
				// The amount is formatted to two places with no currency mark.
				holder.integral_single.setText(""
						+ CardUtils.toTwo(child.get(groupPosition)
								.get(childPosition).getAmount()));
				// Same code-to-label mapping as TradeDetailActivity; codes outside it leave the
				// merchant text untouched.
				switch (child.get(groupPosition).get(childPosition)
						.getTrade_type()) {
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
					switch (child.get(groupPosition).get(childPosition)
							.getTrade_sub_type()) {
					case 1:
						holder.merchant.setText("POS机充值");
						break;
					case 2:
						holder.merchant.setText("柜台充值");
						break;
					case 3:
						holder.merchant.setText("在线充值");
						break;

					default:
						break;
					}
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

				// The listener captures this row's final positions, so it is replaced on every
				// bind to match the row now shown.
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(TradeRecordActivity.this,
								TradeDetailActivity.class);
						intent.putExtra("tradeinfo", child.get(groupPosition)
								.get(childPosition));
						startActivity(intent);
					}
				});
				convertView.setTag(holder);
			}
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

	}

	/**
	 * Caches the month TextView in a group row's tag to avoid repeated findViewById calls.
	 */
	class GroupHolder {
		TextView month;
	}

	/**
	 * Caches a trade row's five views in its tag, filled once when the row is inflated.
	 */
	class ChildHolder {
		ImageView logo;
		TextView card_name;
		TextView date;
		TextView integral_single;
		TextView merchant;
	}

}
