/*
 * Runs the first step of card activation: a tabbed pager of forms, each of which checks its
 * inputs, verifies the card number and CVV with the server, and then activates the card.
 * TabPageIndicator is linked to the ViewPager, and tab clicks move the pager to the clicked index.
 * Each page gets its own Holder of views, which that page's next-step button captures so that
 * validation and requests read only that page's fields. The chain is checkCVV, then activeCard on
 * ret 0, whose request body depends on MiniBayDataManager.member_type and the cardtype field. On
 * success, the card number is handed to ActiveCardActivity and it switches to fragment 2.
 */
package com.melsadex.join.minibay.fragment.personinfo;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.http.AsyncHttpClient;
import cn.melsadex.android.net.http.AsyncHttpResponseHandler;
import cn.melsadex.android.net.http.RequestParams;

import com.melsadex.join.minibay.BaseFragment;
import com.melsadex.join.minibay.MiniBayDataManager;
import com.melsadex.join.minibay.R;
import com.melsadex.join.minibay.personinfo.ActiveCardActivity;
import com.melsadex.join.minibay.utils.DialogUtils;
import com.melsadex.join.minibay.widget.TabPageIndicator;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class ActiveCardStep1Fragment extends BaseFragment {

	/**
	 * Assigned in onActivityCreated and used by activeCard's callbacks to store the card id,
	 * switch fragments and show the failure toast.
	 */
	ActiveCardActivity mActivity;
	TabPageIndicator mIndicator;
	ViewPager mPager;
	/**
	 * Filled by ActivePagerAdapter's constructor, so getCount and getPageTitle depend on that
	 * adapter having been created.
	 */
	String mTitles[];

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mActivity = (ActiveCardActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.frag_active_card_step1, container,
				false);
		initViews(v);
		return v;
	}

	private void initViews(View v) {

		mIndicator = (TabPageIndicator) v.findViewById(R.id.head_title_indicator);
		mPager = (ViewPager) v.findViewById(R.id.head_pager);
		mPager.setAdapter(new ActivePagerAdapter());
		mIndicator.setViewPager(mPager);
		mIndicator.setOnTabClickListener(mTabClickListener);
	}
	
	private View.OnClickListener mTabClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Treats every view passed to this listener as a TabView, and uses its index directly
			// as the pager position.
			TabPageIndicator.TabView tabView = (TabPageIndicator.TabView) v;
			int select = tabView.getIndex();
			mPager.setCurrentItem(select);
		}
		
	};

	class ActivePagerAdapter extends PagerAdapter {
		/**
		 * The adapter is constructed from initViews during onCreateView, so getResources() is
		 * available here.
		 */
		public ActivePagerAdapter() {
			mTitles = getResources().getStringArray(R.array.active_cards);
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
			// instantiateItem returns the inflated page view itself as the page key, so an
			// identity comparison matches page to view.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			View convertView = LayoutInflater.from(container.getContext())
					.inflate(R.layout.active_card_pager_item, container, false);
			final Holder holder = new Holder();
			holder.mPreCardEditText = (EditText) convertView.findViewById(R.id.pre_card_num);
			holder.mScratchEditText = (EditText) convertView
					.findViewById(R.id.scratch_code);
			holder.mCvvEditText = (EditText) convertView.findViewById(R.id.cvv_num);
			holder.mActiveTimeEditText = (EditText) convertView
					.findViewById(R.id.active_time);
			holder.mNameEditText = (EditText) convertView.findViewById(R.id.name);
			holder.mIdNumEditText = (EditText) convertView.findViewById(R.id.id_num);
			holder.mTelEditText = (EditText) convertView.findViewById(R.id.tel_num);
			holder.mSecondTextView = (TextView) convertView
					.findViewById(R.id.second_title);
			holder.mNextStepButton = (Button) convertView
					.findViewById(R.id.next_setp);
			holder.mScratchRow = (TableRow) convertView
					.findViewById(R.id.scratch_code_tablerow);
			// Position 0 shows the member's stored identity in disabled fields and hides the
			// scratch-code row. Position 1 asks for input and shows the scratch-code row unless
			// member_type is 2. Any other position keeps the layout's defaults.
			switch (position) {
			case 0:
				holder.mSecondTextView.setText(getResources().getString(
						R.string.person_info));
				holder.mScratchRow.setVisibility(View.GONE);
				holder.mNameEditText.setEnabled(false);
				holder.mIdNumEditText.setEnabled(false);
				holder.mTelEditText.setEnabled(false);
				// The identity fields stay empty when access_token is the empty string.
				if ( !MiniBayDataManager.access_token.equals("") ) {
					holder.mNameEditText.setText(MiniBayDataManager.member_name);
					holder.mIdNumEditText.setText(MiniBayDataManager.idno);
					holder.mTelEditText.setText(MiniBayDataManager.cellphone);
				}
				break;
			case 1:
				holder.mSecondTextView.setText(getResources().getString(
						R.string.input_person_info));
				if (MiniBayDataManager.member_type != 2) {
					holder.mScratchRow.setVisibility(View.VISIBLE);
				} else {
					holder.mScratchRow.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}

			holder.mNextStepButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Checks run in this order: phone (only for member_type 2), then card number,
					// then CVV. The first empty one gets a toast and stops the chain before any
					// request is made.
					if (MiniBayDataManager.member_type == 2
							&& holder.mTelEditText.getText().toString().equals("")) {
						Toast.makeText(getActivity(), "请输入手机号", 3000).show();
					} else {
						if (holder.mPreCardEditText.getText().toString()
								.equals("")) {
							Toast.makeText(getActivity(), "请输入预付卡号", 3000)
									.show();
						} else {
							if (holder.mCvvEditText.getText().toString()
									.equals("")) {
								Toast.makeText(getActivity(), "请输入CVV码", 3000)
										.show();
							} else {
								checkCVV(holder);
							}
						}
					}
				}
			});
			container.addView(convertView, 0);
			return convertView;
		}
	}
	
	/**
	 * In the shown code this is assigned only here, so activeCard for member_type 2 always takes
	 * the cardtype 1 branch.
	 */
	int cardtype = 1;

	/**
	 * Holds the views of one pager page, so each page's button listener works on its own fields
	 * rather than another page's.
	 */
	class Holder {
		EditText mPreCardEditText, mScratchEditText, mCvvEditText,
				mActiveTimeEditText;
		EditText mNameEditText, mIdNumEditText, mTelEditText;
		TextView mSecondTextView;
		Button mNextStepButton;
		TableRow mScratchRow;
	}
	
	private void checkCVV(final Holder holder) {

		// Sends form params through JSONApiHelper with NoCache, unlike activeCard, which posts a
		// JSON string body.
		RequestParams params = new RequestParams();
		params.put(MiniBayDataManager.ACCESSTOKEN,
				MiniBayDataManager.access_token);
		params.put("cardid", holder.mPreCardEditText.getText().toString());
		params.put("cvv", holder.mCvvEditText.getText().toString());

		DialogUtils.showLoadingDailog(getActivity(), getResources().getString(R.string.tip_checkcvv));
		JSONApiHelper.callJSONAPI(getActivity(),
				JSONApiHelper.CallbackType.NoCache,
				MiniBayDataManager.API_MEMBER_CHECK_CVV, params,
				new JSONApiHelper.StringResponseListener() {

					@Override
					public void onResponse(String content) {
						Log.i("ActiveCardStep1Fragment", "check cvv response:" + content);
						DialogUtils.hideLoadingDialog();
						if (getActivity() == null) {
							return;//the screen was left before the reply came
						}
						try {
							JSONObject root = new JSONObject(content);
							int ret = root.getInt("ret");
							// ret 0 chains straight into activeCard with the same holder. ret
							// 11200 has its own message, and every other code is reported as a
							// card and CVV mismatch. Malformed JSON is only printed, with no
							// toast.
							if (ret == 0) {
								activeCard(holder);
							}
							else {
								if ( ret == 11200 ) {
									Toast.makeText(getActivity(), "预付卡不存在", 3000).show();
								}
								else {
									Toast.makeText(getActivity(), "卡号与CVV码不匹配", 3000).show();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				});
	}

	public void activeCard(final Holder holder) {

		JSONObject params = new JSONObject();

		// Members other than type 2 send type "1" with the card id and CVV. Type-2 members send
		// type "2" with cardtype "1", the phone, holder name, idtype "1", ID number and
		// messageflag "1", and no CVV. The cardtype "2" branch instead sends an empty cardidlist.
		if (MiniBayDataManager.member_type != 2) {

			try {
				params.put(MiniBayDataManager.ACCESSTOKEN,
						MiniBayDataManager.access_token);
				params.put("type", "1");
				params.put("cardid", holder.mPreCardEditText.getText()
						.toString());
				params.put("cvv", holder.mCvvEditText.getText()
						.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			if (cardtype == 1) {
				try {
					params.put(MiniBayDataManager.ACCESSTOKEN,
							MiniBayDataManager.access_token);
					params.put("type", "2");
					params.put("cardtype", "1");
					params.put("cardid", holder.mPreCardEditText.getText()
							.toString());
					params.put(
							"cellphone",
							holder.mTelEditText.getText().toString());
					params.put("messageflag", "1");
					params.put("cardholdername", holder.mNameEditText
							.getText().toString());
					params.put("idtype", "1");
					params.put("idno", holder.mIdNumEditText.getText()
							.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				try {
					params.put(MiniBayDataManager.ACCESSTOKEN,
							MiniBayDataManager.access_token);
					params.put("type", "2");
					params.put("cardtype", "2");
					params.put("cardidlist", "");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		// A new client is made for each request, and the JSON is posted as a UTF-8 string entity
		// with content type text/html.
		AsyncHttpClient mClient = new AsyncHttpClient();
		HttpEntity entity = null;
		try {
			entity = new StringEntity(params.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		DialogUtils.showLoadingDailog(getActivity(), getResources().getString(R.string.tip_active));
		mClient.post(getActivity(), MiniBayDataManager.API_MEMBER_ACTIVE,
				entity, "text/html", new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String content) {
						DialogUtils.hideLoadingDialog();
						if (getActivity() == null) {
							return;//the screen was left before the reply came
						}
						try {
							JSONObject root = new JSONObject(content);
							int ret = root.getInt("ret");
							// On ret 0, the card number from this page is stored in the activity's
							// mCardId before switchFragment(2) is called.
							if (ret == 0) {
								Toast.makeText(getActivity(), "激活成功", 3000)
										.show();
								mActivity.mCardId = holder.mPreCardEditText
										.getText().toString();
								mActivity.switchFragment(2);
							} else if(ret == 11234) {
								Toast.makeText(getActivity(), "此卡已激活", 3000)
										.show();
							}
							else if ( ret == 11254 ) {
								Toast.makeText(getActivity(), "预付卡已经绑定了会员", 3000)
								.show();
							}
							else if ( ret == 11258 ) {
								Toast.makeText(getActivity(), "卡未被领取", 3000)
								.show();
							}
							else {
								// Three specific codes get fixed messages, and any other non-zero
								// ret shows the server's ret_msg.
								Toast.makeText(getActivity(), root.getString("ret_msg"), 3000)
								.show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						super.onSuccess(content);
					}

					@Override
					public void onFailure(Throwable error) {
						// Unlike onSuccess, this path does not check getActivity() and shows its
						// toast through mActivity.
						DialogUtils.hideLoadingDialog();
						Toast.makeText(mActivity, "访问失败", 3000).show();
					}
					
				});
	}
}
