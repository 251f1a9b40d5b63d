/*
 * Runs a four-page card management screen whose tabs take their titles from the card_manager
 * string array and hold forms for reporting a card lost, cancelling that report, freezing a card
 * and unfreezing it. When the ViewPager builds a page, that page's inputs are bound into its own
 * Holder (holder, holder1, holder2 or holder3), and the wheel dialog writes the chosen list
 * positions into that Holder. A submit first checks the chosen codes and the empty fields, then
 * checkPrecard fetches the card's status and, if the page's status rule passes, calls reportLoss,
 * relieveLoss, freeze or relieveFreeze, which send the Holder's values and toast the outcome. All
 * verification-code buttons share one Handler countdown and the second counter, so only one button
 * counts down at a time.
 */
package com.melsadex.join.minibay.cooperator;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.cache.JSONApiHelper.CallbackType;
import cn.melsadex.android.net.cache.JSONApiHelper.StringResponseListener;
import cn.melsadex.android.net.http.AsyncHttpClient;
import cn.melsadex.android.net.http.AsyncHttpResponseHandler;
import cn.melsadex.android.net.http.RequestParams;

import com.melsadex.join.minibay.BaseActivity;
import com.melsadex.join.minibay.MiniBayDataManager;
import com.melsadex.join.minibay.R;
import com.melsadex.join.minibay.utils.CardUtils;
import com.melsadex.join.minibay.utils.CheckUtils;
import com.melsadex.join.minibay.utils.DialogUtils;
import com.melsadex.join.minibay.utils.Logger;
import com.melsadex.join.minibay.utils.SmsUtils;
import com.melsadex.join.minibay.widget.ActionBar;
import com.melsadex.join.minibay.widget.TabPageIndicator;
import com.melsadex.join.minibay.widget.WheelView;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 卡管理
 *
 */
public class CardManagerActivity extends BaseActivity {
	ActionBar mActionBar;
	TabPageIndicator mIndicator;
	ViewPager mPager;
	CardManagerPagerAdapter mPagerAdapter;
	
	/**
	 * Page titles, filled by the adapter's constructor; its length is the page count, and
	 * positions 0 to 3 are the only ones instantiateItem builds.
	 */
	String[] mTitles;
	
	/**
	 * One Holder per page, replaced each time the pager re-creates that page; listeners and
	 * request methods read these fields when they run, so they always see the newest form.
	 */
	Holder holder;
	Holder holder1;
	Holder holder2;
	Holder holder3;
	
	/**
	 * Input views of one page plus that page's choices; pages that lack a field leave the matching
	 * view reference null.
	 */
	class Holder {
		EditText mCardNumEditText;
		EditText mCardPwdEditText;
		EditText mNameEditText;
		EditText mIdTypeEditText;
		EditText mIdNumberEditText;
		EditText mTelEditText;
		EditText mVercodeEditText;
		EditText mFreezeDurationEditText;
		EditText mFreezeReasonEditText;
		public Button mGetVercodeButton;
		public Button mSubmitButton;
		
		/**
		 * 1-based position of the chosen wheel entry, with 0 meaning nothing chosen yet; choosing
		 * the third entry (index 2) stores 3, and the submit handlers refuse to continue while a
		 * needed value is still 0.
		 */
		int idtype = 0;
		int freezetype = 0;
		int freezetime = 0;
	}
	
	/**
	 * Seconds left on the shared verification-code countdown; each request click resets it to 60
	 * before starting a new count.
	 */
	int second = 60;
	/**
	 * Message 1 hands over a newly pressed button and starts the count; message 0 is one tick,
	 * which re-posts itself every 1000 ms until second reaches 0.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case 0:
				// With second reset to 60, the first tick shows (59) at once and the tick about 59
				// seconds later shows (0); the next tick, about 60 seconds after the press, finds
				// 0 and makes the button usable again.
				if (second == 0) {
					mButton.setClickable(true);
					mButton.setText(getResources().getString(R.string.get_vercode_again));
					mButton.setTextColor(getResources().getColor(R.color.black));
					mHandler.removeMessages(0);
				} else {
					// The pre-decrement lowers the counter before the label is built, so the label
					// shows the seconds that remain after this tick.
					mButton.setText(getResources().getString(R.string.get_vercode_again) + "("+ --second + ")");
					mHandler.sendEmptyMessageDelayed(0, 1000);
				}
				break;
			// Any tick still pending for the previous button is removed first, so two delayed
			// message-0 chains never run together and speed up the count.
			case 1:
				if (mButton != null) {
					mHandler.removeMessages(0);
					// A different button that was counting is restored to its idle label and
					// color; when the same button is pressed again it is left alone, because its
					// click handler has already greyed it out.
					if (mButton != msg.obj) {
						mButton.setClickable(true);
						mButton.setText(getResources().getString(R.string.get_vercode_again));
						mButton.setTextColor(getResources().getColor(R.color.black));
					}
				}
				// From here the tick handler updates this button, and sending message 0 with no
				// delay shows the first number right away.
				mButton = (Button) msg.obj;
				mHandler.sendEmptyMessage(0);
				break;
			}
		};
	};
	
	/**
	 * Button the countdown is currently updating; it stays null until the first verification-code
	 * request.
	 */
	Button mButton;

