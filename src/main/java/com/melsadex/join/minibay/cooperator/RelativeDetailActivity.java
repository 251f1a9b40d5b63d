/*
 * Shows a merchant's commission records in pager tabs, one tab per role, and inside each tab in
 * groups by month. onCreate reads the merchant number from the intent and binds the views, then
 * getTotal queries the commission API once to learn the role list. When that list is non-empty,
 * RelativePagerAdapter builds a tab title for each role and inflates an ExpandableListView for
 * each page. Each page fetches the current month when it is created, and fetches an older month
 * when that month's header is clicked. getData puts the results into the page's
 * CommissionListAdapter, whose month groups come from the shared group calendar list; tapping a
 * record opens RebateDetailActivity.
 */
package com.melsadex.join.minibay.cooperator;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.melsadex.android.net.http.RequestParams;

import com.melsadex.join.minibay.BaseActivity;
import com.melsadex.join.minibay.MiniBayDataManager;
import com.melsadex.join.minibay.R;
import com.melsadex.join.minibay.jsondata.PerRebateInfo;
import com.melsadex.join.minibay.utils.CardUtils;
import com.melsadex.join.minibay.utils.DateUitl;
import com.melsadex.join.minibay.utils.DialogUtils;
import com.melsadex.join.minibay.widget.ActionBar;
import com.melsadex.join.minibay.widget.TabPageIndicator;
import com.melsadex.join.protocol.a7.ServiceHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class RelativeDetailActivity extends BaseActivity {

	ActionBar mActionBar;
	ExpandableListView mRelativeProjectDetailListView;
	CommissionListAdapter mAdapter;
	ViewPager mPager;
	TabPageIndicator mIndicator;

	/**
	 * Tab titles, filled by getRoles, which appends a label only for role types 1 to 9. The
	 * pager's count and titles come from this list, while each page picks its role from
	 * mRoleInfoList at the same position.
	 */
	ArrayList<String> mTitles = new ArrayList<String>();

	/**
	 * Sent as "merchantno" with every request; onCreate replaces it with the intent extra, which
	 * is null if the extra is missing.
	 */
	String mMerchantNo = "";

	List<PerRebateInfo.CommissionInfo> mCommissionInfoList = new ArrayList<PerRebateInfo.CommissionInfo>();
	/**
	 * Replaced by the server's role list in getTotal; a page's position indexes it to choose the
	 * roletype for that page's requests.
	 */
	List<PerRebateInfo.RoleInfo> mRoleInfoList = new ArrayList<PerRebateInfo.RoleInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_relative_prj_detail);
		// Must be read before getTotal, because the request sends it.
		mMerchantNo = getIntent().getStringExtra("merchantno");
		// Must run before getTotal, because the response handler uses mPager and mIndicator.
		initViews();
		getTotal();
	}

	private void initViews() {
		mActionBar = (ActionBar) findViewById(R.id.rebate_detail_actionbar);
		mActionBar.getTitleView().setText(
				getResources().getString(R.string.relative_project_detail));
		mActionBar.getBackImage().setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				});

		mIndicator = (TabPageIndicator) findViewById(R.id.head_title_indicator);
		mPager = (ViewPager) findViewById(R.id.head_pager);
	}

	/**
	 * Requests the first page of 20 records for the merchant; only the role list in the response
	 * is used here, and it decides which tabs exist.
	 */
	private void getTotal() {
		RequestParams params = new RequestParams();

		params.put(MiniBayDataManager.ACCESSTOKEN,
				MiniBayDataManager.access_token);
		params.put("pagenum", "20");
		params.put("pageidx", "1");
		params.put("merchantno", mMerchantNo);

		// The root URL and serializer are set on the helper before every call, as getData does
		// too.
		ServiceHelper serviceHelper = ServiceHelper.getHelper();
		serviceHelper
				.setRootUrl(MiniBayDataManager.API_QUERY_COMMISSION);
		serviceHelper.setSerializerType(ServiceHelper.SerializerType.JSON);

		// The response handler hides this dialog first, before any other check.
		DialogUtils.showLoadingDailog(this,
				getResources().getString(R.string.tip_loading));
		serviceHelper.callServiceAsync(this, params, PerRebateInfo.class,
				new ServiceHelper.ResponseHandlerT<PerRebateInfo>() {
					public void onResponse(boolean isOK, PerRebateInfo serInfo) {
						DialogUtils.hideLoadingDialog();
						// A null result is reported as a network error and nothing is built.
						if (serInfo == null) {
							Toast.makeText(RelativeDetailActivity.this,
									"网络异常，请稍后再试", 3000).show();
							return;
						}
						// A ret of 0 means success; any other value shows the server's ret_msg.
						if (serInfo.getRet() == 0) {
							serInfo.getMonthly_commission();
							serInfo.getTotal_commission();

							// Tabs are built only for a non-empty role list; otherwise the pager
							// keeps no adapter and shows no pages.
							if (serInfo.getRole_list() != null
									&& serInfo.getRole_list().size() > 0) {
								mRoleInfoList = serInfo.getRole_list();
								// The adapter's constructor fills mTitles, so it has to exist
								// before setViewPager reads the titles.
								mPager.setAdapter(new RelativePagerAdapter());
								mIndicator.setViewPager(mPager);
								mIndicator.setOnTabClickListener(mTabClickListener);
							}

						} else {
							Toast.makeText(RelativeDetailActivity.this,
									serInfo.getRet_msg(), 3000).show();
						}
					}
				});
	}

	/**
	 * Moves the pager to the index of the tab that was clicked.
	 */
	private View.OnClickListener mTabClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			TabPageIndicator.TabView tabView = (TabPageIndicator.TabView) v;
			int select = tabView.getIndex();
			mPager.setCurrentItem(select);
		}
	};

	/**
	 * Keeps one group per Calendar in the outer group list, with a parallel list of records for
	 * each. The constructor puts the given records in group 0 and leaves the other groups empty
	 * for getData to fill later.
	 */
	class CommissionListAdapter extends BaseExpandableListAdapter {

		List<List<PerRebateInfo.CommissionInfo>> child = new ArrayList<List<PerRebateInfo.CommissionInfo>>();

		public CommissionListAdapter(
				List<PerRebateInfo.CommissionInfo> commissionInfos) {
			for (int i = 0; i < group.size(); i++) {
				if (i == 0) {
					child.add(commissionInfos);
				} else {
					child.add(new ArrayList<PerRebateInfo.CommissionInfo>());
				}
			}
		}

		public List<List<PerRebateInfo.CommissionInfo>> getChilds() {
			return child;
		}

		@Override
		public int getGroupCount() {
			return group.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// an empty month still shows one "no record" row
			return child.get(groupPosition).size() == 0 ? 1 : child.get(
					groupPosition).size();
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

			// The holder is stored as the view's tag so that a recycled row skips findViewById.
			GroupHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.query_integral_list_item, parent, false);
				holder = new GroupHolder();
				holder.month = (TextView) convertView.findViewById(R.id.month);
			} else {
				holder = (GroupHolder) convertView.getTag();
			}

			// Group 0 is the current month, so its label is replaced with "本月" ("this month").
			holder.month.setText(DateUitl.getMonth(group.get(groupPosition)));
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
			ChildHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.integral_query_lv_item, parent, false);

				holder = new ChildHolder();
				holder.logo = (ImageView) convertView
						.findViewById(R.id.card_logo);
				holder.merchant_name = (TextView) convertView
						.findViewById(R.id.card_name);
				holder.date = (TextView) convertView.findViewById(R.id.date);
				holder.rebate_amount = (TextView) convertView
						.findViewById(R.id.integral_single);
				holder.type = (TextView) convertView
						.findViewById(R.id.merchant);

			} else {
				holder = (ChildHolder) convertView.getTag();
			}

			// An empty month draws one placeholder row, as getChildrenCount allows. The listener
			// is cleared so that a recycled row does not keep a previous record's click action.
			if (child.get(groupPosition).size() == 0) {
				holder.logo.setVisibility(View.INVISIBLE);
				holder.date.setVisibility(View.INVISIBLE);
				holder.rebate_amount.setVisibility(View.INVISIBLE);
				holder.type.setVisibility(View.INVISIBLE);

				holder.merchant_name.setText("无记录");
				convertView.setOnClickListener(null);
				convertView.setTag(holder);
			} else {
				// Visibility is restored because a recycled view may have been a placeholder row.
				holder.logo.setVisibility(View.VISIBLE);
				holder.date.setVisibility(View.VISIBLE);
				holder.rebate_amount.setVisibility(View.VISIBLE);
				holder.type.setVisibility(View.VISIBLE);

				final PerRebateInfo.CommissionInfo commissionInfo = child.get(
						groupPosition).get(childPosition);
				holder.logo.setImageResource(R.drawable.logo);// 设置默认的商户logo
				holder.merchant_name.setText(commissionInfo.getMerchant_name());
				holder.date.setText(commissionInfo.getTrade_time());
				holder.rebate_amount.setText(CardUtils.toTwo(commissionInfo
						.getRole_commission()));
				String type = getTradeType(commissionInfo);
				holder.type.setText(type);

				// The click reads the record again from the child lists by the captured positions
				// and passes it to the detail screen.
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(
								RelativeDetailActivity.this,
								RebateDetailActivity.class);
						// Passing the record as an extra requires CommissionInfo to be
						// Serializable or Parcelable.
						intent.putExtra("commissioninfo",
								child.get(groupPosition).get(childPosition));
						startActivity(intent);
					}
				});

				convertView.setTag(holder);
			}
			return convertView;
		}

		/**
		 * Parses trade_type as an int, so a non-numeric value throws NumberFormatException. An
		 * unlisted code gives an empty label. Code 4 chooses its label by sub type, for example
		 * type "4" with sub type 2 gives "柜台充值", and any other sub type falls back to "充值".
		 */
		private String getTradeType(PerRebateInfo.CommissionInfo commissionInfo) {
			String tradeType = "";
			switch (Integer.parseInt(commissionInfo.getTrade_type())) {
			case 1:
				tradeType = "预付卡支付（打折）";
				break;
			case 2:
				tradeType = "预付卡支付（不打折）";
				break;
			case 3:
				tradeType = "折扣验证";
				break;
			case 4:
				switch (commissionInfo.getTrade_sub_type()) {
				case 1:
					tradeType = "POS机充值";
					break;
				case 2:
					tradeType = "柜台充值";
					break;
				case 3:
					tradeType = "在线充值";
					break;
				default:
					tradeType = "充值";
					break;
				}
				break;
			case 5:
				tradeType = "冲正";
				break;
			case 6:
				tradeType = "支付撤销";
				break;
			case 7:
				tradeType = "支付退货";
				break;
			default:
				break;
			}
			return tradeType;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

	}

	/**
	 * Shared by every page's adapter. Position 0 is treated as the current month, both in the
	 * group labels and in the month offset used by onGroupClick.
	 */
	List<Calendar> group = DateUitl.generateList();

	class GroupHolder {
		TextView month;
	}

	class ChildHolder {
		ImageView logo;
		TextView merchant_name;
		TextView date;
		TextView rebate_amount;
		TextView type;
	}

	/**
	 * Maps each role type to a label, skipping types outside 1 to 9, and appends the labels to
	 * mTitles in role-list order.
	 */
	public ArrayList<String> getRoles() {
		for (int i = 0; i < mRoleInfoList.size(); i++) {
			switch (mRoleInfoList.get(i).getRole_type()) {
			case 1:
				mTitles.add("总公司");
				break;
			case 2:
				mTitles.add("子公司");
				break;
			case 3:
				mTitles.add("运营商");
				break;
			case 4:
				mTitles.add("商户");
				break;

			case 5:
				mTitles.add("项目经理");
				break;
			case 6:
				mTitles.add("项目专员");
				break;

			case 7:
				mTitles.add("市场经理");
				break;

			case 8:
				mTitles.add("市场专员");
				break;

			case 9:
				mTitles.add("自定义");
				break;

			default:
				break;
			}
		}
		return mTitles;
	}

	/**
	 * The constructor fills mTitles, so the tab count is known before the indicator is attached.
	 */
	class RelativePagerAdapter extends PagerAdapter {

		public RelativePagerAdapter() {
			mTitles = getRoles();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the page view that instantiateItem added and returned.
			container.removeView((View) object);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return mTitles.get(position);
		}

		@Override
		public int getCount() {
			return mTitles.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The page view itself serves as the key object for its page.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {

			// The current-month request starts before the list has an adapter, so its response
			// creates the adapter.
			final ExpandableListView listview = (ExpandableListView) LayoutInflater
					.from(container.getContext()).inflate(
							R.layout.relative_project_pager_item, container,
							false);
			getData(mRoleInfoList.get(position).getRole_type(),
					DateUitl.getCurrentMonthTimeRegion(Calendar.getInstance()),
					listview, 0);

			listview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
				public boolean onGroupClick(ExpandableListView parent,
						View v, int groupPosition, long id) {
					// Group n is taken as n months before now; for example, group 2 opened in
					// March queries January.
					Calendar cal = Calendar.getInstance();
					cal.add(Calendar.MONTH, -groupPosition);
					getData(mRoleInfoList.get(position).getRole_type(),
							DateUitl.getHistoryMonthTimeRegion(cal), listview,
							groupPosition);
					// Returning false lets the list expand or collapse the group as usual.
					return false;
				}
			});
			container.addView(listview, 0);

			return listview;
		}

	}

	/**
	 * Fetches up to 99 records, first page only, for one role and one time region, and puts them
	 * into the month group at index group in the given list's adapter.
	 */
	private void getData(int roleType, String tradeTime,
			final ExpandableListView listview, final int group) {
		RequestParams params = new RequestParams();

		params.put(MiniBayDataManager.ACCESSTOKEN,
				MiniBayDataManager.access_token);
		params.put("pagenum", "99");
		params.put("pageidx", "1");
		params.put("merchantno", mMerchantNo);
		params.put("roletype", roleType + "");
		params.put("tradetime", tradeTime);

		ServiceHelper serviceHelper = ServiceHelper.getHelper();
		serviceHelper
				.setRootUrl(MiniBayDataManager.API_QUERY_COMMISSION);
		serviceHelper.setSerializerType(ServiceHelper.SerializerType.JSON);

		serviceHelper.callServiceAsync(RelativeDetailActivity.this, params,
				PerRebateInfo.class,
				new ServiceHelper.ResponseHandlerT<PerRebateInfo>() {
					public void onResponse(boolean isOK, PerRebateInfo serInfo) {
						// Unlike getTotal, a failed call is reported here before the null check.
						if (!isOK) {
							Toast.makeText(RelativeDetailActivity.this, "访问失败",
									3000).show();
							return;
						}
						if (serInfo == null) {
							Toast.makeText(RelativeDetailActivity.this,
									"服务器异常，请稍后再试", 3000).show();
							return;
						}

						if (serInfo.getRet() == 0) {
							if (serInfo.getCommission_list() != null) {
								CommissionListAdapter adapter = (CommissionListAdapter) listview
										.getExpandableListAdapter();
								if (adapter != null) {
									// a month's records are only filled in once
									List<List<PerRebateInfo.CommissionInfo>> commissionInfos = adapter
											.getChilds();
									// When the server returns an empty list, the group stays
									// empty, so the month is requested again the next time its
									// header is clicked.
									if (commissionInfos.get(group).size() == 0) {

										commissionInfos.get(group).addAll(
												serInfo.getCommission_list());
										adapter.notifyDataSetChanged();
									}

								} else {

									// The first call for a page comes from instantiateItem with
									// group 0, so the records land in group 0 and that month is
									// expanded.
									listview.setAdapter(new CommissionListAdapter(
											serInfo.getCommission_list()));
									listview.expandGroup(0);
								}
							}

						} else {
							Toast.makeText(RelativeDetailActivity.this,
									serInfo.getRet_msg(), 3000).show();
						}
					}
				});
	}
}
