/*
 * Splash screen that chooses the next screen and, in parallel, logs in again with any saved
 * credentials. onCreate reads the "isFirst" preference. On the first run it goes to
 * BootPageActivity at once and records that the first run happened; otherwise it slides the logo
 * for 1500 ms and opens MainActivity after 2000 ms. onStart decrypts the saved password and calls
 * login, whose reply fills the session fields in MiniBayDataManager; the navigation does not wait
 * for that reply.
 */
package com.melsadex.join.minibay;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import cn.melsadex.android.net.http.RequestParams;

import com.melsadex.join.minibay.jsondata.LoginInfo;
import com.melsadex.join.minibay.utils.AESEncryptor;
import com.melsadex.join.minibay.utils.DeviceUtils;
import com.melsadex.join.minibay.utils.OperationUtils;
import com.melsadex.join.minibay.utils.SharedPreferencesHelper;
import com.melsadex.join.protocol.a7.ServiceHelper;

public class LaunchActivity extends BaseActivity{
	
	private boolean mIsFirst;
	/**
	 * Handles the single navigation message sent from onCreate; the message's what value and
	 * contents are ignored.
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if (mIsFirst) {
				SharedPreferencesHelper.putBoolean(LaunchActivity.this, "isFirst", false);
				Intent intent = new Intent(LaunchActivity.this, BootPageActivity.class);
				startActivity(intent);
				finish();	
			}
			else{
				Intent intent = new Intent(LaunchActivity.this, MainActivity.class);
				startActivity(intent);
				finish();	
			}
		}
		
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.launch_bg);
		
		ImageView logo = (ImageView) findViewById(R.id.launch_logo);
		
		
		mIsFirst = SharedPreferencesHelper.getBoolean(this, "isFirst", true);
		
		// Moves the logo vertically from the launch_logo_marginbottom dimension to its own Y,
		// while X stays the same.
		TranslateAnimation animation = new TranslateAnimation(logo.getX(), logo.getX(), getResources().getDimension(R.dimen.launch_logo_marginbottom) , logo.getY());
		animation.setDuration(1500);
		
		if (mIsFirst) {
			mHandler.sendEmptyMessage(0);
		}
		else{
			logo.startAnimation(animation);
			mHandler.sendEmptyMessageDelayed(0, 2000);
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		Log.i(TAG, "start");
		String username = SharedPreferencesHelper.getString(this, "username", "");
		String password = SharedPreferencesHelper.getString(this, "password", "");
		
		// Login runs only when both a username and a password were saved; a decryption error is
		// printed and the login is skipped.
		if (!username.equals("") && !password.equals("")) {
			try {
				password = AESEncryptor.decrypt("AES_KEY_PLACEHOLDER", password);
				login(username, password);
				
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
	
	private void login(final String username, final String password){
		RequestParams params = new RequestParams();

		params.put(MiniBayDataManager.USERNAME, username);
		// The plain password passes through OperationUtils.getMD5 before it is sent, which is why
		// the stored value is decrypted first.
		params.put(MiniBayDataManager.PWD, OperationUtils.getMD5(password, 0));
		params.put(MiniBayDataManager.DEVICE_NO, DeviceUtils.getDeviceId(this));
		params.put(MiniBayDataManager.DEVICE_TYPE,
				DeviceUtils.getDeviceType(this));
		params.put("verifyflag", "0");

		ServiceHelper helper = ServiceHelper.getHelper();
		helper.setRootUrl(MiniBayDataManager.API_LOGIN);
		helper.setSerializerType(ServiceHelper.SerializerType.JSON);

        long start_time = System.currentTimeMillis();
		helper.callServiceAsync(this, params, LoginInfo.class, new ServiceHelper.ResponseHandlerT<LoginInfo>() {
					@Override
					public void onResponse(boolean isSuccess, LoginInfo result) {
						Log.i(TAG, "login issuccess:" + isSuccess);
						if (isSuccess) {
							if (result == null) {
								Log.i(TAG, "result is null");
							} else {
								if (result.getRet() == 0) {

									// On return code 0, the token and member details become static
									// session state that other screens read, such as the access
									// token sent with the point queries.
									MiniBayDataManager.access_token = result.getAccess_token();
									MiniBayDataManager.member_name = result.getMember_name();
									MiniBayDataManager.member_id = result.getMember_id();
									MiniBayDataManager.member_type = result.getMember_type();
									MiniBayDataManager.password = password;
									
									MainActivity.isFirstLogin = true;
									
									// Member type 2 also stores the first-login flag and four role
									// flags, in the order project manager, project executive,
									// market manager, market executive.
									if (MiniBayDataManager.member_type == 2) {
										MiniBayDataManager.first_login_flag = result.getFirst_login_flag();
										MiniBayDataManager.coo_parter_roles = new int[]{result.getProject_manager_flag(),result.getProject_executive_flag(),result.getMarket_manager_flag(),result.getMarket_executive_flag()};
									}

									
								}
							}
						}
					}
					
				});

	}

}
