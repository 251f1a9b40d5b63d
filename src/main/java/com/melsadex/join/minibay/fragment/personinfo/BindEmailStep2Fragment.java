/*
 * Second step of binding an email: sends a code to MiniBayDataManager.email and verifies what the
 * user types. Building the view both requests a code and starts a Handler countdown on the
 * "request again" label. The label only becomes clickable again when the count reaches zero, and a
 * click restarts the countdown and sends a new request. A correct code, checked at
 * API_CHECK_VERIFY_CODE with the same verify type used to request it, stops the countdown and
 * finishes the host activity.
 */
package com.melsadex.join.minibay.fragment.personinfo;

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

import com.melsadex.join.minibay.BaseFragment;
import com.melsadex.join.minibay.MiniBayDataManager;
import com.melsadex.join.minibay.R;
import com.melsadex.join.minibay.personinfo.ModifyControlActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class BindEmailStep2Fragment extends BaseFragment {
	
	/**
	 * The user's typed code, sent unchanged.
	 */
	EditText mVercodeEditText;
	Button mSubmitButton;
	TextView mRequestAgainTextView;
	/**
	 * Assigned in onActivityCreated; none of the methods shown here read it.
	 */
	ModifyControlActivity mModifyControlActivity;
	/**
	 * The remaining seconds. Resetting it to 60 and posting message 0 restarts the countdown.
	 */
	int second = 60;
	
	// counts down the "request again" label once per second
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Trace: second starts at 60, so the first message shows 59 at once and schedules the
			// next. At about 59 s the label shows 0, and the message at about 60 s finds zero and
			// restores the label. The chain stops because nothing is scheduled after that.
			if(second == 0){
				mRequestAgainTextView.setClickable(true);
				// getResources() needs an attached fragment, which is why onDestroy removes
				// pending messages.
				mRequestAgainTextView.setText(getResources().getString(R.string.get_vercode_again));
				mRequestAgainTextView.setTextColor(getResources().getColor(R.color.black));
				mHandler.removeMessages(0);
			}else{
				// The pre-decrement means the number shown is the one left after this tick, never
				// 60.
				mRequestAgainTextView.setText(getResources().getString(R.string.get_vercode_again) + "(" + (--second) +")");
				mHandler.sendEmptyMessageDelayed(0, 1000);
			}
		};
	};
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mModifyControlActivity = (ModifyControlActivity) getActivity();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.frag_bind_email_step2, container, false);
		initViews(v);
		// requestVercode runs after initViews because setOnClickListener makes the label
		// clickable, and requestVercode then sets it back to unclickable.
		requestVercode();
		mHandler.sendEmptyMessage(0);
		return v;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pending ticks are dropped so the countdown does not reach views after destruction.
		mHandler.removeMessages(0);
	}

	private void initViews(View v) {
		mVercodeEditText = (EditText) v.findViewById(R.id.vercode);
		mSubmitButton = (Button) v.findViewById(R.id.submit);
		mRequestAgainTextView = (TextView) v.findViewById(R.id.get_again);
		mRequestAgainTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The gray color marks the label as waiting; it turns black again when second hits
				// 0.
				mRequestAgainTextView.setTextColor(getResources().getColor(R.color.gray));
				second = 60;
				// A click is only possible once the count has reached 0, so this starts a single
				// new chain rather than a second parallel one.
				mHandler.sendEmptyMessage(0);
				requestVercode();
			}
		});
		mSubmitButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				checkVerifyCode();
			}
		});
		mVercodeEditText.requestFocus();
	}
	
	private void requestVercode(){
		RequestParams params = new RequestParams();
		// The same REGISTER verify type is used here and in checkVerifyCode, so the check looks
		// for the code that was sent.
		params.put(MiniBayDataManager.VERIFYTYPE, "" + MiniBayDataManager.VERIFYCODE_REGISTER);
		params.put(MiniBayDataManager.EMAIL, MiniBayDataManager.email);
		JSONApiHelper.callJSONAPI(getActivity(), JSONApiHelper.CallbackType.NoCache, 
				MiniBayDataManager.API_REQUEST_VERIFY_CODE, params, new JSONApiHelper.StringResponseListener() {

				@Override
				public void onResponse(String content) {
					if(getActivity() == null){
						return;//the screen was left before the reply came
					}
					try {
						JSONObject root = new JSONObject(content);
						int ret = root.getInt("ret");
						// Only success is reported; any nonzero ret or bad JSON leaves the user
						// without a message while the countdown keeps running.
						if(ret == 0){
							Toast.makeText(getActivity(), "验证码发送成功", 3000).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		// The label is disabled at once, without waiting for the reply, so repeat requests are
		// blocked during the countdown.
		mRequestAgainTextView.setClickable(false);
	}
	
	private void checkVerifyCode(){
		RequestParams params = new RequestParams();
		params.put(MiniBayDataManager.VERIFYCODE, mVercodeEditText.getText().toString());
		params.put(MiniBayDataManager.VERIFYTYPE, "" + MiniBayDataManager.VERIFYCODE_REGISTER);
		params.put(MiniBayDataManager.EMAIL, MiniBayDataManager.email);
		JSONApiHelper.callJSONAPI(getActivity(), JSONApiHelper.CallbackType.NoCache, 
				MiniBayDataManager.API_CHECK_VERIFY_CODE, params, 
				new JSONApiHelper.StringResponseListener() {

			@Override
			public void onResponse(String content) {
				Log.i("BindEmailStep2Fragment", "check vercode response:" + content);
				if(getActivity() == null){
					return;//the screen was left before the reply came
				}
				try {
					JSONObject root = new JSONObject(content);
					int ret = root.getInt("ret");
					if(ret == 0){
						// The countdown is stopped before finishing, so no tick runs against a
						// closing screen.
						mHandler.removeMessages(0);
						// Success ends the whole host activity rather than switching fragments.
						getActivity().finish();
					}else{
						// Every nonzero ret is shown as a wrong code.
						Toast.makeText(getActivity(), "验证码错误", 3000).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
}
