/*
 * First step of the forgot-password flow: the user types a phone number and asks for a
 * verification code. The request button stores the text in the static ForgetPwdActivity.tel and
 * checks that it is 11 characters. It then calls requestVercode, which sends the number together
 * with the password-reset verify type. On ret 0 the host activity is told to switch to step 2. The
 * clear icon is visible only while the field has text and empties the field when tapped.
 */
package com.melsadex.join.minibay.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.cache.JSONApiHelper.CallbackType;
import cn.melsadex.android.net.http.AsyncHttpClient;
import cn.melsadex.android.net.http.AsyncHttpResponseHandler;
import cn.melsadex.android.net.http.RequestParams;

import com.melsadex.join.minibay.ForgetPwdActivity;
import com.melsadex.join.minibay.MiniBayDataManager;
import com.melsadex.join.minibay.R;
import com.melsadex.join.minibay.utils.DialogUtils;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPwdStep1Fragment extends Fragment implements OnClickListener {
	public static final String TAG = ForgetPwdStep1Fragment.class.getSimpleName();

	EditText mTelEditText;
	ImageView mClearTelImg;
	Button mRequestCodeBtn;
	/**
	 * Set in onAttach by casting the host, so attaching this fragment to any other activity type
	 * throws ClassCastException there.
	 */
	ForgetPwdActivity mForgetPwdActivity;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mForgetPwdActivity = (ForgetPwdActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.frag_forget_pwd_step1, container, false);
		initViews(v);
		initListener();
		return v;
	}

	private void initViews(View v) {
		mTelEditText = (EditText) v.findViewById(R.id.phone_et);
		mClearTelImg = (ImageView) v.findViewById(R.id.clear_tel);
		mRequestCodeBtn = (Button) v.findViewById(R.id.request_vercode_btn);
	}

	private void initListener() {
		mClearTelImg.setOnClickListener(this);
		mRequestCodeBtn.setOnClickListener(this);
		mTelEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Also runs after setText("") from the clear icon, which hides the icon again.
				if (!TextUtils.isEmpty(s.toString()))
					mClearTelImg.setVisibility(View.VISIBLE);
				else
					mClearTelImg.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.clear_tel:
			mTelEditText.setText("");
			break;
		case R.id.request_vercode_btn:
			// The number is stored before validation, so even a rejected entry overwrites the
			// previous value of ForgetPwdActivity.tel.
			ForgetPwdActivity.tel = mTelEditText.getText().toString();
			// The length test alone already rejects empty input. For example, a 10-character entry
			// only shows the error toast and sends nothing.
			if (mTelEditText.getText().toString().equals("") || mTelEditText.getText().toString().length() != 11) {
				Toast.makeText(getActivity(), "请输入正确的手机号码", 3000).show();
			} else {
				requestVercode();
			}
			break;
		}
	}

	private void checkCellphone() {
		RequestParams params = new RequestParams();
		params.put(MiniBayDataManager.CELLPHONE, mTelEditText.getText().toString());
		JSONApiHelper.callJSONAPI(mForgetPwdActivity, CallbackType.NoCache, MiniBayDataManager.API_CHECK_REGISTER, params,
				new JSONApiHelper.StringResponseListener() {

					@Override
					public void onResponse(String content) {
						Log.i(TAG, "check phone response:" + content);
						try {
							JSONObject root = new JSONObject(content);
							if (root.getInt("ret") == 0) {
								Toast.makeText(mForgetPwdActivity, "该手机号未注册", 3000).show();
							} else {
								mForgetPwdActivity.switchFragment(2);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	private void testMember() {
		JSONObject params = new JSONObject();
		try {
			params.put(MiniBayDataManager.CELLPHONE, mTelEditText.getText().toString());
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
		mClient.post(getActivity(), MiniBayDataManager.API_TEST, entity, "text/html", new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String content) {
				Log.i(TAG, "test member response:" + content);
				try {
					JSONObject root = new JSONObject(content);
					if (root.getInt("ret") == 0) {
						mForgetPwdActivity.switchFragment(2);
					} else {
						Toast.makeText(mForgetPwdActivity, root.getString("ret_msg"), 3000).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				super.onSuccess(content);
			}

		});
	}

	/**
	 * Reads the number from ForgetPwdActivity.tel rather than from the field, which is the value
	 * onClick has just stored.
	 */
	private void requestVercode() {
		RequestParams params = new RequestParams();
		params.put(MiniBayDataManager.VERIFYTYPE, MiniBayDataManager.VERIFYCODE_RET_PWD + "");
		params.put(MiniBayDataManager.CELLPHONE, ForgetPwdActivity.tel);
		DialogUtils.showLoadingDailog(getActivity(), getResources().getString(R.string.tip_loading));
		JSONApiHelper.callJSONAPI(getActivity(), CallbackType.NoCache, MiniBayDataManager.API_REQUEST_VERIFY_CODE, params,
				new JSONApiHelper.StringResponseListener() {

					@Override
					public void onResponse(String content) {
						Log.i(TAG, "vercode response:" + content);
						// The loading dialog is hidden before the detached check, so it is
						// dismissed even when the user has already left the page.
						DialogUtils.hideLoadingDialog();
						if (getActivity() == null) { // 已离开此页
							return;
						}
						try {
							JSONObject root = new JSONObject(content);
							int ret = root.getInt("ret");
							// ret 0 confirms and advances to step 2, 14002 gets its own fixed
							// toast, and any other code shows the server's ret_msg.
							if (ret == 0) {
								Toast.makeText(getActivity(), "验证码发送成功", 3000).show();
								mForgetPwdActivity.switchFragment(2);
							} else if (ret == 14002) {
								Toast.makeText(getActivity(), "会员不存在", 3000).show();
							} else {
								Toast.makeText(getActivity(), root.getString("ret_msg"), 3000).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(getActivity(), "服务器异常，请稍后再试", 3000).show();
						}
					}
				});
	}

}
