/*
 * Runs the step that takes the new number. The typed number is first compared locally with the
 * stored current one. If it differs, it is sent to the register-check API. On ret 0 the number is
 * saved in ModifyControlActivity.ModifyCellphone.newcellphone for the next step, and the host's
 * switchFragment is called.
 */
package com.melsadex.join.minibay.fragment.personinfo;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.http.RequestParams;

import com.melsadex.join.minibay.BaseFragment;
import com.melsadex.join.minibay.MiniBayDataManager;
import com.melsadex.join.minibay.R;
import com.melsadex.join.minibay.personinfo.ModifyControlActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class BindTelStep3Fragment extends BaseFragment {
	EditText mNewTelEditText;
	Button mRequestCodeButton;
	ModifyControlActivity mModifyControlActivity;
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The host must be a ModifyControlActivity. Both the request context and the flow switch
		// use this reference.
		mModifyControlActivity = (ModifyControlActivity) getActivity();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.frag_modify_tel_step3, container, false);
		initViews(v);
		return v;
	}
	private void initViews(View v) {
		mNewTelEditText = (EditText) v.findViewById(R.id.new_tel);
		mRequestCodeButton = (Button) v.findViewById(R.id.request_vercode);
		
		mRequestCodeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This is an exact string comparison with the stored number. A match toasts
				// "please enter a new phone number" and sends nothing, while any other text,
				// including empty text, goes to the server.
				if (MiniBayDataManager.cellphone.equals(mNewTelEditText.getText().toString())) {
					Toast.makeText(getActivity(), "请输入新的手机号", 3000).show();
				} else {
					checkCellphone();
				}
			}
		});
		mNewTelEditText.requestFocus();
	}
	private void checkCellphone() {
		RequestParams params = new RequestParams();
		params.put(MiniBayDataManager.CELLPHONE, mNewTelEditText.getText().toString());
		JSONApiHelper.callJSONAPI(mModifyControlActivity, JSONApiHelper.CallbackType.NoCache, MiniBayDataManager.API_CHECK_REGISTER, params,
				new JSONApiHelper.StringResponseListener() {
					@Override
					public void onResponse(String content) {
						Log.i("BindTelStep3Fragment", "check phone response:" + content);
						if (getActivity() == null) {
							return;//the screen was left before the reply came
						}
						try {
							JSONObject jsonObject = new JSONObject(content);
							int ret = jsonObject.getInt("ret");
							// ret 0 means the number may be used. Any other ret shows "this number
							// is already registered". A reply that fails to parse is only logged.
							if (ret == 0) {
								// The box is read again here, so the saved number is whatever the
								// box holds when the reply arrives.
								ModifyControlActivity.ModifyCellphone.newcellphone = mNewTelEditText.getText().toString();
								mModifyControlActivity.switchFragment();
							} else {
								Toast.makeText(mModifyControlActivity, "该手机号已经注册过", 3000).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
}
