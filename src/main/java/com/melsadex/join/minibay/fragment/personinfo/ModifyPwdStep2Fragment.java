/*
 * Second step of a password change: the user types a new password twice and it is checked locally
 * against the password cached in MiniBayDataManager. The request body holds the access token plus
 * MD5 hashes of the old and new password, sent as JSON. The reply's ret code decides the outcome.
 * On success the cached password is replaced and mHandler shows a toast and closes the host
 * activity. initViews must run before any click, because both the listener and the request read
 * the text fields directly.
 */
package com.melsadex.join.minibay.fragment.personinfo;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.melsadex.join.minibay.utils.DialogUtils;
import com.melsadex.join.minibay.utils.OperationUtils;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPwdStep2Fragment extends BaseFragment {

	/**
	 * Bound in initViews; both fields must hold the same text before anything is sent.
	 */
	EditText mPwd1EditText,mPwd2EditText;
	Button mSubmitButton;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with attach set to false because the fragment manager adds the returned view to
		// the container itself.
		View v = inflater.inflate(R.layout.frag_modify_pwd_step2, container,
				false);
		initViews(v);
		return v;
	}

	/**
	 * Binds the fields and button and installs the click check; submitModifyPwd later reads
	 * mPwd1EditText, so this has to run first.
	 */
	private void initViews(View v) {
		mPwd1EditText = (EditText) v.findViewById(R.id.pwd_et);
		mPwd2EditText = (EditText) v.findViewById(R.id.pwd_et2);
		mSubmitButton = (Button) v.findViewById(R.id.submit_btn);
		
		mSubmitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order: the two entries must match, then differ from the cached
				// password, then have at least 6 characters. For example, "abc12" typed twice
				// passes the first two checks and fails on length 5. Two empty fields are equal
				// and are rejected by the length check.
				if(mPwd1EditText.getText().toString().equals(mPwd2EditText.getText().toString())){
					if(mPwd1EditText.getText().toString().equals(MiniBayDataManager.password)){
						Toast.makeText(getActivity(), "您输入的密码跟原密码一致", 3000).show();
					}
					else if(mPwd1EditText.getText().toString().length() < 6){
						Toast.makeText(getActivity(), "密码为6位或6位以上", 3000).show();
					}
					else {
						submitModifyPwd();
					}
				}
				else{
					Toast.makeText(getActivity(), "您两次输入的密码不一致", 3000).show();
				}
			}
		});
	}

	/**
	 * Builds the body, shows the loading dialog and posts asynchronously; both callbacks hide the
	 * dialog again.
	 */
	public void submitModifyPwd(){
		JSONObject params = new JSONObject();
		try {
			params.put(MiniBayDataManager.ACCESSTOKEN, MiniBayDataManager.access_token);
			params.put("oldpwd", OperationUtils.getMD5(MiniBayDataManager.password, 0));
			params.put("newpwd", OperationUtils.getMD5(mPwd1EditText.getText().toString(), 0));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		AsyncHttpClient mClient = new AsyncHttpClient();
		HttpEntity entity = null;
		try {
			entity = new StringEntity(params.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		DialogUtils
		.showLoadingDailog(
				getActivity(),
				getResources()
				.getString(R.string.tip_loading));
		// Posts the JSON text under the content type "text/html"; the reply comes back to the
		// handler as a string.
		mClient.post(getActivity(), MiniBayDataManager.API_MODIFY_PWD, entity, "text/html",
				new AsyncHttpResponseHandler(){
					@Override
					public void onSuccess(String content) {
						DialogUtils.hideLoadingDialog();
						try {
							JSONObject root = new JSONObject(content);
							if(root.getInt("ret") == 0){
								mHandler.sendEmptyMessage(0);
								// Updated only on success, so the click check compares against the
								// new password from then on.
								MiniBayDataManager.password = mPwd1EditText.getText().toString();
							}
							else {
								mHandler.sendEmptyMessage(1);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(getActivity(), "服务器异常，请稍后再试", 3000).show();
						}

						super.onSuccess(content);
					}

					@Override
					public void onFailure(Throwable error) {
						DialogUtils.hideLoadingDialog();
						if(getActivity() == null){
							return;//the screen was left before the reply came
						}
						Toast.makeText(getActivity(), "访问失败", 3000).show();
					}
		});
	}
	
	/**
	 * Created with the thread that constructs the fragment, so its toasts and finish run on that
	 * thread's looper. Any what other than 0 or 1 is ignored.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(getActivity() == null){
				return;//the screen was left before the reply came
			}
			switch (msg.what) {
			case 0:
				Toast.makeText(getActivity(), "密码修改成功", 3000).show();
				// Finishes the host activity rather than only removing this fragment.
				getActivity().finish();
				break;
			case 1:
				Toast.makeText(getActivity(), "密码修改失败", 3000).show();
				break;
			default:
				break;
			}
		};
	};
	
}
