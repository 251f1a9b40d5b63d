/*
 * Handles the second registration step. As soon as the view is created, it asks the server to send
 * a verification code for RegisterActivity.tel, runs a 60-second countdown before the code can be
 * requested again, and submits the typed code to API_CHECK_VERIFY_CODE. While the fragment is
 * resumed, an AbsSmsReceiver fills the code field from incoming SMS. onPause unregisters it and
 * cancels queued ticks; onResume registers a new one and resumes the countdown from the saved
 * second. On a successful check, the code goes into RegisterActivity.code and the activity
 * switches to fragment 3.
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
import com.melsadex.join.minibay.MiniBayDataManager;
import com.melsadex.join.minibay.R;
import com.melsadex.join.minibay.RegisterActivity;
import com.melsadex.join.minibay.utils.DialogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterStep2Fragment extends Fragment implements View.OnClickListener{
	
	public static final String TAG = RegisterStep2Fragment.class.getSimpleName();
	
	RegisterActivity mRegisterActivity;
	EditText mVercodeEditText;
	Button mSubmitBtn;
	TextView mRequestAgainTextView;
	
	String requestCode;
	
	/**
	 * Seconds left before the resend link is enabled again. The value is kept across pause, so the
	 * countdown continues on resume.
	 */
	int second = 60;
	
	AbsSmsReceiver mReceiver;
	
    /**
     * Each tick decrements first and then shows the new value, so from 60 the first label reads
     * (59) and the sixtieth reads (0). The next tick sees 0, enables the link in black and stops
     * rescheduling.
     */
    Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			//60秒倒计时，结束后可重新获取验证码
			if(second==0){
				mRequestAgainTextView.setClickable(true);
				mRequestAgainTextView.setText(getResources().getString(R.string.get_vercode_again));
				mRequestAgainTextView.setTextColor(getResources().getColor(R.color.black));
	        	// Drops any tick still queued, so no stray chain keeps rewriting the label.
	        	mHandler.removeMessages(0);
			}else{
				mRequestAgainTextView.setText(getResources().getString(R.string.get_vercode_again)+"("+(--second)+")");
				mHandler.sendEmptyMessageDelayed(0, 1000);
			}
		};
	};
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mRegisterActivity = (RegisterActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_register_step2, container, false);
		initViews(view);
		initListener();
		requestVercode();
		return view;
	}
	
	public void onResume() {
		super.onResume();
		registerSmsReceiver();
		// Starts or resumes the countdown; if second is already 0, this tick just re-enables the
		// link.
		mHandler.sendEmptyMessage(0);
	};

	@Override
	public void onPause() {
		super.onPause();
		// mReceiver is replaced on each onResume, so each pause unregisters the receiver that the
		// matching resume registered.
		if(mReceiver!=null)
			getActivity().unregisterReceiver(mReceiver);
		mHandler.removeMessages(0);
	}
	
	private void initViews(View view) {
		mVercodeEditText = (EditText) view.findViewById(R.id.code_et);
		mSubmitBtn = (Button) view.findViewById(R.id.submit_btn);
		mRequestAgainTextView = (TextView) view.findViewById(R.id.get_again);
	}

	private void initListener() {
		mSubmitBtn.setOnClickListener(this);
		mRequestAgainTextView.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.submit_btn:
			// An empty field is rejected locally without a request.
			if(mVercodeEditText.getText().toString().equals("")){
				Toast.makeText(mRegisterActivity, "请输入验证码", 3000).show();
			}else{
				checkVerifyCode();
			}
			break;
		case R.id.get_again:
			// Reachable only after the countdown has finished, since requestVercode makes the link
			// unclickable and only the zero tick makes it clickable again. Resetting second to 60
			// then starts a single new chain.
			mRequestAgainTextView.setTextColor(getResources().getColor(R.color.gray));
			second = 60;
			mHandler.sendEmptyMessage(0);
			requestVercode();
			break;
		}
	}
	
	/**
	 * 检查验证码，正确则进入下一步
	 */
	private void checkVerifyCode() {
		RequestParams params = new RequestParams();
		params.put(MiniBayDataManager.VERIFYCODE, mVercodeEditText.getText().toString());
		params.put(MiniBayDataManager.VERIFYTYPE,MiniBayDataManager.VERIFYCODE_REGISTER+"");
		params.put(MiniBayDataManager.CELLPHONE, RegisterActivity.tel);
		// The dialog is hidden first in the callback, so it closes whatever the reply contains.
		DialogUtils.showLoadingDailog(getActivity(), getResources().getString(R.string.tip_loading));
		JSONApiHelper.callJSONAPI(mRegisterActivity, JSONApiHelper.CallbackType.NoCache,MiniBayDataManager.API_CHECK_VERIFY_CODE,
				params, new JSONApiHelper.StringResponseListener() {
					@Override
					public void onResponse(String content) {
						Log.i(TAG,"check vercode response:"+content);
						DialogUtils.hideLoadingDialog();
						if(getActivity()==null){ // 已离开此页
							return;
						}
						JSONObject json;
						try {
							json = new JSONObject(content);
							if(json.getInt("ret")==0){
								// The stored value is the field's text at callback time, so an
								// edit made while the request was pending is what gets saved.
								RegisterActivity.code = mVercodeEditText.getText().toString();
								mRegisterActivity.switchFragment(3);
							}else{
								Toast.makeText(getActivity(), "验证码错误", 3000).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
	
	/**
	 * 请求验证码
	 */
	private void requestVercode() {
		RequestParams params = new RequestParams();
		params.put(MiniBayDataManager.VERIFYTYPE, MiniBayDataManager.VERIFYCODE_REGISTER+"");
		params.put(MiniBayDataManager.CELLPHONE, RegisterActivity.tel);
		// ret 0 and ret 10212 each get their own toast; other values and unparseable replies show
		// nothing.
		JSONApiHelper.callJSONAPI(getActivity(), JSONApiHelper.CallbackType.NoCache,MiniBayDataManager.API_REQUEST_VERIFY_CODE,
				params, new JSONApiHelper.StringResponseListener() {
					@Override
					public void onResponse(String content) {
						JSONObject json;
						try {
							json = new JSONObject(content);
							int ret = json.getInt("ret");
							if(ret==0){
								Toast.makeText(mRegisterActivity, "验证码发送成功", 3000).show();
							}else if(ret==10212){
								Toast.makeText(mRegisterActivity, "获取验证码太频繁，请稍后再获取", 3000).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
		// Runs right after the request is queued, not in the callback, so the link is disabled
		// whatever the reply turns out to be.
		mRequestAgainTextView.setClickable(false);
	}
	
	public void registerSmsReceiver(){
		//监听到短信后回调接口
		mReceiver = new AbsSmsReceiver() {
			@Override
			public void onSmsReceiveCallback(String vercode) {
				mVercodeEditText.setText(vercode);
			}
		};
		IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
		filter.setPriority(999);
		getActivity().registerReceiver(mReceiver, filter);
	}
}
