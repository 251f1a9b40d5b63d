/*
 * First step of changing the bound phone number, done entirely on the device with no network call.
 * The user retypes the currently bound number, and it must exactly equal
 * MiniBayDataManager.cellphone. On a match the number is stored in
 * ModifyControlActivity.ModifyCellphone.oldcellphone and the host moves to its next fragment;
 * otherwise a prompt is shown.
 */
package com.melsadex.join.minibay.fragment.personinfo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.melsadex.join.minibay.BaseFragment;
import com.melsadex.join.minibay.MiniBayDataManager;
import com.melsadex.join.minibay.R;
import com.melsadex.join.minibay.personinfo.ModifyControlActivity;

/**
 * 修改手机绑定界面
 */
public class BindTelStep1Fragment extends BaseFragment {
	
	EditText mOriginalTelEditText;
	Button mRequestCodeButton;
	ModifyControlActivity mModifyControlActivity;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mModifyControlActivity = (ModifyControlActivity) getActivity();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.frag_modify_tel_step1, container, false);
		initViews(v);
		return v;
	}

	private void initViews(View v) {
		mOriginalTelEditText = (EditText) v.findViewById(R.id.original_tel);
		mRequestCodeButton = (Button) v.findViewById(R.id.request_vercode);
		mRequestCodeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The comparison is exact, so "138 0000" does not match "1380000", and leading or
				// trailing spaces also fail.
				if(MiniBayDataManager.cellphone.equals(mOriginalTelEditText.getText().toString())){
					// The stored value is copied rather than the typed text, although the two are
					// equal at this point.
					ModifyControlActivity.ModifyCellphone.oldcellphone = MiniBayDataManager.cellphone;
					mModifyControlActivity.switchFragment();
				}else{
					// A mismatch leaves the static oldcellphone untouched.
					Toast.makeText(getActivity(), "请输入已经绑定的手机号", 3000).show();
				}
			}
		});
	}
}
