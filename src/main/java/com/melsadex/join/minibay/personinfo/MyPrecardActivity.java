/*
 * Binds a prepaid card to the signed-in member. The form is prefilled from MiniBayDataManager, and
 * an SMS code can be requested, with a 60-second button countdown driven by mHandler. An SMS
 * receiver registered in onResume and removed in onPause writes received codes into the code
 * field. Pressing done starts a chain: checkPrecard checks the card, submitBindPrecardRequest
 * posts the bind, and on success getPrecardDetail fetches the card and finishes, first opening
 * ActiveCardActivity when required.
 */
package com.melsadex.join.minibay.personinfo;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.http.AsyncHttpClient;
import cn.melsadex.android.net.http.AsyncHttpResponseHandler;
import cn.melsadex.android.net.http.RequestParams;

import com.melsadex.join.minibay.AbsSmsReceiver;
import com.melsadex.join.minibay.BaseActivity;
import com.melsadex.join.minibay.MiniBayDataManager;
import com.melsadex.join.minibay.R;
import com.melsadex.join.minibay.jsondata.PrecardDetailInfo;
import com.melsadex.join.minibay.utils.CardUtils;
import com.melsadex.join.minibay.utils.DialogUtils;
import com.melsadex.join.minibay.utils.OperationUtils;
import com.melsadex.join.minibay.utils.SmsUtils;
import com.melsadex.join.minibay.widget.ActionBar;
import com.melsadex.join.protocol.a7.ServiceHelper;
import com.melsadex.join.protocol.a7.ServiceHelper.ResponseHandlerT;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPrecardActivity extends BaseActivity {

	ActionBar mActionBar;
	Button mDoneButton;
	Button mGetVercodeButton;
	EditText mNameEditText;
	EditText mIdNumberEditText;
	EditText mTelNumberEditText;
	EditText mPrecardNumEditText;
	EditText mScratchEditText;
	EditText mCvvEditText;
	EditText mVercodeEditText;
	String requestCode;
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_precard);
		mActionBar = (ActionBar) findViewById(R.id.precard_actionbar);
		mActionBar.getTitleView().setTextColor(
				getResources().getColor(R.color.white));
		mActionBar.getTitleView().setText(
				getResources().getString(R.string.my_precard));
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
	protected void onResume() {
		super.onResume();
		registerSmsReceiver();
	}

	/**
	 * Set on every onResume to a new receiver instance, so onPause unregisters the one registered
	 * by the matching resume.
	 */
	AbsSmsReceiver mReceiver;
	
	public void registerSmsReceiver() {
		mReceiver = new AbsSmsReceiver() {
			@Override
			public void onSmsReceiveCallback(String vercode) {
				mVercodeEditText.setText(vercode);
			}
		};
		// Priority 999 orders this receiver ahead of lower-priority receivers of the SMS_RECEIVED
		// broadcast; codes arrive through onSmsReceiveCallback.
		IntentFilter filter = new IntentFilter(
				"android.provider.Telephony.SMS_RECEIVED");
		filter.setPriority(999);
		registerReceiver(mReceiver, filter);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
	}

	private void initViews() {

		mNameEditText = (EditText) findViewById(R.id.name);
		mIdNumberEditText = (EditText) findViewById(R.id.id_number);
		mTelNumberEditText = (EditText) findViewById(R.id.tel_num);
		mPrecardNumEditText = (EditText) findViewById(R.id.pre_card_num);
		mScratchEditText = (EditText) findViewById(R.id.scratch_code);
		mCvvEditText = (EditText) findViewById(R.id.cvv_num);
		mVercodeEditText = (EditText) findViewById(R.id.vercode);
		mDoneButton = (Button) findViewById(R.id.done);
		mGetVercodeButton = (Button) findViewById(R.id.getVerCode);

		mDoneButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				checkPrecard();

			}
		});

		mGetVercodeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// The button is disabled and greyed, the countdown is reset to 60, and the handler
				// runs at once, so the label starts counting before the SMS request is sent.
				mGetVercodeButton.setClickable(false);
				mGetVercodeButton.setTextColor(getResources()
						.getColor(R.color.gray));
				second = 60;
				mHandler.sendEmptyMessage(0);
				SmsUtils.requestVercode(MyPrecardActivity.this,
						MiniBayDataManager.cellphone, MiniBayDataManager.VERIFYCODE_BIND_PRECARD);

			}
		});
		// Name and ID number are later read back from these fields, but the bind request sends the
		// phone from MiniBayDataManager.cellphone, so edits to the phone field are not sent.
		mNameEditText.setText(MiniBayDataManager.member_name);
		mIdNumberEditText.setText(MiniBayDataManager.idno);
		mTelNumberEditText.setText(MiniBayDataManager.cellphone);
		
		mPrecardNumEditText.requestFocus();
	}
	
	/**
	 * Only ret 0 with status 0 or 7 goes on to binding. Other statuses go to
	 * CardUtils.checkPrecard with 7, ret 11200 shows a fixed toast, and any other nonzero ret
	 * shows the server's ret_msg.
	 */
	private void checkPrecard() {
		RequestParams params = new RequestParams();
		params.put(MiniBayDataManager.ACCESSTOKEN,
				MiniBayDataManager.access_token);
		params.put("cardid", mPrecardNumEditText.getText().toString());

		DialogUtils.showLoadingDailog(this, getResources().getString(R.string.tip_loading));
		JSONApiHelper.callJSONAPI(MyPrecardActivity.this,
				JSONApiHelper.CallbackType.NoCache, MiniBayDataManager.API_CHECK_PRECARD_CARD, params,
				new JSONApiHelper.StringResponseListener() {

					@Override
					public void onResponse(String content) {
						Log.i(MyPrecardActivity.TAG, "check precard response:"
								+ content);
						int ret;
						int status;
						try {
							JSONObject root = new JSONObject(content);
							ret = root.getInt("ret");
							if (ret == 0) {
								status = root.getInt("status");
								// The done button stays disabled for 5000 ms by a timer on
								// mHandler, not until the request ends, so taps in that window
								// start no second check.
								if (status == 0 || status == 7) {
									submitBindPrecardRequest();
									
									mDoneButton.setClickable(false);
									mHandler.postDelayed(new Runnable() {
										
										@Override
										public void run() {
											mDoneButton.setClickable(true);
										}
									}, 5000);
									
								}else{
									CardUtils.checkPrecard(getApplicationContext(), status, 7);
									DialogUtils.hideLoadingDialog();
								}
							} else if (ret == 11200) {
								DialogUtils.hideLoadingDialog();
								Toast.makeText(MyPrecardActivity.this, "预付卡不存在", 3000).show();
							}else{
								DialogUtils.hideLoadingDialog();
								Toast.makeText(MyPrecardActivity.this, root.getString("ret_msg"), 3000).show();
							}

						} catch (JSONException e) {
							e.printStackTrace();
							// A malformed response body only hides the loading dialog; no message
							// is shown.
							DialogUtils.hideLoadingDialog();
						}

					}
				});
	
	}

	/**
	 * The form goes as a JSON string body labelled text/html, not as form parameters. idtype is
	 * always "1", and the scratch code is sent only as OperationUtils.getMD5 of its text with
	 * argument 1.
	 */
	private void submitBindPrecardRequest() {
		JSONObject params = new JSONObject();

		try {
			params.put(MiniBayDataManager.ACCESSTOKEN, MiniBayDataManager.access_token);
			params.put("name", mNameEditText.getText().toString());
			params.put("cellphone", MiniBayDataManager.cellphone);
			params.put("idtype", "1");
			params.put("idno", mIdNumberEditText.getText().toString());
			params.put("cardid", mPrecardNumEditText.getText().toString());
			params.put("cvv", mCvvEditText.getText().toString());
			params.put("cardpwd",
					OperationUtils.getMD5(mScratchEditText.getText().toString(), 1));
			params.put("verifycode", mVercodeEditText.getText().toString());

		} catch (JSONException e) {

			e.printStackTrace();
		}
		AsyncHttpClient mClient = new AsyncHttpClient();
		HttpEntity entity = null;
		try {
			entity = new StringEntity(params.toString(), "UTF-8");
			
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		mClient.post(this, MiniBayDataManager.API_BIND_PREPAID_CARD,
				 entity,"text/html", new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						int ret;
						// The dialog is hidden before parsing, so it closes on every response; ret
						// values other than 0, 10235 and 14001 show no toast.
						DialogUtils.hideLoadingDialog();
						JSONObject root;
						try {
							root = new JSONObject(content);
							ret = root.getInt("ret");
							if (ret == 0) {
								Toast.makeText(getApplicationContext(), "添加预付卡成功", 3000).show();
								getPrecardDetail();
							} else if (ret == 10235) {
								Toast.makeText(MyPrecardActivity.this, "手机验证码错误或验证码已经过期", 3000).show();
							} else if(ret == 14001){
								Toast.makeText(MyPrecardActivity.this, "密码错误", 3000).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(Throwable error) {
						DialogUtils.hideLoadingDialog();
						Toast.makeText(MyPrecardActivity.this, "访问失败", 3000).show();
					}
				});

	}

	
	private void getPrecardDetail() {

		RequestParams params = new RequestParams();
		params.put(MiniBayDataManager.ACCESSTOKEN,
				MiniBayDataManager.access_token);
		params.put("cardid", mPrecardNumEditText.getText().toString());

		// The root URL is set on the helper right before the async call; the response is parsed
		// into PrecardDetailInfo.
		ServiceHelper helper = ServiceHelper.getHelper();
		helper.setRootUrl(MiniBayDataManager.API_PREPAID_CARD_DETAIL);
		helper.callServiceAsync(getApplicationContext(), params,
				PrecardDetailInfo.class, new ResponseHandlerT<PrecardDetailInfo>() {

					@Override
					public void onResponse(boolean success, PrecardDetailInfo result) {

						if (success && result != null) {
							if (result.getRet() == 0) {
								// Only the first list entry is checked. If pwd_set_flag is 0,
								// ActiveCardActivity opens with from_bindcard 2 and the card id.
								// Either way the activity then finishes.
								if ((result.getList().get(0).getPwd_set_flag() == 0)) {
									Intent intent = new Intent(MyPrecardActivity.this, ActiveCardActivity.class);
									intent.putExtra("from_bindcard", 2);
									intent.putExtra("cardid", mPrecardNumEditText.getText().toString());
									startActivity(intent);
									}
								finish();
							}
						}

					}
				});
	
	
	}
	
	
	/**
	 * Message 0 runs the countdown. Each message decrements second, shows it in the label and
	 * reposts itself after 1000 ms; a message that finds second at 0 re-enables the button.
	 * Example: a click sets 60, and the first message shows (59). Sixty messages spaced one second
	 * apart reach (0), and the next restores the button about 60 seconds after the click.
	 * removeMessages(0) leaves the done button's posted Runnable alone.
	 */
	Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {

			if (second == 0) {
				mGetVercodeButton.setClickable(true);
				mGetVercodeButton.setText(getResources().getString(R.string.get_vercode_again));
				mGetVercodeButton.setTextColor(getResources().getColor(R.color.black));
				mHandler.removeMessages(0);
			} else {
				
				mGetVercodeButton.setText(getResources().getString(R.string.get_vercode_again)+"("+(--second)+")");
				mHandler.sendEmptyMessageDelayed(0, 1000);
			}
		
		};
	};
	
	/**
	 * Seconds left on the countdown, reset to 60 by the get-code click and decremented only by
	 * mHandler.
	 */
	int second = 60;

	
}
