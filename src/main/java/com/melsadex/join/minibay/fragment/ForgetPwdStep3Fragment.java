/*
 * Last step of the forgot-password flow, where the user types a new password twice and it is sent
 * to the server. The done button validates both fields, saves the password in
 * ForgetPwdActivity.pwd and calls resetPwd. resetPwd posts the password as an MD5 hash, together
 * with the phone number and the verification code stored by step 2. A checkbox toggles plain-text
 * display for both fields, and text watchers show each field's clear icon only while that field
 * has text. A successful reset finishes the host activity.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.http.RequestParams;

import com.melsadex.join.minibay.ForgetPwdActivity;
import com.melsadex.join.minibay.MiniBayDataManager;
import com.melsadex.join.minibay.R;
import com.melsadex.join.minibay.utils.DialogUtils;
import com.melsadex.join.minibay.utils.OperationUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPwdStep3Fragment extends Fragment implements View.OnClickListener {
	public static final String TAG = ForgetPwdStep3Fragment.class.getSimpleName();

	/**
	 * Set in onActivityCreated, which runs after onCreateView, so it is still null while the views
	 * are built; it is only used from click and network callbacks.
	 */
	ForgetPwdActivity mForgetPwdActivity;

	Button mDoneBtn;

	EditText mPwd1EditText, mPwd2EditText;

	ImageView mClearPwdImg, mClearPwd2Img;

	CheckBox mCheckBox;

	/**
	 * Kept on the fragment rather than the view, so it outlives a recreated view and onCreateView
	 * reapplies it.
	 */
	boolean mIsShowPwd = false;

	/**
	 * Finishes the host activity on a message whose what is 0; other values are ignored.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				mForgetPwdActivity.finish();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mForgetPwdActivity = (ForgetPwdActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.frag_register_step3, container, false);
		initViews(v);
		initListener();
		if (mIsShowPwd) {
			mCheckBox.setChecked(true);
			mPwd1EditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			mPwd2EditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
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

		mPwd1EditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The clear icon shows only while the field has text: typing one character shows
				// it, and deleting the last character hides it.
				if (!TextUtils.isEmpty(s.toString())) {
					mClearPwdImg.setVisibility(View.VISIBLE);
				} else {
					mClearPwdImg.setVisibility(View.GONE);
				}
			}
		});

		mPwd2EditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Same rule for the confirmation field and its own clear icon.
				if (!TextUtils.isEmpty(s.toString())) {
					mClearPwd2Img.setVisibility(View.VISIBLE);
				} else {
					mClearPwd2Img.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.done_btn:
			// Both fields empty get their own prompt; one empty and the other filled falls through
			// to the mismatch message.
			if (mPwd1EditText.getText().toString().equals("") && mPwd2EditText.getText().toString().equals("")) {
				Toast.makeText(mForgetPwdActivity, "请设置密码", 3000).show();
				return;
			} else if (mPwd1EditText.getText().toString().equals(mPwd2EditText.getText().toString())) {
				// Length is checked only after the two fields match, so "abc12" in both is
				// rejected and "abc123" passes.
				if (mPwd1EditText.getText().toString().length() < 6) {
					Toast.makeText(getActivity(), "密码为6位或6位以上", 3000).show();
					return;
				}
				// Stored statically on the activity; resetPwd reads it from there rather than from
				// the field.
				ForgetPwdActivity.pwd = mPwd1EditText.getText().toString();
				resetPwd();
			} else {
				Toast.makeText(getActivity(), "您两次输入的密码不一致", 3000).show();
			}
			break;
		case R.id.clear_pwd:
			mPwd1EditText.setText("");
			break;
		case R.id.clear_pwd2:
			mPwd2EditText.setText("");
			break;
		case R.id.check:
			// Flips the flag and applies the matching input type to both fields, so they always
			// show or hide together.
			mIsShowPwd = !mIsShowPwd;
			if (mIsShowPwd) {
				mPwd1EditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				mPwd2EditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			} else {
				mPwd1EditText.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				mPwd2EditText.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}

			// Changing the input type can move the cursor, so it is put back at the end of each
			// field.
			mPwd1EditText.setSelection(mPwd1EditText.getText().toString().length());
			mPwd2EditText.setSelection(mPwd2EditText.getText().toString().length());
			break;
		}
	}

	/**
	 * 重置密码
	 */
	private void resetPwd() {
		RequestParams params = new RequestParams();
		params.put(MiniBayDataManager.CELLPHONE, ForgetPwdActivity.tel);
		params.put(MiniBayDataManager.VERIFYCODE, ForgetPwdActivity.code);
		// Only the MD5 form of the new password is sent; tel and code come from earlier steps
		// through the activity's static fields.
		params.put("newpwd", OperationUtils.getMD5(ForgetPwdActivity.pwd, 0));
		DialogUtils.showLoadingDailog(getActivity(), getResources().getString(R.string.tip_loading));
		JSONApiHelper.callJSONAPI(getActivity(), JSONApiHelper.CallbackType.NoCache,
				MiniBayDataManager.API_RESET_PWD, params,
				new JSONApiHelper.StringResponseListener() {

					@Override
					public void onResponse(String content) {
						DialogUtils.hideLoadingDialog();
						try {
							JSONObject root = new JSONObject(content);
							int ret = root.getInt("ret");
							// ret 0 ends the flow by closing the activity; any other ret shows the
							// server's ret_msg.
							if (ret == 0) {
								Toast.makeText(mForgetPwdActivity, "重置密码成功", 3000).show();
								mForgetPwdActivity.finish();
							} else {
								Toast.makeText(mForgetPwdActivity, root.getString("ret_msg"), 3000).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(mForgetPwdActivity, "服务器异常，请稍后再试", 3000).show();
						}

					}
				});
	}

}
