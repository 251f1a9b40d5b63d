/*
 * Second step of the forgot-password flow, where the user enters the SMS verification code sent to
 * ForgetPwdActivity.tel. onResume registers an SMS receiver that fills in the code field and
 * starts a once-per-second countdown on mHandler; onPause unregisters the receiver and stops the
 * countdown. Submitting checks the code with the server. On success the code is stored in
 * ForgetPwdActivity.code and the activity is asked to switch to fragment 3, which sends that code
 * with the new password. When the countdown ends the resend link becomes clickable, and tapping it
 * restarts the countdown and requests a new code.
 */
package com.melsadex.join.minibay.fragment;

import android.app.Activity;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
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
import com.melsadex.join.minibay.ForgetPwdActivity;
import com.melsadex.join.minibay.MiniBayDataManager;
import com.melsadex.join.minibay.R;
import com.melsadex.join.minibay.utils.DialogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册/找回密码2 输入验证码
 */
public class ForgetPwdStep2Fragment extends Fragment implements View.OnClickListener {
	public static final String TAG = ForgetPwdStep2Fragment.class.getSimpleName();

	/**
	 * Set in onAttach; the cast throws ClassCastException if the fragment is attached to any other
	 * activity.
	 */
	ForgetPwdActivity mForgetPwdActivity;

	/**
	 * A new receiver is created on every onResume and unregistered in onPause, so each resume has
	 * its own registration.
	 */
	AbsSmsReceiver mReceiver;

	Button mSubmitBtn;
	// 验证码输入框
	EditText mVercodeEditText;
	// 重新请求验证码
	TextView mRequestAgainTextView;
	String requestCode;
	// 倒计时秒数
	int second = 60;
	/**
	 * Counts down one step per message. From 60 it shows (59), (58) … (0), one second apart; the
	 * next message finds second at 0, makes the link clickable and black, and stops, so a full run
	 * takes about 61 seconds. Every message uses what 0, so removeMessages(0) cancels it.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (second == 0) { // 重新获取验证码
				mRequestAgainTextView.setClickable(true);
				mRequestAgainTextView.setText(getResources().getString(R.string.get_vercode_again));
				mRequestAgainTextView.setTextColor(getResources().getColor(R.color.black));
				mHandler.removeMessages(0);
			} else {
				mRequestAgainTextView.setText(getResources().getString(R.string.get_vercode_again) + "(" + (--second)
						+ ")");
				mHandler.sendEmptyMessageDelayed(0, 1000);
			}
		};
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mForgetPwdActivity = (ForgetPwdActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.frag_register_step2, container, false);
		initViews(v);
		initListener();
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		registerSmsReceiver();
		// Continues from the current value of second, so coming back to the page resumes the
		// countdown instead of resetting it.
		mHandler.sendEmptyMessage(0);
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mReceiver != null) {
			getActivity().unregisterReceiver(mReceiver);
		}
		mHandler.removeMessages(0);
	}

	private void initViews(View v) {
		mVercodeEditText = (EditText) v.findViewById(R.id.code_et);
		mSubmitBtn = (Button) v.findViewById(R.id.submit_btn);
		mRequestAgainTextView = (TextView) v.findViewById(R.id.get_again);
		mVercodeEditText.requestFocus();
	}

	private void initListener() {
		mSubmitBtn.setOnClickListener(this);
		mRequestAgainTextView.setOnClickListener(this);
		// 设置监听会使其可点击，倒计时结束前不可点击
		mRequestAgainTextView.setClickable(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit_btn:
			// Only an empty field is rejected here; the server decides whether the code is right.
			if (mVercodeEditText.getText().toString().equals("")) {
				Toast.makeText(mForgetPwdActivity, "请输入验证码", 3000).show();
			} else {

				checkVerifyCode();
			}
			break;
		case R.id.get_again:
			mRequestAgainTextView.setTextColor(getResources().getColor(R.color.gray));
			// Reset before sending the message so the handler counts down from 60 again; gray
			// marks the link as waiting.
			second = 60;
			mHandler.sendEmptyMessage(0);
			requestVercode();
			break;
		}
	}

	/**
	 * 校验验证码
	 */
	private void checkVerifyCode() {

		RequestParams params = new RequestParams();
		params.put(MiniBayDataManager.VERIFYCODE, mVercodeEditText.getText().toString());
		params.put(MiniBayDataManager.VERIFYTYPE, MiniBayDataManager.VERIFYCODE_RET_PWD + "");
		params.put(MiniBayDataManager.CELLPHONE, ForgetPwdActivity.tel);
		DialogUtils.showLoadingDailog(getActivity(), getResources().getString(R.string.tip_loading));
		JSONApiHelper.callJSONAPI(mForgetPwdActivity, JSONApiHelper.CallbackType.NoCache,
				MiniBayDataManager.API_CHECK_VERIFY_CODE, params,
				new JSONApiHelper.StringResponseListener() {

					@Override
					public void onResponse(String content) {
						Log.i(TAG, "check vercode response:" + content);
						DialogUtils.hideLoadingDialog();
						// The reply can arrive after the fragment is detached, when getActivity()
						// is null; returning here keeps the callback from using the views and the
						// activity.
						if (getActivity() == null) { // 已离开此页
							return;
						}
						try {
							JSONObject root = new JSONObject(content);
							int ret = root.getInt("ret");
							// ret 0 means the code was accepted; it is kept in a static field of
							// the activity so step 3 can send it with the new password.
							if (ret == 0) {
								ForgetPwdActivity.code = mVercodeEditText.getText().toString();
								mForgetPwdActivity.switchFragment(3);
							} else {
								Toast.makeText(getActivity(), "验证码错误", 3000).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});
	}

	/**
	 * 重新请求验证码
	 */
	private void requestVercode() {
		RequestParams params = new RequestParams();
		params.put(MiniBayDataManager.VERIFYTYPE, MiniBayDataManager.VERIFYCODE_RET_PWD + "");
		params.put(MiniBayDataManager.CELLPHONE, ForgetPwdActivity.tel);
		JSONApiHelper.callJSONAPI(getActivity(), JSONApiHelper.CallbackType.NoCache,
				MiniBayDataManager.API_REQUEST_VERIFY_CODE, params,
				new JSONApiHelper.StringResponseListener() {

					@Override
					public void onResponse(String content) {
						try {
							JSONObject root = new JSONObject(content);
							int ret = root.getInt("ret");
							if (ret == 0) {
								Toast.makeText(mForgetPwdActivity, "验证码发送成功", 3000).show();
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});

		// Set right after the request is issued rather than in the callback, so the link stays
		// disabled until the countdown ends whatever the server replies.
		mRequestAgainTextView.setClickable(false);
	}

	/**
	 * 短信监听
	 */
	public void registerSmsReceiver() {

		mReceiver = new AbsSmsReceiver() {
			@Override
			public void onSmsReceiveCallback(String vercode) {
				mVercodeEditText.setText(vercode);
				// Puts the cursor after the filled-in code.
				mVercodeEditText.setSelection(vercode.length());
			}
		};

		IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
		// A high priority places this receiver early in the delivery order of the ordered SMS
		// broadcast.
		filter.setPriority(999);
		getActivity().registerReceiver(mReceiver, filter);
	}

}
