/*
 * First step of binding an email: asks the server whether the typed address is already registered.
 * It posts the address to API_CHECK_REGISTER without caching, and it shows no loading dialog. On
 * ret 0 the address is stored in the static MiniBayDataManager.email, where BindEmailStep2Fragment
 * reads it, and the host ModifyControlActivity is told to move on. Any other ret is treated as an
 * already-registered address.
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

public class BindEmailStep1Fragment extends BaseFragment {
	
	EditText mEmailEditText;
	Button mRequestCodeButton;
	/**
	 * Set in onActivityCreated; the response callback uses it to advance to the next fragment.
	 */
	ModifyControlActivity mModifyControlActivity;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mModifyControlActivity = (ModifyControlActivity) getActivity();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.frag_bind_email_step1, container, false);
		initViews(v);
		return v;
	}

	private void initViews(View v) {
		mEmailEditText = (EditText) v.findViewById(R.id.email);
		mRequestCodeButton = (Button) v.findViewById(R.id.request_code);
		mRequestCodeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// No format or empty check happens here, so any text, including an empty one, is
				// sent to the server.
				checkEmail();
			}
		});
	}
	
	private void checkEmail(){
		RequestParams params = new RequestParams();
		// The address is read at click time for the request.
		params.put(MiniBayDataManager.EMAIL, mEmailEditText.getText().toString());
		// NoCache makes every click hit the server, so a repeated check of the same address is
		// never answered from a stored reply.
		JSONApiHelper.callJSONAPI(getActivity(), JSONApiHelper.CallbackType.NoCache , 
				MiniBayDataManager.API_CHECK_REGISTER, params, 
				new JSONApiHelper.StringResponseListener(){
			@Override
			public void onResponse(String content) {
				Log.i("BindEmailStep1Fragment", "check phone response:" + content);
				// This stops the reply from touching a fragment that has already left its
				// activity.
				if(getActivity() == null){
					return;//the screen was left before the reply came
				}
				try {
					JSONObject root = new JSONObject(content);
					int ret = root.getInt("ret");
					if(ret == 0){
						// The field is read again at reply time, so an edit made while waiting is
						// the value that is stored, not the one that was checked.
						MiniBayDataManager.email = mEmailEditText.getText().toString();
						// MiniBayDataManager.email must be set before this switch, because the
						// next step sends that static value.
						mModifyControlActivity.switchFragment();
					}else{
						// Every nonzero ret shows the same registered-address message, whatever
						// the server's reason.
						Toast.makeText(getActivity(), "该邮箱已经注册过", 3000).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getActivity(), "服务器异常，请稍后再试", 3000).show();
				}
			}
		});
	}
}
