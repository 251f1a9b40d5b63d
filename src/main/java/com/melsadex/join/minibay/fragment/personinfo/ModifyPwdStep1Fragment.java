/*
 * Runs the first step of the password change. It compares the typed password with
 * MiniBayDataManager.password held in memory, without any server request. A match calls the host's
 * switchFragment to move on, and a mismatch shows "wrong password".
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

public class ModifyPwdStep1Fragment extends BaseFragment {
	EditText mPwdEditText;
	Button mNextStepButton;
	ModifyControlActivity mModifyControlActivity;
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The host must be a ModifyControlActivity or this cast throws.
		mModifyControlActivity = (ModifyControlActivity) getActivity();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.frag_modify_pwd_step1, container, false);
		initViews(v);
		return v;
	}
	private void initViews(View v) {
		mPwdEditText = (EditText) v.findViewById(R.id.original_pwd);
		mNextStepButton = (Button) v.findViewById(R.id.next_step);
		mNextStepButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This is a case-sensitive exact match. On a mismatch the fragment stays on this
				// step and the typed text is left in the box.
				if (mPwdEditText.getText().toString().equals(MiniBayDataManager.password)) {
					mModifyControlActivity.switchFragment();
				} else {
					Toast.makeText(mModifyControlActivity, "密码错误", 3000).show();
				}
			}
		});
	}
}
