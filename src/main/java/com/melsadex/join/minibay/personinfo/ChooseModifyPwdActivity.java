/*
 * Lets the user change one of a card's passwords. A wheel dialog picks the password type, and
 * three fields take the old password, the new one and the new one again. The submit button
 * validates these before posting. showWheelView stores the chosen type as a 1-based index in
 * pwd_type, which starts at -1, so submission is refused until a choice is made.
 * submitModifyCardPwd sends the access token, type, card id and the old and new passwords passed
 * through OperationUtils.getMD5 as a JSON body. It shows a loading dialog until a reply or
 * failure, maps known ret codes to messages, and closes the screen on ret 0.
 */
package com.melsadex.join.minibay.personinfo;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.melsadex.android.net.http.AsyncHttpClient;
import cn.melsadex.android.net.http.AsyncHttpResponseHandler;

import com.melsadex.join.minibay.BaseActivity;
import com.melsadex.join.minibay.MiniBayDataManager;
import com.melsadex.join.minibay.R;
import com.melsadex.join.minibay.utils.DialogUtils;
import com.melsadex.join.minibay.utils.Logger;
import com.melsadex.join.minibay.utils.OperationUtils;
import com.melsadex.join.minibay.widget.ActionBar;
import com.melsadex.join.minibay.widget.WheelView;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseModifyPwdActivity extends BaseActivity{
	ActionBar mActionBar;
	EditText mOldPwdEditText,mNewPwdEditText,mAgainEditText,mPwdTypeEditText;
	Button mSubmitButton;
	
	String mCardId = "";
	/**
	 * Password type chosen in the wheel dialog, 1-based; -1 means nothing chosen yet.
	 */
	int pwd_type = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_modify_pwd);
		
		Intent intent = getIntent();
		mCardId = intent.getStringExtra("cardid");
		
		initViews();
	}
	
	private void initViews(){
		mActionBar = (ActionBar)findViewById(R.id.modify_pwd_actionbar);
		mActionBar.getTitleView().setText(getResources().getString(R.string.modify_pwd));
		mActionBar.getTitleView().setTextColor(getResources().getColor(R.color.white));
		mActionBar.getBackImage().setImageResource(R.drawable.arrow_white);
		mActionBar.getBackImage().setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ChooseModifyPwdActivity.this.finish();
					}
		});
		
		mPwdTypeEditText = (EditText) findViewById(R.id.pwd_type);
		mOldPwdEditText = (EditText) findViewById(R.id.old_pwd);
		mNewPwdEditText = (EditText) findViewById(R.id.new_pwd);
		mAgainEditText = (EditText) findViewById(R.id.again_pwd);
		mSubmitButton = (Button) findViewById(R.id.done_btn);
		
		// The row and the field open the same picker, which always starts at the first item.
		findViewById(R.id.pwd_type_rl).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showWheelView(getResources().getStringArray(R.array.pwd_type), 0);
			}
		});
		
		mPwdTypeEditText.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showWheelView(getResources().getStringArray(R.array.pwd_type), 0);
			}
		});
		
		mSubmitButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Checks run in order and stop at the first failure: the new password must have
				// exactly 6 characters, the repeat must match it, and a type must be chosen. The
				// old password field is not checked here.
				if(mNewPwdEditText.getText().toString().length() != 6){
					Toast.makeText(ChooseModifyPwdActivity.this, "请输入6位密码", 3000).show();
				}else if(!mAgainEditText.getText().toString().equals(mNewPwdEditText.getText().toString())){
					Toast.makeText(ChooseModifyPwdActivity.this, "请再次确认新密码", 3000).show();
				}else if(pwd_type == -1){
					Toast.makeText(ChooseModifyPwdActivity.this, "请选择要修改的密码类型", 3000).show();
				}else{
					submitModifyCardPwd();
				}
			}
		});
	}
	
	public void submitModifyCardPwd(){
		JSONObject params = new JSONObject();
		try {
			// A JSONException is only printed, so the request still goes out with the fields put
			// before the failure.
			params.put(MiniBayDataManager.ACCESSTOKEN, MiniBayDataManager.access_token);
			params.put("type", pwd_type+"");
			params.put("cardid", mCardId);
			params.put("oldpwd", OperationUtils.getMD5(mOldPwdEditText.getText().toString(), 1));
			params.put("newpwd", OperationUtils.getMD5(mNewPwdEditText.getText().toString(), 1));
			Logger.d(TAG, "submitModifyCardPwd:"+params.toString());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		AsyncHttpClient mClient = new AsyncHttpClient();
		HttpEntity entity = null;
		try {
			// UTF-8 keeps non-ASCII values intact in the body.
			entity = new StringEntity(params.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// onSuccess and onFailure both hide this dialog, so every finished request dismisses it.
		DialogUtils.showLoadingDailog(this, getResources().getString(R.string.tip_loading));
		
		// The body is JSON but is sent with the content type text/html.
		mClient.post(this, MiniBayDataManager.API_MODIFY_CARD_PWD,entity, "text/html", new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String content) {
				Logger.d("ActiveCardStep2Fragment", "modify pay pwd response:"+content);
				DialogUtils.hideLoadingDialog();
				try {
					JSONObject root = new JSONObject(content);
					int ret = root.getInt("ret");
					// 0 means success and closes the screen; 14021 and 11253 get fixed messages;
					// any other code shows the server's ret_msg. A reply that is not JSON or lacks
					// ret lands in the catch.
					if(ret == 0){
						Toast.makeText(ChooseModifyPwdActivity.this, "密码修改成功", 3000).show();
						ChooseModifyPwdActivity.this.finish();
					}else if(ret == 14021){
						Toast.makeText(ChooseModifyPwdActivity.this, "密码修改失败", 3000).show();
					}else if(ret == 11253){
						Toast.makeText(ChooseModifyPwdActivity.this, "旧密码输入错误", 3000).show();
					}else{
						Toast.makeText(ChooseModifyPwdActivity.this, root.getString("ret_msg"), 3000).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(ChooseModifyPwdActivity.this, "服务器异常，请稍后再试", 3000).show();
				}
				super.onSuccess(content);
			}

			@Override
			public void onFailure(Throwable error) {
				DialogUtils.hideLoadingDialog();
				Toast.makeText(ChooseModifyPwdActivity.this, "访问失败", 3000).show();
			}});
	}
	
	/**
	 * Window content is set after show() so that the layout AlertDialog installs on show does not
	 * replace it; the dialog is anchored at the bottom and spans the full width.
	 */
	public void showWheelView(String[] items, int selection){
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		final Window window = dialog.getWindow();
		
		window.setContentView(R.layout.dialog_wheelview);
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		TextView ok = (TextView)window.findViewById(R.id.dialog_ok);
		TextView cancel = (TextView)window.findViewById(R.id.dialog_cancel);
		final WheelView wheelView = (WheelView) window.findViewById(R.id.wheel_view);
		
		wheelView.setItems(Arrays.asList(items));
		wheelView.setSeletion(selection);
		
		ok.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mPwdTypeEditText.setText(wheelView.getSeletedItem());
				// Example: picking the second item, index 1, stores pwd_type 2.
				pwd_type = wheelView.getSeletedIndex() + 1;
				dialog.dismiss();
			}
		});
		
		cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancel leaves pwd_type and the type field unchanged.
				dialog.cancel();
			}
		});
	}
}