	/**
	 * Sets up the title bar, whose back arrow closes the screen, and then builds the pager and
	 * tabs.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card_manager);
		mActionBar = (ActionBar) findViewById(R.id.cardmanager_actionbar);
		mActionBar.getTitleView().setTextColor(getResources().getColor(R.color.white));
		mActionBar.getTitleView().setText(getResources().getString(R.string.card_manager));
		mActionBar.getBackImage().setImageResource(R.drawable.arrow_white);
		mActionBar.getBackImage().setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		initViews();
	}
	
	@Override
	protected void onDestroy() {
		// Drops all pending countdown ticks so the Handler stops posting delayed messages and
		// touching the buttons once the screen is gone.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	/**
	 * The adapter is created before setAdapter, so mTitles is filled by the time the pager asks
	 * for the count; the indicator is bound only after the pager has its adapter.
	 */
	private void initViews() {
		mIndicator = (TabPageIndicator) findViewById(R.id.head_title_indicator);
		mPager = (ViewPager) findViewById(R.id.head_pager);
		mPagerAdapter = new CardManagerPagerAdapter();
		mPager.setAdapter(mPagerAdapter);
		mIndicator.setViewPager(mPager);
		mIndicator.setOnTabClickListener(mTabClickListener);
	}

	/**
	 * A tab tap moves the pager to the index carried by the tapped tab view.
	 */
	private View.OnClickListener mTabClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			TabPageIndicator.TabView tabView = (TabPageIndicator.TabView) v;
			int select = tabView.getIndex();
			mPager.setCurrentItem(select);
		}
	};
	
	/**
	 * Builds one form page per position from a fixed layout and wires its listeners; views are
	 * added to and removed from the container directly, and the View itself is the page key.
	 */
	class CardManagerPagerAdapter extends PagerAdapter {
		
		public CardManagerPagerAdapter() {
			// This writes the activity's field, not a field of the adapter, so getPageTitle and
			// getCount depend on this constructor having run.
			mTitles = getResources().getStringArray(R.array.card_manager);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View)object);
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
			return view == object;
		}

		/**
		 * Each position inflates its own layout and stores a fresh Holder in the matching activity
		 * field; the listeners reach that Holder through the field, not through a local copy.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View convertView =  null;
			switch (position) {
			case 0:
				convertView = LayoutInflater.from(container.getContext()).inflate(R.layout.report_loss_info,container, false);
				holder = new Holder();
				holder.mCardNumEditText = (EditText) convertView.findViewById(R.id.pre_card_num);
				holder.mNameEditText = (EditText) convertView.findViewById(R.id.member_name);
				holder.mIdTypeEditText = (EditText) convertView.findViewById(R.id.id_type);
				holder.mIdNumberEditText = (EditText) convertView.findViewById(R.id.id_no);
				holder.mTelEditText = (EditText) convertView.findViewById(R.id.tel);
				holder.mSubmitButton = (Button) convertView.findViewById(R.id.submit_btn);
				holder.mVercodeEditText = (EditText) convertView.findViewById(R.id.vercode);
				holder.mGetVercodeButton = (Button) convertView.findViewById(R.id.getVerCode);
				// Only a number that passes CheckUtils.isValidPhoneNumber gets a code; otherwise a
				// toast asks for a correct mobile number and nothing is sent.
				holder.mGetVercodeButton.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(!CheckUtils.isValidPhoneNumber(holder.mTelEditText.getText().toString())) {
							Toast.makeText(CardManagerActivity.this, "请输入正确的手机号码", 3000).show();
						} else {
							// The button is disabled and greyed before the Handler takes it over,
							// and second is reset here because every page shares the counter.
							holder.mGetVercodeButton.setClickable(false);
							holder.mGetVercodeButton.setTextColor(getResources().getColor(R.color.gray));
							second = 60;
							Message msg = new Message();
							msg.what = 1;
							msg.obj = holder.mGetVercodeButton;
							mHandler.sendMessage(msg);
							// The code request is tagged with the report-loss purpose; each page
							// passes its own MiniBayDataManager purpose constant.
							SmsUtils.requestVercode(CardManagerActivity.this, holder.mTelEditText.getText().toString(), MiniBayDataManager.VERIFYCODE_REPORT_LOSS);
						}
						
					}
				});
				// The ID type can be opened from its whole row or from the field itself; both open
				// the idtype list at entry 0 and store the choice in idtype (position 2).
				convertView.findViewById(R.id.id_type_rl).setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						showWheelView(getResources().getStringArray(R.array.idtype), 0, holder, holder.mIdTypeEditText, 2);
						
					}
				});
				holder.mIdTypeEditText.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						showWheelView(getResources().getStringArray(R.array.idtype), 0, holder, holder.mIdTypeEditText, 2);
						
					}
				});
				holder.mSubmitButton.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The ID type is checked here because checkHolder only tests text fields;
						// the page index 0 passed to checkPrecard selects the report-loss rule.
						if( holder.idtype == 0) {
							Toast.makeText(getApplicationContext(), "请选择证件类型", 3000).show();
						} else if(checkHolder(holder)){
							checkPrecard(holder, 0);
						}
					}
				});
				break;
			case 1:
				// Unreport-loss page, bound to holder1 and sent to checkPrecard as page 1; its
				// layout is not given freeze fields.
				convertView = LayoutInflater.from(container.getContext()).inflate(R.layout.relieve_loss_info,container, false);
				holder1 = new Holder();
				holder1.mCardNumEditText = (EditText) convertView.findViewById(R.id.pre_card_num);
				holder1.mNameEditText = (EditText) convertView.findViewById(R.id.member_name);
				holder1.mIdTypeEditText = (EditText) convertView.findViewById(R.id.id_type);
				holder1.mIdNumberEditText = (EditText) convertView.findViewById(R.id.id_no);
				holder1.mTelEditText = (EditText) convertView.findViewById(R.id.tel);
				holder1.mSubmitButton = (Button) convertView.findViewById(R.id.submit_btn);
				holder1.mVercodeEditText = (EditText) convertView.findViewById(R.id.vercode);
				holder1.mGetVercodeButton = (Button) convertView.findViewById(R.id.getVerCode);
				holder1.mGetVercodeButton.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(!CheckUtils.isValidPhoneNumber(holder1.mTelEditText.getText().toString())) {
							Toast.makeText(CardManagerActivity.this, "请输入正确的手机号码", 3000).show();
						} else {
							holder1.mGetVercodeButton.setClickable(false);
							holder1.mGetVercodeButton.setTextColor(getResources().getColor(R.color.gray));
							second = 60;
							Message msg = new Message();
							msg.what = 1;
							msg.obj = holder1.mGetVercodeButton;
							mHandler.sendMessage(msg);
							SmsUtils.requestVercode(CardManagerActivity.this, holder1.mTelEditText.getText().toString(), MiniBayDataManager.VERIFYCODE_RELIEVE_LOSS);
						}
						
					}
				});
				convertView.findViewById(R.id.id_type_rl).setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						showWheelView(getResources().getStringArray(R.array.idtype), 0, holder1, holder1.mIdTypeEditText, 2);
						
					}
				});
				holder1.mIdTypeEditText.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						showWheelView(getResources().getStringArray(R.array.idtype), 0, holder1, holder1.mIdTypeEditText, 2);
						
					}
				});
				holder1.mSubmitButton.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if( holder1.idtype == 0) {
							Toast.makeText(getApplicationContext(), "请选择证件类型", 3000).show();
						} else if(checkHolder(holder1)){
							checkPrecard(holder1, 1);
						}
					}
				});
				break;
			case 2:
				// Freeze page, bound to holder2; besides the common fields it has a freeze reason
				// and a freeze duration chooser.
				convertView = LayoutInflater.from(container.getContext()).inflate(R.layout.report_freeze_info,container, false);
				holder2 = new Holder();
				holder2.mCardNumEditText = (EditText) convertView.findViewById(R.id.pre_card_num);
				holder2.mNameEditText = (EditText) convertView.findViewById(R.id.member_name);
				holder2.mIdTypeEditText = (EditText) convertView.findViewById(R.id.id_type);
				holder2.mIdNumberEditText = (EditText) convertView.findViewById(R.id.id_no);
				holder2.mTelEditText = (EditText) convertView.findViewById(R.id.tel);
				holder2.mSubmitButton = (Button) convertView.findViewById(R.id.submit_btn);
				holder2.mFreezeReasonEditText = (EditText) convertView.findViewById(R.id.freeze_reason);
				holder2.mFreezeDurationEditText = (EditText) convertView.findViewById(R.id.freeze_duration);
				holder2.mVercodeEditText = (EditText) convertView.findViewById(R.id.vercode);
				holder2.mGetVercodeButton = (Button) convertView.findViewById(R.id.getVerCode);
				holder2.mGetVercodeButton.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(!CheckUtils.isValidPhoneNumber(holder2.mTelEditText.getText().toString())) {
							Toast.makeText(CardManagerActivity.this, "请输入正确的手机号码", 3000).show();
						} else {
							holder2.mGetVercodeButton.setClickable(false);
							holder2.mGetVercodeButton.setTextColor(getResources().getColor(R.color.gray));
							second = 60;
							Message msg = new Message();
							msg.what = 1;
							msg.obj = holder2.mGetVercodeButton;
							mHandler.sendMessage(msg);
							SmsUtils.requestVercode(CardManagerActivity.this, holder2.mTelEditText.getText().toString(), MiniBayDataManager.VERIFYCODE_FREEZE);
						}
						
					}
				});
				convertView.findViewById(R.id.id_type_rl).setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						showWheelView(getResources().getStringArray(R.array.idtype), 0, holder2, holder2.mIdTypeEditText, 2);
						
					}
				});
				holder2.mIdTypeEditText.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						showWheelView(getResources().getStringArray(R.array.idtype), 0, holder2, holder2.mIdTypeEditText, 2);
						
					}
				});
				// Freeze reasons open at wheel entry 6 and are stored as freezetype (position 5);
				// durations below also start at entry 6 but are stored as freezetime (position 6).
				convertView.findViewById(R.id.freeze_reason_rl).setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						showWheelView(getResources().getStringArray(R.array.freeze_reason), 6, holder2, holder2.mFreezeReasonEditText, 5);
					}
				});
				holder2.mFreezeReasonEditText.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						showWheelView(getResources().getStringArray(R.array.freeze_reason), 6, holder2, holder2.mFreezeReasonEditText, 5);
					}
				});
				convertView.findViewById(R.id.freeze_duration_rl).setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						showWheelView(getResources().getStringArray(R.array.freeze_duration), 6, holder2, holder2.mFreezeDurationEditText, 6);
					}
				});
				holder2.mFreezeDurationEditText.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						showWheelView(getResources().getStringArray(R.array.freeze_duration), 6, holder2, holder2.mFreezeDurationEditText, 6);
					}
				});
				// Checks ID type, then reason, then duration, in that order, so only the first
				// missing choice is reported before the text fields are tested.
				holder2.mSubmitButton.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if( holder2.idtype == 0) {
							Toast.makeText(getApplicationContext(), "请选择证件类型", 3000).show();
						} else if( holder2.freezetype == 0) {
							Toast.makeText(getApplicationContext(), "请选择冻结原因", 3000).show();
						} else if( holder2.freezetime == 0) {
							Toast.makeText(getApplicationContext(), "请选择冻结时间", 3000).show();
						} else if(checkHolder(holder2)){
							checkPrecard(holder2, 2);
						}
					}
				});
				break;
			case 3:
				// Unfreeze page, bound to holder3; it reuses the freeze reason field with the
				// unfreeze_reason list and has no duration.
				convertView = LayoutInflater.from(container.getContext()).inflate(R.layout.relieve_freeze_info,container, false);
				holder3 = new Holder();
				holder3.mCardNumEditText = (EditText) convertView.findViewById(R.id.pre_card_num);
				holder3.mNameEditText = (EditText) convertView.findViewById(R.id.member_name);
				holder3.mIdTypeEditText = (EditText) convertView.findViewById(R.id.id_type);
				holder3.mIdNumberEditText = (EditText) convertView.findViewById(R.id.id_no);
				holder3.mTelEditText = (EditText) convertView.findViewById(R.id.tel);
				holder3.mSubmitButton = (Button) convertView.findViewById(R.id.submit_btn);
				holder3.mFreezeReasonEditText = (EditText) convertView.findViewById(R.id.freeze_reason);
				holder3.mVercodeEditText = (EditText) convertView.findViewById(R.id.vercode);
				holder3.mGetVercodeButton = (Button) convertView.findViewById(R.id.getVerCode);
				holder3.mGetVercodeButton.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(!CheckUtils.isValidPhoneNumber(holder3.mTelEditText.getText().toString())) {
							Toast.makeText(CardManagerActivity.this, "请输入正确的手机号码", 3000).show();
						} else {
							holder3.mGetVercodeButton.setClickable(false);
							holder3.mGetVercodeButton.setTextColor(getResources().getColor(R.color.gray));
							second = 60;
							Message msg = new Message();
							msg.what = 1;
							msg.obj = holder3.mGetVercodeButton;
							mHandler.sendMessage(msg);
							SmsUtils.requestVercode(CardManagerActivity.this, holder3.mTelEditText.getText().toString(), MiniBayDataManager.VERIFYCODE_UNFREEZE);
						}
						
					}
				});
				convertView.findViewById(R.id.id_type_rl).setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						showWheelView(getResources().getStringArray(R.array.idtype), 0, holder3, holder3.mIdTypeEditText, 2);
						
					}
				});
				holder3.mIdTypeEditText.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						showWheelView(getResources().getStringArray(R.array.idtype), 0, holder3, holder3.mIdTypeEditText, 2);
						
					}
				});
				convertView.findViewById(R.id.freeze_reason_rl).setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						showWheelView(getResources().getStringArray(R.array.unfreeze_reason), 6, holder3, holder3.mFreezeReasonEditText, 5);
					}
				});
				holder3.mFreezeReasonEditText.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						showWheelView(getResources().getStringArray(R.array.unfreeze_reason), 6, holder3, holder3.mFreezeReasonEditText, 5);
					}
				});
				// Unfreezing needs an ID type and a reason (freezetype) but no duration before the
				// card status is checked as page 3.
				holder3.mSubmitButton.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if( holder3.idtype == 0) {
							Toast.makeText(getApplicationContext(), "请选择证件类型", 3000).show();
						} else if( holder3.freezetype == 0) {
							Toast.makeText(getApplicationContext(), "请选择解冻原因", 3000).show();
						} else if(checkHolder(holder3)){
							checkPrecard(holder3, 3);
						}
					}
				});
				break;

			}
			// The new page is inserted at child index 0 of the container and returned as the key
			// that isViewFromObject compares against.
			container.addView(convertView,0);
			return convertView;
		}

		
	}
	
	/**
	 * Opens a bottom-anchored list picker that starts at the given selection; on OK it writes the
	 * chosen text into editText and stores the 1-based index in the Holder field picked by
	 * position (2 is idtype, 5 freezetype, 6 freezetime).
	 */
	public void showWheelView(String[] items, int selection, final Holder holder, final EditText editText, final int position) {
		final AlertDialog dialog = new AlertDialog.Builder(CardManagerActivity.this).create();
		// The dialog is shown before its window content is set, so the custom wheel layout
		// replaces what AlertDialog installs during show.
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_wheelview);
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		TextView ok = (TextView) window.findViewById(R.id.dialog_ok);
		TextView cancel = (TextView) window.findViewById(R.id.dialog_cancel);
		final WheelView wheelView = (WheelView) window.findViewById(R.id.wheel_view);
		wheelView.setItems(Arrays.asList(items));
		wheelView.setSeletion(selection);
		ok.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				editText.setText(wheelView.getSeletedItem());
				// Any other position value still updates the text but leaves the Holder unchanged.
				switch (position) {
				case 2:
					holder.idtype = wheelView.getSeletedIndex() + 1;
					break;
				case 5:
					holder.freezetype = wheelView.getSeletedIndex() + 1;
					break;
				case 6:
					holder.freezetime = wheelView.getSeletedIndex() + 1;
					break;

				default:
					break;
				}
				dialog.dismiss();
			}
		});
		cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancel closes the picker without touching the field or the Holder.
				dialog.cancel();
			}
		});
	}
	
	/**
	 * Sends the report-loss request from holder's fields as a JSON body and maps the reply code to
	 * a toast; it runs only after checkPrecard accepted the card and left the loading dialog up.
	 */
	private void reportLoss() {
		JSONObject params = new JSONObject();
		try {
			params.put(MiniBayDataManager.ACCESSTOKEN, MiniBayDataManager.access_token);
			params.put("cardid", holder.mCardNumEditText.getText().toString());
			params.put("name", holder.mNameEditText.getText().toString());
			// idtype goes in as a number here, while relieveLoss and relieveFreeze send it as a
			// string.
			params.put("idtype", holder.idtype);
			params.put("idno", holder.mIdNumberEditText.getText().toString());
			params.put("cellphone", holder.mTelEditText.getText().toString());
			params.put("verifyflag", "1");
			params.put("verifycode", holder.mVercodeEditText.getText().toString());

			// log without the access token and verification code
			JSONObject logged = new JSONObject(params.toString());
			logged.remove(MiniBayDataManager.ACCESSTOKEN);
			logged.remove("verifycode");
			Log.i("ReportFreezeFragment", "params:" + logged.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		AsyncHttpClient mClient = new AsyncHttpClient();
		HttpEntity entity = null;
		try {
			// Java always supports UTF-8, so the entity is built in practice; it carries the JSON
			// text under the text/html content type passed to post.
			entity = new StringEntity(params.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		mClient.post(this, MiniBayDataManager.API_MEMBER_REPORT, entity,
				"text/html", new AsyncHttpResponseHandler() {
					// Every reply hides the loading dialog first; code 0 shows the success toast,
					// three codes get fixed verification-code messages, and any other code shows
					// the server's ret_msg.
					public void onSuccess(String content) {
						Log.i(TAG, "freeze response:" + content);
						DialogUtils.hideLoadingDialog();
						try {
							JSONObject root = new JSONObject(content);
							int ret = root.getInt("ret");
							if (ret == 0) {
								Toast.makeText(CardManagerActivity.this, "挂失成功", 3000).show();
							} else if (ret == 14032) {
								Toast.makeText(CardManagerActivity.this, "验证码无效", 3000).show();
							} else if (ret == 10233) {
								Toast.makeText(CardManagerActivity.this, "手机验证码无效", 3000).show();
							} else if (ret == 10235) {
								Toast.makeText(CardManagerActivity.this, "手机验证码错误或验证码已经过期", 3000).show();
							} else {
								// A reply without ret_msg throws JSONException here and is only
								// printed, so no toast appears.
								Toast.makeText(CardManagerActivity.this, root.getString("ret_msg"), 3000).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					   
						super.onSuccess(content);
					}

					// A transport failure also hides the loading dialog and shows a generic
					// request-failed toast.
					public void onFailure(Throwable error) {
						DialogUtils.hideLoadingDialog();
						Toast.makeText(CardManagerActivity.this, "访问失败", 3000).show();
					}
					
		});
	}
	
	/**
	 * Same flow as reportLoss, using holder2 and the freeze endpoint, with the two extra freeze
	 * choices added.
	 */
	private void freeze() {
		JSONObject params = new JSONObject();
		try {
			params.put(MiniBayDataManager.ACCESSTOKEN, MiniBayDataManager.access_token);
			params.put("cardid", holder2.mCardNumEditText.getText().toString());
			params.put("name", holder2.mNameEditText.getText().toString());
			params.put("idtype", holder2.idtype);
			params.put("idno", holder2.mIdNumberEditText.getText().toString());
			params.put("cellphone", holder2.mTelEditText.getText().toString());
			// Reason and duration are sent as the stored 1-based wheel positions, for example 1
			// for the first list entry.
			params.put("freezereason", holder2.freezetype);
			params.put("freezeduration", holder2.freezetime);
			params.put("verifyflag", "1");
			params.put("verifycode", holder2.mVercodeEditText.getText().toString());

			// log without the access token and verification code
			JSONObject logged = new JSONObject(params.toString());
			logged.remove(MiniBayDataManager.ACCESSTOKEN);
			logged.remove("verifycode");
			Log.i(TAG, "params:" + logged.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		AsyncHttpClient mClient = new AsyncHttpClient();
		HttpEntity entity = null;
		try {
			entity = new StringEntity(params.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		mClient.post(this, MiniBayDataManager.API_MEMBER_FREEZE, entity,
				"text/html", new AsyncHttpResponseHandler() {
					public void onSuccess(String content) {
						Log.i(TAG, "freeze response:" + content);
						DialogUtils.hideLoadingDialog();
						try {
							JSONObject root = new JSONObject(content);
							int ret = root.getInt("ret");
							if (ret == 0) {
								Toast.makeText(CardManagerActivity.this, "冻结成功", 3000).show();
							} else if (ret == 14032) {
								Toast.makeText(CardManagerActivity.this, "验证码无效", 3000).show();
							} else if (ret == 10233) {
								Toast.makeText(CardManagerActivity.this, "手机验证码无效", 3000).show();
							} else if (ret == 10235) {
								Toast.makeText(CardManagerActivity.this, "手机验证码错误或验证码已经过期", 3000).show();
							} else {
								Toast.makeText(CardManagerActivity.this, root.getString("ret_msg"), 3000).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					   
						super.onSuccess(content);
					}

					public void onFailure(Throwable error) {
						DialogUtils.hideLoadingDialog();
						Toast.makeText(CardManagerActivity.this, "访问失败", 3000).show();
					}
					
		});
	}
	
	/**
	 * Unlike the other requests, this one goes as RequestParams through JSONApiHelper with no
	 * cache, so every value is passed as a string and only a response callback is supplied.
	 */
	private void relieveLoss() {
		RequestParams params = new RequestParams();
		params.put(MiniBayDataManager.ACCESSTOKEN, MiniBayDataManager.access_token);
		params.put("cardid", holder1.mCardNumEditText.getText().toString());
		params.put("name", holder1.mNameEditText.getText().toString());
		// Appending an empty string turns the int code into its decimal text, so 2 is sent as "2".
		params.put("idtype", holder1.idtype+"");
		params.put("idno", holder1.mIdNumberEditText.getText().toString());
		params.put("cellphone", holder1.mTelEditText.getText().toString());
		// Sends holder1's freezetype as the reason; the unreport-loss page has no chooser that
		// sets it, so it keeps whatever value holder1 holds.
		params.put("unfreezereason", holder1.freezetype + "");
		params.put("verifyflag", "1");
		params.put("verifycode", holder1.mVercodeEditText.getText().toString());
		JSONApiHelper.callJSONAPI(this, CallbackType.NoCache,
				MiniBayDataManager.API_MEMBER_CANCEL_REPORT, params,
				new StringResponseListener() {

					// This callback is the one place the loading dialog is hidden after an
					// unreport-loss request; code 0 is success and two verification codes get
					// fixed messages.
					public void onResponse(String response) {
						Log.i(TAG, "cancel report response:" + response);
						DialogUtils.hideLoadingDialog();
						try {
							JSONObject root = new JSONObject(response);
							int ret = root.getInt("ret");
							if (ret == 0) { // 解挂成功
								Toast.makeText(CardManagerActivity.this, "解挂成功", 3000).show();
							} else if (ret == 10233) {
								Toast.makeText(CardManagerActivity.this, "手机验证码无效", 3000).show();
							} else if (ret == 10235) {
								Toast.makeText(CardManagerActivity.this, "手机验证码错误或验证码已经过期", 3000).show();
							} else {
								Toast.makeText(CardManagerActivity.this, root.getString("ret_msg"), 3000).show();
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				});
	}
	
	/**
	 * Unfreeze request built from holder3 and posted as a JSON body; unlike reportLoss and freeze
	 * it logs no parameters, and its reply handling has no case for 14032.
	 */
	private void relieveFreeze() {
		JSONObject params = new JSONObject();
		try {
			params.put(MiniBayDataManager.ACCESSTOKEN, MiniBayDataManager.access_token);
			params.put("cardid", holder3.mCardNumEditText.getText().toString());
			params.put("name", holder3.mNameEditText.getText().toString());
			// Both ID type and reason are turned into strings before being put into the JSON
			// object.
			params.put("idtype", holder3.idtype + "");
			params.put("idno", holder3.mIdNumberEditText.getText().toString());
			params.put("cellphone", holder3.mTelEditText.getText().toString());
			params.put("unfreezereason", holder3.freezetype + "");
			params.put("verifyflag", "1");
			params.put("verifycode", holder3.mVercodeEditText.getText().toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		AsyncHttpClient mClient = new AsyncHttpClient();
		HttpEntity entity = null;
		try {
			entity = new StringEntity(params.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		mClient.post(this, MiniBayDataManager.API_MEMBER_UNFREEZE, entity,
				"text/html", new AsyncHttpResponseHandler() {
					public void onSuccess(String content) {
						Log.i(TAG, "unfreeze response:" + content);
						DialogUtils.hideLoadingDialog();
						try {
							JSONObject root = new JSONObject(content);
							int ret = root.getInt("ret");
							if (ret == 0) {
								Toast.makeText(CardManagerActivity.this, "解冻成功", 3000).show();
							} else if (ret == 10233) {
								Toast.makeText(CardManagerActivity.this, "手机验证码无效", 3000).show();
							} else if (ret == 10235) {
								Toast.makeText(CardManagerActivity.this, "手机验证码错误或验证码已经过期", 3000).show();
							} else {
								Toast.makeText(CardManagerActivity.this, root.getString("ret_msg"), 3000).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					   
						super.onSuccess(content);
					}

					public void onFailure(Throwable error) {
						DialogUtils.hideLoadingDialog();
						Toast.makeText(CardManagerActivity.this, "访问失败", 3000).show();
					}
					
		});
	}
	
	/**
	 * Shows the loading dialog, fetches the status of the entered card, and runs the request for
	 * the page given by pager only when that page's status rule passes; the holder parameter
	 * supplies just the card number.
	 */
	private void checkPrecard(final Holder holder, final int pager) {
		RequestParams params = new RequestParams();
		params.put(MiniBayDataManager.ACCESSTOKEN, MiniBayDataManager.access_token);
		params.put("cardid", holder.mCardNumEditText.getText().toString());
		// The loading dialog opened here is closed either by a rejection branch below or by the
		// follow-up request's callback.
		DialogUtils.showLoadingDailog(this, getResources().getString(R.string.tip_loading));
		JSONApiHelper.callJSONAPI(this, CallbackType.NoCache,
				MiniBayDataManager.API_CHECK_PRECARD_CARD,
				params, new StringResponseListener() {
						public void onResponse(String response) {
							Logger.d(TAG, "check precard response:" + response);
							try {
								JSONObject root = new JSONObject(response);
								int ret = root.getInt("ret");
								if (ret == 0) {
									int status = root.getInt("status");

									// Pages 0 and 2 leave the decision to CardUtils.checkPrecard
									// and continue only when it returns 1; pages 1 and 3 compare
									// the status with a single fixed value themselves.
									switch (pager) {
									case 0:
										if(CardUtils.checkPrecard(getApplicationContext(), status, 1) == 1){
											reportLoss();
										} else {
											DialogUtils.hideLoadingDialog();
										}
										break;
									case 1:
										// Only status 6 lets the unreport request go ahead; any
										// other status shows the not-reported-lost toast.
										if(status == 6){
											relieveLoss();
										} else {
											Toast.makeText(CardManagerActivity.this, "此卡非挂失状态，不能解挂", 3000).show();
											DialogUtils.hideLoadingDialog();
										}
										break;
									case 2:
										if(CardUtils.checkPrecard(getApplicationContext(), status, 1) == 1){
											freeze();
										} else {
											DialogUtils.hideLoadingDialog();
										}
										break;
									case 3:
										// Only status 2 lets the unfreeze request go ahead; any
										// other status shows the not-frozen toast.
										if(status == 2){
											relieveFreeze();
										} else {
											Toast.makeText(CardManagerActivity.this, "此卡非冻结状态，不能解冻", 3000).show();
											DialogUtils.hideLoadingDialog();
										}
										break;

									default:
										break;
									}
								} else if (ret == 11200){
									DialogUtils.hideLoadingDialog();
									Toast.makeText(getApplicationContext(), "预付卡不存在", 3000).show();
								} else {
									DialogUtils.hideLoadingDialog();
									Toast.makeText(getApplicationContext(), root.getString("ret_msg"), 3000).show();
								}
							} catch (JSONException e) {
								// A reply that cannot be parsed still closes the loading dialog,
								// so the screen does not stay blocked.
								e.printStackTrace();
								DialogUtils.hideLoadingDialog();
							}
						}
					});
	}
	
	/**
	 * Tests card number, name, ID number, phone and verification code in that order, toasting on
	 * the first empty one and returning false; only emptiness is checked, and the phone format is
	 * checked only when a code is requested.
	 */
	public boolean checkHolder(Holder holder) {
		if(TextUtils.isEmpty(holder.mCardNumEditText.getText().toString())) {
			Toast.makeText(getApplicationContext(), "请输入预付卡号", 3000).show();
			return false;
		}
		if(TextUtils.isEmpty(holder.mNameEditText.getText().toString())) {
			Toast.makeText(getApplicationContext(), "请输入会员姓名", 3000).show();
			return false;
		}
		if(TextUtils.isEmpty(holder.mIdNumberEditText.getText().toString())) {
			Toast.makeText(getApplicationContext(), "请输入证件号码", 3000).show();
			return false;
		}
		if(TextUtils.isEmpty(holder.mTelEditText.getText().toString())) {
			Toast.makeText(getApplicationContext(), "请输入手机号码", 3000).show();
			return false;
		}
		if(TextUtils.isEmpty(holder.mVercodeEditText.getText().toString())) {
			Toast.makeText(getApplicationContext(), "请输入验证码", 3000).show();
			return false;
		}
		
		return true;
		
	}

	/**
	 * Holds a title and a description string given to the constructor.
	 */
	class Item {
		public String title;
		public String des;

		public Item(String title, String des) {
			this.title = title;
			this.des = des;
		}
	}
}
