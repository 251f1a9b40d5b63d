/*
 * Handles the first registration step. It takes an 11-character phone number, stores it in the
 * static RegisterActivity.tel, and asks API_CHECK_REGISTER about it; on ret 0 it has
 * RegisterActivity switch to fragment 2. A TextWatcher shows the clear icon only while the field
 * has text, and the protocol link opens ServiceAgreementActivity. It also holds a
 * verification-code request and an SMS receiver that cuts a four-character code out of matching
 * messages.
 */
package com.melsadex.join.minibay.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.telephony.SmsMessage;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.http.RequestParams;

import com.melsadex.join.minibay.MiniBayDataManager;
import com.melsadex.join.minibay.R;
import com.melsadex.join.minibay.RegisterActivity;
import com.melsadex.join.minibay.ServiceAgreementActivity;
import com.melsadex.join.minibay.utils.DialogUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterStep1Fragment extends Fragment implements View.OnClickListener{
	
	public static final String TAG = RegisterStep1Fragment.class.getSimpleName();
	
	/**
	 * Set in onAttach and used as the context for the check request and its callback.
	 */
	RegisterActivity mRegisterActivity;
	
	EditText mTelEditText;
	Button mRequestCodeBtn;
	ImageView mClearTelImg;
	TextView mProtocolTextView;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// getActivity already returns the host during onAttach. The cast throws ClassCastException
		// if the host is not a RegisterActivity.
		mRegisterActivity = (RegisterActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_register_step1, container, false);
		initViews(view);
		initListener();
		
		return view;
	}

	private void initViews(View view) {
		mTelEditText = (EditText) view.findViewById(R.id.phone_et);
		mClearTelImg = (ImageView) view.findViewById(R.id.clear_tel);
		mProtocolTextView = (TextView) view.findViewById(R.id.protocol);
		mRequestCodeBtn = (Button) view.findViewById(R.id.request_vercode_btn);
		mTelEditText.requestFocus();
	}
	
	private void initListener() {
		mClearTelImg.setOnClickListener(this);
		mRequestCodeBtn.setOnClickListener(this);
		mProtocolTextView.setOnClickListener(this);
		
		mTelEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Runs after every edit, including the programmatic clear in onClick, so the icon
				// hides itself once the field is emptied.
				if(!TextUtils.isEmpty(s.toString())){
					mClearTelImg.setVisibility(View.VISIBLE);
				}else{
					mClearTelImg.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.clear_tel:
			mTelEditText.setText("");
			break;
		case R.id.request_vercode_btn:
			// Only the length is checked, so any 11 characters pass. A shorter or longer entry
			// gets a toast and sends no request.
			if(mTelEditText.getText().toString().length()!=11){
				Toast.makeText(getActivity(), "请输入正确的手机号", 3000).show();
				break;
			}
			// RegisterStep2Fragment reads this static value when it asks for and checks the code.
			RegisterActivity.tel = mTelEditText.getText().toString();
			checkCellphone();
			break;
		case R.id.protocol:
			Intent intent = new Intent(getActivity(), ServiceAgreementActivity.class);
			getActivity().startActivity(intent);
			break;
		}
	}
	
	/**
	 * 给出手机号码后需要先进行此检查，检查此手机号码是否已经有用户使用
	 */
	private void checkCellphone(){
		
		// The loading dialog opened below is closed first thing in the callback, before parsing,
		// so a malformed reply still dismisses it and only prints the JSONException.
		RequestParams params = new RequestParams();
		params.put(MiniBayDataManager.CELLPHONE, RegisterActivity.tel);
		DialogUtils.showLoadingDailog(getActivity(), getResources().getString(R.string.tip_loading));
		JSONApiHelper.callJSONAPI(mRegisterActivity, JSONApiHelper.CallbackType.NoCache,MiniBayDataManager.API_CHECK_REGISTER,
				params, new JSONApiHelper.StringResponseListener() {
					
					@Override
					public void onResponse(String content) {
						Log.i(TAG,"check phone response:"+content);
						DialogUtils.hideLoadingDialog();
						JSONObject json;
						try {
							json = new JSONObject(content);
							// Any ret other than 0 keeps the user on this step with a toast.
							if(json.getInt("ret")==0){
								//该手机号未被注册
								mRegisterActivity.switchFragment(2);
							}else{
								//该手机号已经注册过
								Toast.makeText(mRegisterActivity, "该手机号已经注册过", 3000).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
				});
	}

	/**
	 * Sends only the verify type, without a phone number, and toasts only on ret 0; other ret
	 * values pass silently.
	 */
	private void requestVercode() {
		RequestParams params = new RequestParams();
		params.put(MiniBayDataManager.VERIFYTYPE, MiniBayDataManager.VERIFYCODE_REGISTER+"");
		JSONApiHelper.callJSONAPI(getActivity(), JSONApiHelper.CallbackType.ForceUpdate,MiniBayDataManager.API_REQUEST_VERIFY_CODE,
				params, new JSONApiHelper.StringResponseListener() {
					@Override
					public void onResponse(String content) {
						JSONObject json;
						try {
							json = new JSONObject(content);
							int ret = json.getInt("ret");
							if(ret==0){
								Toast.makeText(getActivity(), "验证码发送成功", 3000).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
	
	public void registerSmsReceiver(){
		SmsReceiver receiver = new SmsReceiver();
		
		// Priority 999 places this receiver ahead of lower-priority receivers of the ordered SMS
		// broadcast.
		IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
		filter.setPriority(999);
		getActivity().registerReceiver(receiver, filter);
	}
	
	/**
	 * Declared as an inner, non-static class so it can call the fragment's getResources.
	 */
	public class SmsReceiver extends BroadcastReceiver {

		public void onReceive(Context context, Intent intent) {
			
			Bundle bundle = intent.getExtras();
			if(bundle != null){
				// "pdus" holds one byte array per message part, and each is decoded into its own
				// SmsMessage.
				Object[] smsObj = (Object[]) bundle.get("pdus");
				
				for(Object object : smsObj){
					SmsMessage msg = SmsMessage.createFromPdu((byte[]) object);
					Date date = new Date(msg.getTimestampMillis());
					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					String receiveTime = format.format(date);
					System.out.println("number:" + msg.getOriginatingAddress() + "  time:" +msg.getTimestampMillis());
					
					// Only bodies containing the R.string.minipay text are examined.
					if(msg.getDisplayMessageBody().contains(context.getResources().getString(R.string.minipay))){
						String body = msg.getDisplayMessageBody();
						
						// The code is the four characters right after a prefix as long as
						// R.string.your_login_code; with a 6-character prefix this is substring(6,
						// 10). The body must be at least prefix length plus 4 characters, or
						// substring throws.
						int start = getResources().getString(R.string.your_login_code).length();
						String vercode = body.substring(start, start+4);
						
						
						
					}
				}
			}
		}
	}
	
}
