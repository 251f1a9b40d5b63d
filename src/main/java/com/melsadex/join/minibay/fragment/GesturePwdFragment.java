/*
 * Inflates the first gesture-password step and passes its next-step click to the hosting
 * ModifyControlActivity, which the fragment looks up once its activity is created.
 */
package com.melsadex.join.minibay.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.melsadex.join.minibay.BaseFragment;
import com.melsadex.join.minibay.R;
import com.melsadex.join.minibay.personinfo.ModifyControlActivity;

/**
 * 手势密码的第一步（ModifyControlActivity 的 INFO_GESTURE_PWD）：一段说明和一个“下一步”按钮，
 * 点击后由 ModifyControlActivity.switchFragment() 进入下一步。没有手势面板。
 */
public class GesturePwdFragment extends BaseFragment {
	Button mNextStepButton;
	ModifyControlActivity mModifyControlActivity;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The cast requires the host to be a ModifyControlActivity. It is set after onCreateView,
		// but a click can only come once the view is shown, so the field is filled by then.
		mModifyControlActivity = (ModifyControlActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.frag_gesture_pwd, container, false);
		mNextStepButton = (Button) v.findViewById(R.id.next_step);
		mNextStepButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mModifyControlActivity.switchFragment();
			}
		});
		return v;
	}
}
