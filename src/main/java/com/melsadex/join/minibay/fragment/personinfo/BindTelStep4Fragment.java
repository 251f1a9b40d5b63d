/*
 * Runs the final step of the number change. It sends a code to the new number from step 3, runs
 * the same 60-second re-request countdown and SMS auto-fill as step 2, and checks the typed code
 * against the new number. After that check passes, modifyTel posts a JSON body with the access
 * token, the old number and code, and the new number and code. The result comes back through
 * mHandler as message 1 or 2. On success the stored current number is replaced and the activity
 * finishes; on failure the user stays here.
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
import cn.melsadex.android.net.http.AsyncHttpClient;
import cn.melsadex.android.net.http.AsyncHttpResponseHandler;
import cn.melsadex.android.net.http.RequestParams;

import com.melsadex.join.minibay.AbsSmsReceiver;
import com.melsadex.join.minibay.BaseFragment;
import com.melsadex.join.minibay.MiniBayDataManager;
import com.melsadex.join.minibay.R;
import com.melsadex.join.minibay.personinfo.ModifyControlActivity;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class BindTelStep4Fragment extends BaseFragment{
	Button mDoneButton;
	EditText mVercodeEditText;
	TextView mRequestAgainTextView;
	ModifyControlActivity mModifyControlActivity;
	AbsSmsReceiver mReceiver;
	/**
	 * Countdown seconds, shared by the ticks and the re-request click.
	 */
	int second = 60;
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mModifyControlActivity = (ModifyControlActivity) getActivity();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.frag_modify_tel_step4, container, false);
		initViews(v);
		requestVercode();
		// The first tick runs immediately. onResume adds another only if none is pending, so a
		// single chain runs.
		mHandler.sendEmptyMessage(0);
		return v;
	}
	@Override
	public void onResume() {
		super.onResume();
		registerSmsReceiver();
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
		// Stops the ticks while paused, and second keeps its value for onResume.
		mHandler.removeMessages(0);
	}
	// 0: countdown tick, 1: modification succeeded, 2: modification failed
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// From 60, the display goes from 59 down to 0 over 59 seconds. The following tick
				// re-enables the link and ends the chain.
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
				break;
			case 1:
				// Clears the countdown so no tick reaches the views once the activity finishes.
				mHandler.removeMessages(0);
				Toast.makeText(mModifyControlActivity, "修改成功", 3000).show();
				// Makes the new number the stored current one, which step 2 and step 3 read as
				// MiniBayDataManager.cellphone.
				MiniBayDataManager.cellphone = ModifyControlActivity.ModifyCellphone.newcellphone;
				mModifyControlActivity.finish();
				break;
			case 2:
				mHandler.removeMessages(0);
				Toast.makeText(mModifyControlActivity, "修改失败", 3000).show();
				break;
			}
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
		// A high priority on the ordered SMS_RECEIVED broadcast lets this receiver run before
		// lower-priority ones.
		filter.setPriority(999);  
		getActivity().registerReceiver(mReceiver, filter);
	}
	private void initViews(View v) {
		mVercodeEditText = (EditText) v.findViewById(R.id.vercode);
		mDoneButton = (Button) v.findViewById(R.id.done);
		mRequestAgainTextView = (TextView) v.findViewById(R.id.get_again);
		mRequestAgainTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mRequestAgainTextView.setTextColor(getResources().getColor(R.color.gray));
				// Clicks only arrive after the countdown ended and the link became clickable, so
				// the reset starts a fresh chain.
				second = 60;
				mHandler.sendEmptyMessage(0);
				requestVercode();
			}
		});
		mDoneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkVerifyCode();
			}
		});
		mVercodeEditText.requestFocus();
	}
	private void checkVerifyCode() {
		RequestParams params = new RequestParams();
		params.put(MiniBayDataManager.VERIFYCODE, mVercodeEditText.getText().toString());
		params.put(MiniBayDataManager.VERIFYTYPE, MiniBayDataManager.VERIFYCODE_MODIFY_TEL + "");
		// The code is checked against the new number from step 3, not the stored current one.
		params.put(MiniBayDataManager.CELLPHONE, ModifyControlActivity.ModifyCellphone.newcellphone);
		JSONApiHelper.callJSONAPI(getActivity(), JSONApiHelper.CallbackType.NoCache, MiniBayDataManager.API_CHECK_VERIFY_CODE, params,
				new JSONApiHelper.StringResponseListener() {
					@Override
					public void onResponse(String content) {
						Log.i("BindTelStep4Fragment", "check vercode response:" + content);
						if (getActivity() == null) {
							return;//the screen was left before the reply came
						}
						try {
							JSONObject jsonObject = new JSONObject(content);
							int ret = jsonObject.getInt("ret");
							if (ret == 0) {
								ModifyControlActivity.ModifyCellphone.newverifycode = mVercodeEditText.getText().toString();
								// modifyTel is reached only after this check returns ret 0.
								BindTelStep4Fragment.this.modifyTel();
							} else {
								Toast.makeText(getActivity(), "验证码错误", 3000).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
	
	private void modifyTel() {
		// Unlike the form parameters used in the other requests, this call sends a JSON body. The
		// old number and old code come from ModifyCellphone, filled in by earlier steps.
		JSONObject params = new JSONObject();
		try {
			params.put(MiniBayDataManager.ACCESSTOKEN, MiniBayDataManager.access_token);
			params.put("oldcellphone", ModifyControlActivity.ModifyCellphone.oldcellphone);
			params.put("oldverifycode", ModifyControlActivity.ModifyCellphone.oldverifycode);
			params.put("newcellphone", ModifyControlActivity.ModifyCellphone.newcellphone);
			// This is the same box content that checkVerifyCode copied into
			// ModifyCellphone.newverifycode just before this call.
			params.put("newverifycode", mVercodeEditText.getText().toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		AsyncHttpClient mClient = new AsyncHttpClient();
		// Stays null if the UTF-8 encoding is rejected, a case that is only logged by the catch
		// below.
		HttpEntity entity = null;
		try {
			entity = new StringEntity(params.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		mClient.post(getActivity(), MiniBayDataManager.API_MODIFY_CELLPHONE, entity,
				"text/html", new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						Log.i("BindTelStep4Fragment", "modify_tel_response:" + response);
						try {
							JSONObject jsonObject = new JSONObject(response);
							int ret = jsonObject.getInt("ret");
							// The outcome goes to mHandler: 1 shows success and finishes, 2 shows
							// "modification failed". A reply that fails to parse shows "server
							// error, please try again later" and sends neither message.
							if (ret == 0) {
								mHandler.sendEmptyMessage(1);
							} else {
								mHandler.sendEmptyMessage(2);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(mModifyControlActivity, "服务器异常，请稍后再试", 3000).show();
						}
						super.onSuccess(response);
					}
				});
	}
	private void requestVercode() {
		RequestParams params = new RequestParams();
		params.put(MiniBayDataManager.VERIFYTYPE, MiniBayDataManager.VERIFYCODE_MODIFY_TEL + "");
		params.put(MiniBayDataManager.CELLPHONE, ModifyControlActivity.ModifyCellphone.newcellphone);
		JSONApiHelper.callJSONAPI(getActivity(), JSONApiHelper.CallbackType.NoCache, MiniBayDataManager.API_REQUEST_VERIFY_CODE, params, new JSONApiHelper.StringResponseListener() {
			@Override
			public void onResponse(String content) {
				Log.i("BindTelStep2Fragment", "vercode response:" + content);
				if (getActivity() == null) {
					return;//the screen was left before the reply came
				}
				try {
					JSONObject jsonObject = new JSONObject(content);
					int ret = jsonObject.getInt("ret");
					// Only ret 0 gives a toast. Other codes and unparsable replies are silent
					// apart from the log.
					if (ret == 0) {
						Toast.makeText(getActivity(), "验证码发送成功", 3000).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		// This runs after initViews set the click listener, which had made the view clickable, so
		// the link stays disabled until the countdown ends.
		mRequestAgainTextView.setClickable(false);
	}
	
}
