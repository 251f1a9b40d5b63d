/*
 * Runs the third registration step: the user enters a password twice, the code validates it,
 * registers the account, and then logs in straight away. The done button checks that the two
 * fields match and are at least six characters long. It then stores the password in
 * RegisterActivity's static pwd and calls register(), which posts the phone number, verification
 * code and the MD5 of the password, all read from RegisterActivity's statics. A ret of 0 starts
 * login(), which fills MiniBayDataManager's static session fields, and sends a delayed message to
 * mHandler that finishes the host activity. The show-password checkbox switches both fields
 * between hidden and visible input types.
 */
package com.melsadex.join.minibay.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.melsadex.android.net.http.AsyncHttpClient;
import cn.melsadex.android.net.http.AsyncHttpResponseHandler;
import cn.melsadex.android.net.http.RequestParams;

import com.melsadex.join.minibay.MiniBayDataManager;
import com.melsadex.join.minibay.R;
import com.melsadex.join.minibay.RegisterActivity;
import com.melsadex.join.minibay.jsondata.LoginInfo;
import com.melsadex.join.minibay.utils.DeviceUtils;
import com.melsadex.join.minibay.utils.DialogUtils;
import com.melsadex.join.minibay.utils.OperationUtils;
import com.melsadex.join.protocol.a7.ServiceHelper;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterStep3Fragment extends Fragment implements
		View.OnClickListener {
	public static final String TAG = RegisterStep3Fragment.class
			.getSimpleName();
	EditText mPwd1EditText, mPwd2EditText;
	Button mDoneBtn;
	CheckBox mCheckBox;
	ImageView mClearPwdImg, mClearPwd2Img;
	/**
	 * Set in onActivityCreated, which runs after onCreateView, so only click handlers and network
	 * callbacks use it.
	 */
	RegisterActivity mRegisterActivity;
	/**
	 * Lives on the fragment rather than the view, so it survives view recreation, and onCreateView
	 * reapplies it to the new fields.
	 */
	boolean mIsShowPwd = false;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mRegisterActivity = (RegisterActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.frag_register_step3, container, false);
		initViews(v);
		initListener();
		// A freshly inflated view has an unchecked box and hidden fields, so when the flag is on,
		// both are brought back in line with it.
		if ( mIsShowPwd ) {
			mCheckBox.setChecked(true);
			mPwd1EditText.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			mPwd2EditText.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		}
		return v;
	}

	private void initViews(View v) {

		mPwd1EditText = (EditText) v.findViewById(R.id.pwd_et);
		mPwd2EditText = (EditText) v.findViewById(R.id.pwd_et2);
		mDoneBtn = (Button) v.findViewById(R.id.done_btn);
		mCheckBox = (CheckBox) v.findViewById(R.id.check);
		mClearPwdImg = (ImageView) v.findViewById(R.id.clear_pwd);
		mClearPwd2Img = (ImageView) v.findViewById(R.id.clear_pwd2);
		mPwd1EditText.requestFocus();
		
	}

	private void initListener() {

		mDoneBtn.setOnClickListener(this);
		mCheckBox.setOnClickListener(this);
		mClearPwdImg.setOnClickListener(this);
		mClearPwd2Img.setOnClickListener(this);
		// Each watcher shows its field's clear icon only while that field holds text. The clear
		// icons empty their field in onClick, which fires the watcher again and hides the icon.
		mPwd1EditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if ( !TextUtils.isEmpty(s.toString()) ) {
					mClearPwdImg.setVisibility(View.VISIBLE);
				}
				else {
					mClearPwdImg.setVisibility(View.GONE);
				}
			}
			
		});
		
		mPwd2EditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if ( !TextUtils.isEmpty(s.toString()) ) {
					mClearPwd2Img.setVisibility(View.VISIBLE);
				}
				else {
					mClearPwd2Img.setVisibility(View.GONE);
				}
			}
			
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.done_btn:
			// Only the case where both fields are empty gets this message. If just one is empty,
			// the two texts differ and the mismatch branch below reports it.
			if (mPwd1EditText.getText().toString().equals("")
					&& mPwd2EditText.getText().toString().equals("")) {
				Toast.makeText(mRegisterActivity, "请设置密码", 3000).show();
			} else {
				if (mPwd1EditText.getText().toString()
						.equals(mPwd2EditText.getText().toString())) {
					// Length is checked only after the match. For example, "abc12" typed twice (5
					// characters) is refused, while a 6-character password goes on to register().
					if ( mPwd1EditText.getText().toString().length() < 6 ) {
						Toast.makeText(mRegisterActivity, "密码为6位或6位以上", 3000)
						.show();
					}
					else {
						// register() reads the password from this static, not from the field, so
						// it must be assigned before the call.
						RegisterActivity.pwd = mPwd1EditText.getText().toString();
						register();
					}
				} else {
					Toast.makeText(getActivity(), "您两次输入的密码不一致", 3000).show();
				}
			}

			break;
		case R.id.clear_pwd:
			mPwd1EditText.setText("");
			break;
		case R.id.clear_pwd2:
			mPwd2EditText.setText("");
			break;
		case R.id.check:
			mIsShowPwd = !mIsShowPwd;
            if ( mIsShowPwd ) {
            	mPwd1EditText.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            	mPwd2EditText.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            }
            else {
            	mPwd1EditText.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
            	mPwd2EditText.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
            // After the input type changes, the selection is placed at the text length, so the
            // cursor sits at the end. For example, it goes to position 8 for an 8-character
            // password.
            mPwd1EditText.setSelection(mPwd1EditText.getText().toString().length());
            mPwd2EditText.setSelection(mPwd2EditText.getText().toString().length());
			break;

		default:
			break;
		}
	}
	
	// Message 0 closes the register screen after a successful registration
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				mRegisterActivity.finish();
				break;

			default:
				break;
			}
		}
		
	};
	
	private void register() {

		// The request body is JSON. The verification code's key is "cellphone" prefixed to
		// MiniBayDataManager.VERIFYCODE, and the password is sent as getMD5(pwd, 0) rather than as
		// plain text.
		JSONObject params = new JSONObject();

		try {
			params.put("registertype", "2");

			params.put(MiniBayDataManager.CELLPHONE, RegisterActivity.tel);
			params.put(MiniBayDataManager.PWD,
					OperationUtils.getMD5(RegisterActivity.pwd, 0));
			params.put("cellphone" + MiniBayDataManager.VERIFYCODE,
					RegisterActivity.code);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// A new client is made for each request, and the body goes out as a UTF-8 string entity
		// with content type text/html.
		AsyncHttpClient mClient = new AsyncHttpClient();
		HttpEntity entity = null;
		try {
			entity = new StringEntity(params.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// Both onSuccess and onFailure hide this loading dialog.
		DialogUtils.showLoadingDailog(getActivity(), getResources().getString(R.string.tip_loading));
		mClient.post(getActivity(), MiniBayDataManager.API_REGISTER,
				entity, "text/html", new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String content) {
						DialogUtils.hideLoadingDialog();
						try {
							JSONObject root = new JSONObject(content);
							int ret = root.getInt("ret");
							// On ret 0, login() starts, and mHandler finishes the activity 1000 ms
							// later without waiting for login's reply.
							if (ret == 0) {
								Toast.makeText(mRegisterActivity, "注册成功", 3000)
										.show();
								login(RegisterActivity.tel,
										RegisterActivity.pwd);
								mHandler.sendEmptyMessageDelayed(0, 1000);
							} else {
								// Any non-zero ret shows the server's ret_msg. A reply that is not
								// JSON, or that lacks ret, lands in the catch and shows the
								// generic server-error toast.
								Toast.makeText(mRegisterActivity, root.getString("ret_msg"), 3000).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(mRegisterActivity, "服务器异常，请稍后再试", 3000).show();
						}
						super.onSuccess(content);
					}

					@Override
					public void onFailure(Throwable error) {
						DialogUtils.hideLoadingDialog();
						Toast.makeText(mRegisterActivity, "访问失败", 3000).show();
					}

				});
	}

	/**
	 * password is the plain text. It is hashed for the request, and on success it is stored
	 * unhashed in MiniBayDataManager.password.
	 */
	private void login(String username, final String password) {
		RequestParams params = new RequestParams();
		params.put(MiniBayDataManager.USERNAME, username);
		params.put(MiniBayDataManager.PWD,
				OperationUtils.getMD5(password, 0));
		params.put(MiniBayDataManager.DEVICE_NO,
				DeviceUtils.getDeviceId(mRegisterActivity));
		params.put(MiniBayDataManager.DEVICE_TYPE,
				DeviceUtils.getDeviceType(mRegisterActivity));
		params.put("verifyflag", "0");
		
		// ServiceHelper is obtained through getHelper(), and its root URL and serializer are set
		// on it right before each call.
		ServiceHelper helper = ServiceHelper.getHelper();
		
		helper.setRootUrl(MiniBayDataManager.API_LOGIN);
		helper.setSerializerType(ServiceHelper.SerializerType.JSON);
		
		final long start = System.currentTimeMillis();
		helper.callServiceAsync(mRegisterActivity, params,
				LoginInfo.class, new ServiceHelper.ResponseHandlerT<LoginInfo>() {

					@Override
					public void onResponse(boolean success, LoginInfo data) {
						
						Log.i(TAG, "ret_msg:" + (data == null ? null : data.getRet_msg()));
						
						// A null data shows a server-error toast, while a non-zero ret from the
						// login reply is passed over without any message.
						if (data == null) {
							Toast.makeText(mRegisterActivity, "服务器异常，请稍后再试",
									3000).show();
						} else {
							if (data.getRet() == 0) {
								long delata = System.currentTimeMillis() - start;
								MiniBayDataManager.access_token = data
										.getAccess_token();
								MiniBayDataManager.member_name = data
										.getMember_name();
								MiniBayDataManager.member_id = data
										.getMember_id();
								MiniBayDataManager.member_type = data
										.getMember_type();
								MiniBayDataManager.password = password;
								// Only member_type 2 also gets the first-login flag and a
								// four-entry role array, ordered project manager, project
								// executive, market manager, market executive.
								if (MiniBayDataManager.member_type == 2) {
									MiniBayDataManager.first_login_flag = data
											.getFirst_login_flag();
									MiniBayDataManager.coo_parter_roles = new int[] {
											data.getProject_manager_flag(),
											data.getProject_executive_flag(),
											data.getMarket_manager_flag(),
											data.getMarket_executive_flag() };
								}
							}
						}
					}
				});
	}
}
