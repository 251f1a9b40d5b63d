/*
 * Runs the step that confirms the current number. When the view is created it asks the server to
 * text a verification code to MiniBayDataManager.cellphone and starts a 60-second countdown that
 * controls when the code can be requested again. While the fragment is resumed, an SMS broadcast
 * receiver writes any code it extracts into the input box. Pressing next sends the typed code to
 * the check API. On ret 0 the code is saved in ModifyControlActivity.ModifyCellphone.oldverifycode
 * and the host's switchFragment is called. Message 0 on mHandler drives the countdown and is
 * shared by the lifecycle callbacks and the re-request click.
 */
package com.melsadex.join.minibay.fragment.personinfo;

import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.http.RequestParams;

import com.melsadex.join.minibay.AbsSmsReceiver;
import com.melsadex.join.minibay.BaseFragment;
import com.melsadex.join.minibay.MiniBayDataManager;
import com.melsadex.join.minibay.R;
import com.melsadex.join.minibay.personinfo.ModifyControlActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class BindTelStep2Fragment extends BaseFragment{
	ModifyControlActivity mModifyControlActivity;
	EditText mVercodeEditText;
	TextView mRequestAgainTextView;
	Button mNextStepButton;
	AbsSmsReceiver mReceiver;
	/**
	 * Seconds left before the re-request link works again. Each tick lowers it and a re-request
	 * click resets it to 60.
	 */
	int second = 60;
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The host must be a ModifyControlActivity or this cast throws. The reference is later
		// used to advance the flow.
		mModifyControlActivity = (ModifyControlActivity) getActivity();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.i("BindTelStep2Fragment", "onCreateView");
		View v = inflater.inflate(R.layout.frag_modify_tel_step2, container, false);
		initViews(v);
		requestVercode();
		// Posts the first tick at once, so the label shows 59 as soon as the screen appears.
		mHandler.sendEmptyMessage(0);
		return v;
	}
	@Override
	public void onResume() {
		super.onResume();
		registerSmsReceiver();
		// onCreateView has already posted a tick on first display. Checking for a pending one
		// keeps two tick chains from running, which would count down twice per second. After
		// onPause has removed the ticks, this restarts the countdown from the value it had.
		if (!mHandler.hasMessages(0)) {
			mHandler.sendEmptyMessage(0);
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		if (mReceiver != null) {
			getActivity().unregisterReceiver(mReceiver);
		}
		// Stops the ticks while the fragment is hidden. second keeps its value, so onResume
		// continues from there.
		mHandler.removeMessages(0);
	}
	// Counts down once per second until the code may be requested again
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Trace from 60: the first tick shows 59 and each later tick, one second apart, lowers
			// it by one. 0 shows after 59 s, and the next tick at 60 s re-enables the link and
			// schedules nothing more.
			if (second == 0) {
				mRequestAgainTextView.setClickable(true);
				mRequestAgainTextView.setText(getResources().getString(R.string.get_vercode_again));
				mRequestAgainTextView.setTextColor(getResources().getColor(R.color.black));
				mHandler.removeMessages(0);
				return;
			} else {
				mRequestAgainTextView.setText(getResources().getString(R.string.get_vercode_again) + "(" + (--second) + ")");
			}
			mHandler.sendEmptyMessageDelayed(0, 1 * 1000);
		}
	};
	public void registerSmsReceiver() {
		mReceiver = new AbsSmsReceiver() {
			@Override
			public void onSmsReceiveCallback(String vercode) {
				mVercodeEditText.setText(vercode);
			}
		};
		IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");  
		// SMS_RECEIVED is an ordered broadcast, and a high priority lets this receiver see the
		// message before lower-priority receivers.
		filter.setPriority(999);  
		getActivity().registerReceiver(mReceiver, filter);
	}
	private void initViews(View v) {
		mVercodeEditText = (EditText) v.findViewById(R.id.vercode);
		mRequestAgainTextView = (TextView) v.findViewById(R.id.get_again);
		mNextStepButton = (Button) v.findViewById(R.id.next_step);
		mRequestAgainTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mRequestAgainTextView.setTextColor(getResources().getColor(R.color.gray));
				// A click only arrives once the link is clickable again, after the countdown has
				// ended, so restarting at 60 begins a single fresh tick chain.
				second = 60;
				mHandler.sendEmptyMessage(0);
				requestVercode();
			}
		});
		mNextStepButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkVerifyCode();
			}
		});
	}
	
	private void requestVercode() {
		RequestParams params = new RequestParams();
		params.put(MiniBayDataManager.VERIFYTYPE, MiniBayDataManager.VERIFYCODE_MODIFY_TEL + "");
		params.put(MiniBayDataManager.CELLPHONE, MiniBayDataManager.cellphone);
		JSONApiHelper.callJSONAPI(getActivity(), JSONApiHelper.CallbackType.NoCache, MiniBayDataManager.API_REQUEST_VERIFY_CODE, params, new JSONApiHelper.StringResponseListener() {
			@Override
			public void onResponse(String content) {
				if (getActivity() == null) {
					return;//the screen was left before the reply came
				}
				try {
					JSONObject jsonObject = new JSONObject(content);
					int ret = jsonObject.getInt("ret");
					// Only ret 0 produces a toast. Other codes and replies that fail to parse give
					// the user no feedback beyond the logged stack trace.
					if (ret == 0) {
						Toast.makeText(getActivity(), "验证码发送成功", 3000).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		// This runs after setOnClickListener, which marks the view clickable, so the link stays
		// disabled until the countdown reaches 0.
		mRequestAgainTextView.setClickable(false);
	}
	private void checkVerifyCode() {
		RequestParams params = new RequestParams();
		params.put(MiniBayDataManager.VERIFYCODE, mVercodeEditText.getText().toString());
		params.put(MiniBayDataManager.VERIFYTYPE, MiniBayDataManager.VERIFYCODE_MODIFY_TEL + "");
		params.put(MiniBayDataManager.CELLPHONE, MiniBayDataManager.cellphone);
		JSONApiHelper.callJSONAPI(getActivity(), JSONApiHelper.CallbackType.NoCache, MiniBayDataManager.API_CHECK_VERIFY_CODE, params,
				new JSONApiHelper.StringResponseListener() {
					@Override
					public void onResponse(String content) {
						Log.i("BindTelStep2Fragment", "check vercode response:" + content);
						if (getActivity() == null) {
							return;//the screen was left before the reply came
						}
						try {
							JSONObject jsonObject = new JSONObject(content);
							int ret = jsonObject.getInt("ret");
							if (ret == 0) {
								// Kept for BindTelStep4Fragment.modifyTel, which sends it as
								// oldverifycode together with the new number and its code.
								ModifyControlActivity.ModifyCellphone.oldverifycode = mVercodeEditText.getText().toString();
								mModifyControlActivity.switchFragment();
							} else {
								Toast.makeText(getActivity(), "验证码错误", 3000).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
}
