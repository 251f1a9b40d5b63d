/*
 * Shows one prepaid card's details and lets the user act on it: recharge, change its password,
 * freeze it or report it lost, or undo either. Each onResume fetches the card through
 * ServiceHelper and stores the result in mPrecardDetailInfo. It then builds a new
 * PrecardDetailAdapter that flattens the first card of the list into typed ListView rows. The dots
 * image in the action bar opens a bottom sheet whose options depend on the card's status string.
 * The freeze, loss and undo actions post to the server, and on ret 0 they patch the cached status
 * and call notifyDataSetChanged instead of fetching again.
 */
package com.melsadex.join.minibay.personinfo;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.http.AsyncHttpClient;
import cn.melsadex.android.net.http.AsyncHttpResponseHandler;
import cn.melsadex.android.net.http.RequestParams;

import com.melsadex.join.minibay.BaseActivity;
import com.melsadex.join.minibay.MiniBayDataManager;
import com.melsadex.join.minibay.R;
import com.melsadex.join.minibay.RechargeActivity;
import com.melsadex.join.minibay.cooperator.ReportControlActivity;
import com.melsadex.join.minibay.jsondata.PrecardDetailInfo;
import com.melsadex.join.minibay.utils.CardUtils;
import com.melsadex.join.minibay.utils.DialogUtils;
import com.melsadex.join.minibay.widget.ActionBar;
import com.melsadex.join.protocol.a7.ServiceHelper;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPrecardDetailActivity extends BaseActivity {

	ActionBar mActionBar;
	ImageView mMoreImage;

	ListView mDetailListView;
	PrecardDetailAdapter mAdapter;
	/**
	 * Rows built by the adapter constructor and read by every adapter method by position; each new
	 * adapter replaces the list.
	 */
	List<ItemInfo> mItems;

	/**
	 * Read once in onCreate, sent as "cardid" in every request and passed to child screens under
	 * "cardid".
	 */
	String mCardId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_precard_detail);

		mActionBar = (ActionBar) findViewById(R.id.precard_detail_actionbar);
		mActionBar.getTitleView().setTextColor(
				getResources().getColor(R.color.white));
		mActionBar.getTitleView().setText(
				getResources().getString(R.string.my_precard));

		mActionBar.getBackImage().setImageResource(R.drawable.arrow_white);

		// attachToRoot is true, so the add_img view becomes a child of the action bar, which is
		// why the next line finds it through mActionBar.
		LayoutInflater.from(this).inflate(R.layout.add_img, mActionBar, true);

		mMoreImage = (ImageView) mActionBar.findViewById(R.id.add_img);
		mMoreImage.setImageResource(R.drawable.dots_white);
		mMoreImage.setPadding(
				getResources().getDimensionPixelSize(
						R.dimen.cardbar_lv_item_img_marginleft),
				getResources().getDimensionPixelSize(
						R.dimen.app_actionbar_img_paddingtop),
				getResources().getDimensionPixelSize(
						R.dimen.cardbar_lv_item_img_marginleft),
				getResources().getDimensionPixelSize(
						R.dimen.app_actionbar_img_paddingtop));
		// Starts disabled and is enabled only after a successful detail load.
		mMoreImage.setClickable(false);
		mMoreImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// setOnClickListener makes the view clickable again, so the details may not be loaded yet
				if (mPrecardDetailInfo == null) {
					return;
				}
				// "6" is the status reportLoss writes after a successful report, so a card already
				// marked this way gets a toast instead of the action sheet.
				if (mPrecardDetailInfo.getList().get(0).getStatus().equals("6")) {
					Toast.makeText(MyPrecardDetailActivity.this,
							"此卡已经挂失", 3000).show();
				} else {
					showDialog();
				}
			}
		});

		mActionBar.getBackImage().setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});

		// The incoming extra key is "precardId", while every outgoing intent in this class uses
		// "cardid".
		mCardId = getIntent().getStringExtra("precardId");
		Log.i(TAG, "cardId:" + mCardId);
		mDetailListView = (ListView) findViewById(R.id.precard_detail_lv);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loading here rather than in onCreate refreshes balance and status when the user returns
		// from recharge, password or trade screens; each call shows a loading dialog and, on
		// success, builds a new adapter.
		getPrecardDetail();
	}

	/**
	 * Null until the first successful load. Every reader takes getList().get(0), so the list must
	 * hold at least one card.
	 */
	PrecardDetailInfo mPrecardDetailInfo;

	private void getPrecardDetail() {
		RequestParams params = new RequestParams();
		params.put(MiniBayDataManager.ACCESSTOKEN,
				MiniBayDataManager.access_token);
		params.put("cardid", mCardId);

		ServiceHelper serviceHelper = ServiceHelper.getHelper();
		// The URL is state on the helper returned by getHelper, so it is set right before the call
		// that uses it.
		serviceHelper.setRootUrl(MiniBayDataManager.API_PREPAID_CARD_DETAIL);
		DialogUtils.showLoadingDailog(MyPrecardDetailActivity.this,
				getResources().getString(R.string.tip_loading));
		serviceHelper.callServiceAsync(getApplicationContext(), params,
				PrecardDetailInfo.class,
				new ServiceHelper.ResponseHandlerT<PrecardDetailInfo>() {

					@Override
					public void onResponse(boolean isRequestSuccess,
							PrecardDetailInfo result) {
						// Hidden before any branch runs, so every outcome closes the loading
						// dialog.
						DialogUtils.hideLoadingDialog();
						if (!isRequestSuccess) {
							Toast.makeText(MyPrecardDetailActivity.this,
									"访问失败", 3000).show();
						} else if (result == null) {
							Toast.makeText(MyPrecardDetailActivity.this,
									"服务器异常，请稍后再试", 3000).show();
						} else if (result != null && result.getRet() == 0) {
							mPrecardDetailInfo = result;
							// A new adapter is needed because its constructor copies the values
							// into mItems; notifyDataSetChanged alone would keep the old balance
							// and points text.
							mDetailListView.setAdapter(mAdapter = new PrecardDetailAdapter());
							mMoreImage.setClickable(true);
							// Status "1" with pwd_set_flag 0 asks for an initial password change,
							// and it asks again on every resume while the flag stays 0.
							if(mPrecardDetailInfo.getList().get(0).getStatus().equals("1") && mPrecardDetailInfo.getList().get(0).getPwd_set_flag() == 0){
								showTipDialog();
								
							}
						} else {
							Toast.makeText(MyPrecardDetailActivity.this,
									result.getRet_msg(), 3000).show();
						}
					}
				});
	}

	/**
	 * show() comes before setContentView because AlertDialog installs its own layout when first
	 * shown, which would replace a view set earlier.
	 */
	private void showTipDialog() {
		final AlertDialog dialog = new AlertDialog.Builder(this)
				.create();
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.auth_tips_dialog);
		window.setGravity(Gravity.CENTER);
		window.setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		window.setWindowAnimations(android.R.style.Animation_Dialog);

		TextView authtv = (TextView) window.findViewById(R.id.auth_tip);
		Button auth = (Button) window.findViewById(R.id.go_auth);
		// Reuses the auth_tips_dialog layout and swaps in the password-change texts; the button
		// opens the same screen as the sheet's initial-password option and then dismisses.
		authtv.setText(getResources().getString(R.string.modify_tip));
		auth.setText(getResources().getString(R.string.modify_pwd));
		auth.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gotoModifyPwdActivity();
				dialog.dismiss();
			}
		});
	}

	/**
	 * Every option gets its listener first; the switch at the end then hides the options that
	 * don't apply to the current status.
	 */
	private void showDialog() {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.precard_detail_dialog);
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		window.setWindowAnimations(R.style.AnimBottom);
		TextView release_bound = (TextView) window
				.findViewById(R.id.release_bound);
		TextView freeze = (TextView) window.findViewById(R.id.freeze);
		TextView cancel = (TextView) window.findViewById(R.id.cancel);
		TextView relieve_freeze = (TextView) window
				.findViewById(R.id.relieve_freeze);
		TextView report_loss = (TextView) window.findViewById(R.id.report_loss);
		TextView relieve_loss = (TextView) window
				.findViewById(R.id.relieve_loss);

		TextView modify_cardpwd = (TextView) window
				.findViewById(R.id.modify_cardpwd);
		// Flag 0 relabels the option and routes to ActiveCardActivity through
		// gotoModifyPwdActivity; otherwise ChooseModifyPwdActivity gets the card id. Neither
		// branch closes the sheet.
		if(mPrecardDetailInfo.getList().get(0).getPwd_set_flag() == 0){
			modify_cardpwd.setText("修改初始密码");
			modify_cardpwd.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//修改初始密码
					gotoModifyPwdActivity();
				}
			});
		}else{
			modify_cardpwd.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent i = new Intent(MyPrecardDetailActivity.this,ChooseModifyPwdActivity.class);
					i.putExtra("cardid", mCardId);
					startActivity(i);
				}
			});
		}

		// 解绑
		release_bound.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each action cancels the sheet before starting its request, so the sheet is gone
				// when the loading dialog appears.
				dialog.cancel();
				releaseBound();
			}
		});
		freeze.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
				freeze();
			}
		});

		report_loss.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
				reportLoss();
			}
		});

		relieve_loss.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
				relieveLoss();
			}
		});

		relieve_freeze.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
				relieveFreeze();
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});

		Log.i(TAG, "card status:" + mPrecardDetailInfo.getList().get(0).getStatus());
		
		// parseInt throws on a non-numeric status, so the server must send digits. A status
		// matching no case, for example "1", leaves every option as the layout defines it.
		switch (Integer.parseInt(mPrecardDetailInfo.getList().get(0)
				.getStatus())) {
		case 2:
			// 已冻结
			freeze.setVisibility(View.GONE);
			report_loss.setVisibility(View.GONE);
			modify_cardpwd.setVisibility(View.GONE);
			relieve_freeze.setVisibility(View.VISIBLE);
			break;
		// Status 4 hides only freeze and loss reporting; the password option stays.
		case 4:
			freeze.setVisibility(View.GONE);
			report_loss.setVisibility(View.GONE);
			break;
		case 6:
			// 挂失
			report_loss.setVisibility(View.GONE);
			freeze.setVisibility(View.GONE);
			modify_cardpwd.setVisibility(View.GONE);
			break;
		}
	}

	private void releaseBound() {
	}

	/**
	 * The constructor builds 10 rows: type 0 spacers, a type 1 header with the merchant name and
	 * card id, type 2 value rows for balance and points, and type 3 tappable rows. For example,
	 * position 3 is the balance row.
	 */
	class PrecardDetailAdapter extends BaseAdapter {

		public PrecardDetailAdapter() {
			PrecardDetailInfo.Precard precard = mPrecardDetailInfo.getList()
					.get(0);
			mItems = new ArrayList<ItemInfo>();
			mItems.add(new ItemInfo(0, "", ""));
			mItems.add(new ItemInfo(1, precard.getMerchant_name(), precard
					.getCard_id() + ""));
			mItems.add(new ItemInfo(0, "", ""));
			mItems.add(new ItemInfo(2, getResources().getString(R.string.card_balance), precard
					.getBalance() + ""));
			mItems.add(new ItemInfo(2, getResources().getString(R.string.precard_integral), precard
					.getRest_merchant_points() + ""));
			mItems.add(new ItemInfo(0, "", ""));
			mItems.add(new ItemInfo(3, getResources().getString(R.string.trade_detail), ""));
			mItems.add(new ItemInfo(0, "", ""));
			mItems.add(new ItemInfo(3, getResources().getString(R.string.merchant_intro), "0"));
			mItems.add(new ItemInfo(3, getResources().getString(R.string.promotional_info), "0"));

		}

		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mItems.get(position);
		}

		/**
		 * Ids are not used to tell rows apart; rows are found by position.
		 */
		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * This is not getItemViewType, so the ListView treats all rows as one view type; getView
		 * inflates a new view for every call and ignores convertView.
		 */
		public int getType(int position) {
			return mItems.get(position).type;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Copied into a final local so the click listener can read the row it was built for.
			final int id = position;
			View element = convertView;
			switch (getType(position)) {
			case 0:
				element = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.my_info_list_item_1, parent, false);
				break;
			case 1:
				element = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.precard_detail_lv_item1, parent, false);

				TextView pre_card_name = (TextView) element
						.findViewById(R.id.pre_card_name);
				TextView pre_card_num = (TextView) element
						.findViewById(R.id.pre_card_num);
				TextView buy = (TextView) element.findViewById(R.id.recharge);

				// The header reads index 1 directly, not position; this works only while the
				// header stays at index 1 in the constructor.
				pre_card_name.setText(mItems.get(1).title);
				pre_card_num.setText(mItems.get(1).count);
				buy.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent i = new Intent(MyPrecardDetailActivity.this,
								RechargeActivity.class);
						i.putExtra("cardid", mCardId);
						startActivity(i);	

					}
				});
				// Recharge is enabled for status "1", "0" or "7". It reads the live status, so
				// after freeze sets "2" and notifyDataSetChanged runs, the button is redrawn
				// disabled. setClickable comes after setOnClickListener because setting a listener
				// makes the view clickable again.
				if (mPrecardDetailInfo.getList().get(0).getStatus()
						.equals("1")
						|| mPrecardDetailInfo.getList().get(0).getStatus()
								.equals("0")
						|| mPrecardDetailInfo.getList().get(0).getStatus()
								.equals("7")) {
					buy.setClickable(true);
					buy.setBackgroundColor(getResources()
							.getColor(R.color.app_button_bg));
				} else {
					buy.setClickable(false);
					buy.setBackgroundColor(getResources().getColor(
							R.color.app_button_unable));
				}

				break;
			case 2:
				element = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.precard_detail_lv_item2, parent, false);

				TextView title = (TextView) element.findViewById(R.id.title);
				TextView count = (TextView) element.findViewById(R.id.count);

				title.setText(mItems.get(position).title);
				// The row is chosen by matching its title to the resource string, not by position.
				// The count came from getBalance() + "", so parseDouble reads it back before
				// CardUtils.toTwo formats it.
				if (mItems.get(id).title.equals(getResources().getString(R.string.card_balance))) {
					count.setText("￥"
							+ CardUtils.toTwo(Double.parseDouble(mItems.get(
									id).count)));
				}
				// The points row shows its count with a unit suffix in grey.
				if (mItems.get(id).title.equals(getResources().getString(R.string.precard_integral))) {
					count.setText(mItems.get(id).count + "分");
					count.setTextColor(getResources().getColor(R.color.gray));
				}
				break;
			case 3:
				element = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.precard_detail_lv_item3, parent, false);
				// The action is picked by title. The merchant intro and promotional rows both open
				// the same generic tips dialog, and their "0" count is never read.
				element.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (mItems.get(id).title.equals(getResources().getString(R.string.trade_detail))) {
							Intent i = new Intent(MyPrecardDetailActivity.this,
									TradeRecordActivity.class);
							i.putExtra("cardid", mCardId);
							startActivity(i);
						}

						if (mItems.get(id).title.equals(getResources().getString(R.string.merchant_intro))) {
							DialogUtils.showDialog(
									MyPrecardDetailActivity.this,
									getResources().getString(R.string.tips), getResources().getString(R.string.ok));
						}

						if (mItems.get(id).title.equals(getResources().getString(R.string.promotional_info))) {
							DialogUtils.showDialog(
									MyPrecardDetailActivity.this,
									getResources().getString(R.string.tips), getResources().getString(R.string.ok));
						}

					}
				});

				TextView precard_title = (TextView) element
						.findViewById(R.id.precard_title);
				precard_title.setText(mItems.get(position).title);
				break;
			}
			return element;
		}

	}

	/**
	 * Holds one row: type picks the layout in getView, and count carries the display value as
	 * text.
	 */
	private class ItemInfo {
		private int type;
		private String title;
		private String count;

		public ItemInfo(int type, String title, String count) {
			this.type = type;
			this.title = title;
			this.count = count;
		}
	}

	
	/**
	 * Opens ActiveCardActivity with from_bindcard 2 and the card id; both the tip dialog and the
	 * sheet call it when the initial password is unset.
	 */
	private void gotoModifyPwdActivity(){
		Intent i = new Intent(MyPrecardDetailActivity.this, ActiveCardActivity.class);
		i.putExtra("from_bindcard", 2);
		i.putExtra("cardid", mCardId);
		startActivity(i);
	}
	
	/**
	 * isReport 1 configures loss reporting and 2 freezing. "yourself" runs the request directly,
	 * while "others" opens ReportControlActivity with report_type equal to isReport. Any other
	 * value leaves both buttons without listeners.
	 */
	private void showChooseDialog(int isReport){
		final AlertDialog dialog = new AlertDialog.Builder(this)
				.create();
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.report_tips_dialog);
		window.setGravity(Gravity.CENTER);
		window.setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		window.setWindowAnimations(android.R.style.Animation_Dialog);

		TextView yourself = (TextView) window.findViewById(R.id.yourself);
		TextView others = (TextView) window.findViewById(R.id.others);
		
		// This dialog is also shown before setContentView, for the same reason as in
		// showTipDialog.
		switch(isReport){
		case 1:
			//挂失
			yourself.setText(getResources().getString(R.string.report_loss_yourself));
			others.setText(getResources().getString(R.string.report_loss_others));
			yourself.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					reportLoss();
					dialog.dismiss();
				}
			});
			others.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent i = new Intent(MyPrecardDetailActivity.this, ReportControlActivity.class);
					i.putExtra("report_type", 1);
					startActivity(i);
					dialog.dismiss();
				}
			});
			break;
		case 2:
			//冻结
			yourself.setText(getResources().getString(R.string.report_freeze_yourself));
			others.setText(getResources().getString(R.string.report_freeze_others));
			yourself.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					freeze();
					dialog.dismiss();
				}
			});
			others.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent i = new Intent(MyPrecardDetailActivity.this, ReportControlActivity.class);
					i.putExtra("report_type", 2);
					startActivity(i);
					dialog.dismiss();
				}
			});
			break;
		}
		
	}
	
	/**
	 * Sends a JSON body as a string entity with content type "text/html"; freezereason "7" and
	 * verifyflag "0" are fixed values.
	 */
	private void freeze(){
		JSONObject params = new JSONObject();
		try {
			params.put(MiniBayDataManager.ACCESSTOKEN,
					MiniBayDataManager.access_token);
			params.put("cardid", mCardId);
			params.put("cellphone",MiniBayDataManager.cellphone);
			params.put("freezereason", "7");
			params.put("verifyflag", "0");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		AsyncHttpClient mClient = new AsyncHttpClient();
		// UTF-8 is a charset every Java runtime must support, so this catch does not run in
		// practice.
		StringEntity se = null;
		try {
			se = new StringEntity(params.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		DialogUtils.showLoadingDailog(MyPrecardDetailActivity.this,
				getResources().getString(R.string.tip_loading));
		mClient.post(this, MiniBayDataManager.API_MEMBER_FREEZE, se,
				"text/html", new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String content) {
						Log.i(TAG, "freeze response:" + content);
						DialogUtils.hideLoadingDialog();
						JSONObject root = null;
						try {
							root = new JSONObject(content);
							int ret = root.getInt("ret");
							// ret 0 sets the cached status to "2", which the sheet's switch and
							// the recharge button read afterwards. ret 14032 gets its own fixed
							// toast, and any other ret shows the server's ret_msg. A malformed
							// reply is only logged, and the loading dialog is already hidden.
							if (ret == 0) {
								Toast.makeText(MyPrecardDetailActivity.this,
										"冻结成功", 3000).show();
								mPrecardDetailInfo.getList().get(0)
										.setStatus("2");
								// Only the sheet reaches this request, and the sheet opens only
								// after a load has set mAdapter.
								mAdapter.notifyDataSetChanged();
							}
							else if(ret == 14032){
								Toast.makeText(MyPrecardDetailActivity.this,
										"验证码无效", 3000).show();
							}
							else {
								Toast.makeText(MyPrecardDetailActivity.this,
										root.getString("ret_msg"),
										3000).show();
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						super.onSuccess(content);
					}

					@Override
					public void onFailure(Throwable error) {
						DialogUtils.hideLoadingDialog();
						Toast.makeText(MyPrecardDetailActivity.this,
								"访问失败", 3000).show();
					}
				});
	}
	
	/**
	 * Same request shape as freeze without a reason field; success sets the cached status to "6",
	 * which the more-image click handler then treats as already reported.
	 */
	private void reportLoss(){
		JSONObject params = new JSONObject();
		try {
			params.put(MiniBayDataManager.ACCESSTOKEN,
					MiniBayDataManager.access_token);
			params.put("cardid", mCardId);
			params.put("cellphone",MiniBayDataManager.cellphone);
			params.put("verifyflag", "0");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		AsyncHttpClient mClient = new AsyncHttpClient();
		StringEntity se = null;
		try {
			se = new StringEntity(params.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		DialogUtils.showLoadingDailog(MyPrecardDetailActivity.this,
				getResources().getString(R.string.tip_loading));
		mClient.post(this, MiniBayDataManager.API_MEMBER_REPORT, se,
				"text/html", new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String content) {
						Log.i(TAG, "report loss response:" + content);
						DialogUtils.hideLoadingDialog();
						JSONObject root = null;
						try {
							root = new JSONObject(content);
							int ret = root.getInt("ret");
							if (ret == 0) {
								Toast.makeText(MyPrecardDetailActivity.this,
										"挂失成功", 3000).show();
								mPrecardDetailInfo.getList().get(0)
										.setStatus("6");
								mAdapter.notifyDataSetChanged();
							}
							else if(ret == 14032){
								Toast.makeText(MyPrecardDetailActivity.this,
										"验证码无效", 3000).show();
							}
							else {
								Toast.makeText(MyPrecardDetailActivity.this,
										root.getString("ret_msg"),
										3000).show();
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}

						super.onSuccess(content);
					}

					@Override
					public void onFailure(Throwable error) {
						DialogUtils.hideLoadingDialog();
						Toast.makeText(MyPrecardDetailActivity.this,
								"访问失败", 3000).show();
					}
				});
	}
	
	/**
	 * Unlike the other actions, this one sends form-style RequestParams through JSONApiHelper with
	 * NoCache. Only onResponse is implemented, and it hides the loading dialog.
	 */
	private void relieveLoss(){
		RequestParams params = new RequestParams();
		params.put(MiniBayDataManager.ACCESSTOKEN,
				MiniBayDataManager.access_token);
		params.put("cardid", mCardId);
		params.put("cellphone",MiniBayDataManager.cellphone);
		params.put("verifyflag", "0");

		DialogUtils.showLoadingDailog(MyPrecardDetailActivity.this,
				getResources().getString(R.string.tip_loading));
		JSONApiHelper.callJSONAPI(
				MyPrecardDetailActivity.this,
				JSONApiHelper.CallbackType.NoCache, MiniBayDataManager.API_MEMBER_CANCEL_REPORT,
				params, new JSONApiHelper.StringResponseListener() {

					@Override
					public void onResponse(String content) {
						Log.i(TAG, "cancel report response:"+content);
						DialogUtils.hideLoadingDialog();
						JSONObject root = null;
						try {
							root = new JSONObject(content);
							int ret = root.getInt("ret");
							if (ret == 0) {
								Toast.makeText(MyPrecardDetailActivity.this,
										"解挂成功", 3000).show();
								// Resets the cached status to "1", which re-enables recharge and
								// leaves every sheet option visible.
								mPrecardDetailInfo.getList().get(0)
										.setStatus("1");
								mAdapter.notifyDataSetChanged();
							} else {
								Toast.makeText(MyPrecardDetailActivity.this,
										root.getString("ret_msg"),
										3000).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
				});
	}
	
	/**
	 * Mirrors freeze with an unfreezereason field, sent to the unfreeze endpoint.
	 */
	private void relieveFreeze(){
		JSONObject params = new JSONObject();
		try {
			params.put(MiniBayDataManager.ACCESSTOKEN,
					MiniBayDataManager.access_token);
			params.put("cardid", mCardId);
			params.put("cellphone",MiniBayDataManager.cellphone);
			params.put("unfreezereason", "7");
			params.put("verifyflag", "0");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		AsyncHttpClient mClient = new AsyncHttpClient();
		StringEntity se = null;
		try {
			se = new StringEntity(params.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		DialogUtils.showLoadingDailog(MyPrecardDetailActivity.this,
				getResources().getString(R.string.tip_loading));
		mClient.post(this, MiniBayDataManager.API_MEMBER_UNFREEZE, se,
				"text/html", new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String content) {
						Log.i(TAG, "unfreeze response:" + content);
						DialogUtils.hideLoadingDialog();
						JSONObject root = null;
						try {
							root = new JSONObject(content);
							int ret = root.getInt("ret");
							if (ret == 0) {
								Toast.makeText(MyPrecardDetailActivity.this,
										"解冻成功", 3000).show();
								// Status "1" again allows recharge and restores the freeze, loss
								// and password options in the sheet.
								mPrecardDetailInfo.getList().get(0)
										.setStatus("1");
								mAdapter.notifyDataSetChanged();
							} else {
								Toast.makeText(MyPrecardDetailActivity.this,
										root.getString("ret_msg"),
										3000).show();
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						super.onSuccess(content);
					}

					@Override
					public void onFailure(Throwable error) {
						DialogUtils.hideLoadingDialog();
						Toast.makeText(MyPrecardDetailActivity.this,
								"访问失败", 3000).show();
					}
				});
	}
}
