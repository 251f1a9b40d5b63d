/*
 * Sets the card's query password as the last step of activation, using the same endpoint as the
 * payment-password step. A six-character entry is hashed and posted as JSON with type "2", the
 * access token, the host activity's card id and an empty oldpwd. While the request runs a loading
 * dialog is shown. On ret 0 the whole host activity finishes instead of switching fragments, and
 * other codes select a message.
 */
package com.melsadex.join.minibay.fragment.personinfo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.melsadex.android.net.http.AsyncHttpClient;
import cn.melsadex.android.net.http.AsyncHttpResponseHandler;

import com.melsadex.join.minibay.BaseFragment;
import com.melsadex.join.minibay.MiniBayDataManager;
import com.melsadex.join.minibay.R;
import com.melsadex.join.minibay.personinfo.ActiveCardActivity;
import com.melsadex.join.minibay.utils.DialogUtils;
import com.melsadex.join.minibay.utils.Logger;
import com.melsadex.join.minibay.utils.OperationUtils;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *	设置查询密码
 */
public class ActiveCardStep3Fragment extends BaseFragment {
	
	/**
	 * The new query password; its length must be exactly 6 before anything is sent.
	 */
	EditText mPwdEditText;
	Button mDoneButton;
	/**
	 * Assigned in onActivityCreated and used for mCardId, finish() and failure toasts, so a click
	 * before attachment would dereference null.
	 */
	ActiveCardActivity mActiveActivity;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mActiveActivity = (ActiveCardActivity) getActivity();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.frag_active_card_step3, container, false);
		initViews(v);
		return v;
	}

	private void initViews(View v) {
		mPwdEditText = (EditText) v.findViewById(R.id.original_pwd);
		mDoneButton = (Button) v.findViewById(R.id.done_btn);
		mDoneButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Raw character count is compared, so spaces count toward the six.
				if(mPwdEditText.getText().toString().length()!=6){
					Toast.makeText(getActivity(), "请输入6位密码", 3000).show();
				}else{
					submitModifyCardPwd();
				}
			}
		});
	}
	
	public void submitModifyCardPwd(){
		JSONObject params = new JSONObject();
		try {
			params.put(MiniBayDataManager.ACCESSTOKEN, MiniBayDataManager.access_token);
			// Type "2" on the shared API_MODIFY_CARD_PWD URL marks this as the query password, in
			// contrast to type "1" in step 2.
			params.put("type", "2");
			
			params.put("cardid", mActiveActivity.mCardId);
			// The empty string is sent explicitly, so oldpwd is present in the body but carries no
			// old password.
			params.put("oldpwd", "");
			params.put("newpwd", 
					OperationUtils.getMD5(mPwdEditText.getText().toString(), 1));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		AsyncHttpClient mClient = new AsyncHttpClient();
		HttpEntity entity = null;
		try {
			// On UnsupportedEncodingException entity stays null, and the post below still runs.
			entity = new StringEntity(params.toString(),"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		DialogUtils.showLoadingDailog(getActivity(), getResources().getString(R.string.tip_loading));
		mClient.post(getActivity(), MiniBayDataManager.API_MODIFY_CARD_PWD, entity, "text/html", new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String content) {
				// Logs the raw reply before the dialog is hidden or the JSON is parsed.
				Logger.d("ActiveCardStep2Fragment", "modify pay pwd response:"+ content);
				DialogUtils.hideLoadingDialog();
				// This returns after the dialog is hidden, so a reply that arrives after leaving
				// the screen still clears it but shows nothing.
				if(getActivity() == null){
					return;//the screen was left before the reply came
				}
				try {
					JSONObject root = new JSONObject(content);
					int ret = root.getInt("ret");
					// Success closes the host activity, which ends the activation flow. 14021 and
					// 11253 get fixed texts, and any other code shows ret_msg.
					if(ret == 0){
						Toast.makeText(getActivity(), "查询密码设置成功", 3000).show();
						mActiveActivity.finish();
					}else if(ret == 14021){
						Toast.makeText(getActivity(), "密码修改失败", 3000).show();
					}else if(ret == 11253){
						Toast.makeText(getActivity(), "旧密码输入错误", 3000).show();
					}else{
						Toast.makeText(getActivity(), root.getString("ret_msg"), 3000).show();
					}
				} catch (JSONException e) {
					// Unparsable content or a missing ret produces the generic server-error toast.
					e.printStackTrace();
					Toast.makeText(getActivity(), "服务器异常，请稍后再试", 3000).show();
				}
				super.onSuccess(content);
			}

			@Override
			public void onFailure(Throwable error) {
				DialogUtils.hideLoadingDialog();
				// The cached activity gives Toast a context even if the fragment has been
				// detached.
				Toast.makeText(mActiveActivity, "访问失败", 3000).show();
			}
		});
	}
}
