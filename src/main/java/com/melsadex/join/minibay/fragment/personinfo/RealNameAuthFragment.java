/*
 * Collects a real name and an ID number, validates them locally and submits them with the access
 * token to the authentication API through JSONApiHelper. When MiniBayDataManager.member_type is 2,
 * the fields are prefilled from the cached member_name and idno. A ret of 0 stores the returned
 * authorized_flag back into MiniBayDataManager and closes the host activity; any other ret shows
 * the server's ret_msg.
 */
package com.melsadex.join.minibay.fragment.personinfo;

import android.os.Bundle;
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
import com.melsadex.join.minibay.utils.CheckUtils;
import com.melsadex.join.minibay.utils.DialogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RealNameAuthFragment extends BaseFragment {
	
	EditText mRealNameEditText,mIdNumberEditText;
	Button mSubmitButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.frag_real_auth, container, false);
		initViews(v);
		return v;
	}
	
	/**
	 * The name is checked first, for emptiness only, then the ID number through
	 * CheckUtils.IDCardValidate; submitAuth runs only when both pass.
	 */
	private void initViews(View v){
		mRealNameEditText = (EditText) v.findViewById(R.id.real_name);
		mIdNumberEditText = (EditText) v.findViewById(R.id.id_numeber);
		mSubmitButton = (Button) v.findViewById(R.id.submit);
		
		mSubmitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//校验后提交认证
				if (mRealNameEditText.getText().toString().equals("")) {
					Toast.makeText(getActivity(), "请输入真实的姓名", 3000).show();
				} 
				else if (!CheckUtils.IDCardValidate(mIdNumberEditText.getText().toString())) {
					Toast.makeText(getActivity(), "请输入正确的身份证号码", 3000).show();
				} else {
					submitAuth();
				}
			}
		});
		
		//member_type 为 2 时回填原有资料
		if(MiniBayDataManager.member_type == 2)
		{
			mRealNameEditText.setText(MiniBayDataManager.member_name);
			mIdNumberEditText.setText(MiniBayDataManager.idno);
		}
	}
	
	/**
	 * Sends form parameters rather than a JSON body; idtype is fixed to "1" and the ID number goes
	 * out as typed.
	 */
	private void submitAuth(){
		RequestParams  params = new RequestParams();
		params.put(MiniBayDataManager.ACCESSTOKEN, MiniBayDataManager.access_token);

		params.put(MiniBayDataManager.MEMBER_NAME, mRealNameEditText.getText().toString());
		params.put("idtype", "1");
		params.put("idno", mIdNumberEditText.getText().toString());

		DialogUtils
		.showLoadingDailog(
				getActivity(),
				getResources()
				.getString(R.string.tip_loading));
		//发起请求
		JSONApiHelper.callJSONAPI(getActivity(), JSONApiHelper.CallbackType.NoCache, MiniBayDataManager.API_SAVE_AUTHENTICATION, params,
				new JSONApiHelper.StringResponseListener() {
					// The loading dialog is hidden before parsing, so it closes on every reply. A
					// reply that fails to parse only prints the trace and leaves the screen open.
					@Override
					public void onResponse(String content) {

						DialogUtils.hideLoadingDialog();
						try {
							JSONObject root = new JSONObject(content);		
							if(root.getInt("ret")==0){								
									Toast.makeText(getActivity(),"认证成功",3000).show();
									// A missing authorized_flag key throws before finish, so the
									// screen then stays open even though ret was 0.
									MiniBayDataManager.authorized_flag = root.getInt("authorized_flag");
									getActivity().finish();
								}
							else {
									// Shows the server's message text as received.
									Toast.makeText(getActivity(),root.getString("ret_msg"),3000).show();
								}
						}catch (JSONException e) {
									e.printStackTrace();
						}						
					}

		});
	}
}
