/*
 * Collects a name, ID number, bank card number, card password and phone number and submits them to
 * bind a bank card. The next-step button calls bindBankcards. That method sends the fields, the
 * access token and the global idtype as request parameters through JSONApiHelper with the NoCache
 * callback type. The password is passed through OperationUtils.getMD5 first. The reply's ret picks
 * the toast: 0 shows success, and anything else shows the server's ret_msg.
 */
package com.melsadex.join.minibay.personinfo;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.http.RequestParams;

import com.melsadex.join.minibay.BaseActivity;
import com.melsadex.join.minibay.MiniBayDataManager;
import com.melsadex.join.minibay.R;
import com.melsadex.join.minibay.utils.OperationUtils;
import com.melsadex.join.minibay.widget.ActionBar;

import org.json.JSONException;
import org.json.JSONObject;

public class MyBankcardActivity extends BaseActivity{
	ActionBar mActionBar;
	EditText mNameEditText,mIdNumberEditText,mBankcardNumEditText,mBankcardPwdEditText,mTelEditText;
	Button mNextStepButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bankcard);
		mActionBar = (ActionBar)findViewById(R.id.bankcard_actionbar);
		mActionBar.getTitleView().setTextColor(getResources().getColor(R.color.white));
		mActionBar.getTitleView().setText(getResources().getString(R.string.my_bankcard));
		mActionBar.getBackImage().setImageResource(R.drawable.arrow_white);
		mActionBar.getBackImage().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				finish();
			}
		});
		
		initViews();
	} 
	
	private void initViews(){
		mNameEditText = (EditText) findViewById(R.id.name);
		mIdNumberEditText = (EditText) findViewById(R.id.id_number);
		mBankcardNumEditText = (EditText) findViewById(R.id.bank_card_num);
		mBankcardPwdEditText = (EditText) findViewById(R.id.password);
		mTelEditText = (EditText) findViewById(R.id.telephone_et);
		mNextStepButton = (Button) findViewById(R.id.next_step);
		
		mNextStepButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				bindBankcards();
			}
		});
	}
	
	/**
	 * No field is checked before sending, so empty inputs reach the server as empty strings.
	 */
	private void bindBankcards(){
		RequestParams params = new RequestParams();
		params.put(MiniBayDataManager.ACCESSTOKEN, MiniBayDataManager.access_token);
		params.put(MiniBayDataManager.MEMBER_NAME, mNameEditText.getText().toString());
		params.put("idtype", MiniBayDataManager.idtype+"");
		params.put("idno", mIdNumberEditText.getText().toString());
		params.put(MiniBayDataManager.CELLPHONE, mTelEditText.getText().toString());
		params.put("bankcardid", mBankcardNumEditText.getText().toString());
		
		// Only the card password is hashed; every other field is sent as typed.
		params.put("cardpwd", OperationUtils.getMD5(mBankcardPwdEditText.getText().toString(), 1));
		JSONApiHelper.callJSONAPI(MyBankcardActivity.this, JSONApiHelper.CallbackType.NoCache, MiniBayDataManager.API_BIND_BANK_CARD, params, new JSONApiHelper.StringResponseListener(){

			@Override
			public void onResponse(String content) {
				Log.i(TAG, "bindbankcard response:"+content);
				try {
					JSONObject root = new JSONObject(content);
					// A reply that is not JSON or lacks ret is only printed, with no message to
					// the user. The activity stays open even on success.
					int ret = root.getInt("ret");
					if(ret == 0){
						Toast.makeText(MyBankcardActivity.this, "绑定成功", 0).show();
					}else{
						// This branch shows its toast with the application context, unlike the
						// success branch.
						Toast.makeText(getApplicationContext(), root.getString("ret_msg"), 0).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}});
	}
}
