/*
 * Runs one of several multi-step account-settings flows in a single fragment container, selected
 * by the "type" extra. The flows cover binding email or phone, changing the login password,
 * real-name auth and gesture password. initViews shows the first step and sets the title.
 * switchFragment is public and advances to the next step, pushing a back-stack entry each time.
 * currentFragment tracks the step number, so onBackPressed can pop one entry or finish at step 1.
 * ModifyCellphone holds static strings for the phone-change data, whose values outlive any single
 * fragment.
 */
package com.melsadex.join.minibay.personinfo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.melsadex.join.minibay.BaseActivity;
import com.melsadex.join.minibay.R;
import com.melsadex.join.minibay.fragment.GesturePwdFragment;
import com.melsadex.join.minibay.fragment.personinfo.BindEmailStep1Fragment;
import com.melsadex.join.minibay.fragment.personinfo.BindEmailStep2Fragment;
import com.melsadex.join.minibay.fragment.personinfo.BindTelStep1Fragment;
import com.melsadex.join.minibay.fragment.personinfo.BindTelStep2Fragment;
import com.melsadex.join.minibay.fragment.personinfo.BindTelStep3Fragment;
import com.melsadex.join.minibay.fragment.personinfo.BindTelStep4Fragment;
import com.melsadex.join.minibay.fragment.personinfo.ModifyPwdStep1Fragment;
import com.melsadex.join.minibay.fragment.personinfo.ModifyPwdStep2Fragment;
import com.melsadex.join.minibay.fragment.personinfo.RealNameAuthFragment;
import com.melsadex.join.minibay.widget.ActionBar;

public class ModifyControlActivity extends BaseActivity{
	
	ActionBar mActionBar;
	Fragment mBaseFragment;
	FragmentManager mBaseFragmentManager;
	FrameLayout mFragmentHolder;
	
	public static final int INFO_BIND_EMAIL = 1;
	public static final int INFO_MODIFY_LOGIN_PWD = 2;
	public static final int INFO_BIND_TEL = 3;
	public static final int INFO_REALNAME_AUTH = 4;
	public static final int INFO_MODIFY_PAY_PWD = 5;
	public static final int INFO_GESTURE_PWD = 6;
	
	/**
	 * Flow chosen by the "type" extra; 0 when the extra is absent, which matches no constant.
	 */
	int currentType;
	/**
	 * Current step number, 1 to 4, kept in line with the back stack by switchFragment and
	 * onBackPressed.
	 */
	int currentFragment = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_control);
		mActionBar = (ActionBar)findViewById(R.id.modify_actionbar);
		
		Intent intent = getIntent();
		currentType = intent.getIntExtra("type", 0);
		
		mActionBar.getBackImage().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		initViews();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	private void initViews(){
		String title = "";
		
		// INFO_MODIFY_PAY_PWD and unknown types fall to default, leaving the title empty and
		// mBaseFragment unassigned.
		switch (currentType) {
		case INFO_BIND_EMAIL:
			title = getResources().getString(R.string.bind_email);
			mBaseFragment = new BindEmailStep1Fragment();
			break;
		case INFO_MODIFY_LOGIN_PWD:
			title = getResources().getString(R.string.modify_pwd);
			mBaseFragment = new ModifyPwdStep1Fragment();
			break;
		case INFO_BIND_TEL:
			title = getResources().getString(R.string.modify_tel);
			mBaseFragment = new BindTelStep1Fragment();
			break;
		case INFO_REALNAME_AUTH:
			title = getResources().getString(R.string.real_name_auth);
			mBaseFragment = new RealNameAuthFragment();
			break;
		case INFO_GESTURE_PWD:
			title = getResources().getString(R.string.gesture_pwd);
			mBaseFragment = new GesturePwdFragment();
			break;
		default:
			break;
		}
		
		mActionBar.getTitleView().setText(title);
		
		mFragmentHolder = (FrameLayout)findViewById(R.id.modify_fragment_holder);
		mBaseFragmentManager = getSupportFragmentManager();
		// The first step is committed without addToBackStack, so popping never removes it.
		mBaseFragmentManager.beginTransaction().replace(R.id.modify_fragment_holder, mBaseFragment).commit();
	}
	
	public void switchFragment(){
		Log.i(TAG, "currentFragment:"+currentFragment+"-----currentType:"+ currentType);
		
		// Email and login-password flows have two steps, and the gesture flow moves to
		// ModifyPwdStep1Fragment as step 2. The phone flow advances 1→2→3→4. At step 4 no branch
		// matches, so the current fragment is committed again, as it is for types without a case.
		switch (currentType) {
		case INFO_BIND_EMAIL:
			mBaseFragment = new BindEmailStep2Fragment();
			currentFragment = 2;
			break;
		case INFO_MODIFY_LOGIN_PWD:
			mBaseFragment = new ModifyPwdStep2Fragment();
			currentFragment = 2;
			break;
		case INFO_BIND_TEL:
			if(currentFragment == 1){
				mBaseFragment = new BindTelStep2Fragment();
				currentFragment = 2;
			}else if(currentFragment == 2){
				mBaseFragment = new BindTelStep3Fragment();
				currentFragment = 3;
			}else if(currentFragment == 3){
				mBaseFragment = new BindTelStep4Fragment();
				currentFragment = 4;
			}
			break;
		case INFO_GESTURE_PWD:
			mBaseFragment = new ModifyPwdStep1Fragment();
			currentFragment = 2;
			break;
		default:
			break;
		}
		FragmentTransaction transaction = mBaseFragmentManager.beginTransaction();
		// Each advance pushes one entry, which onBackPressed pops.
		transaction.addToBackStack("");
		
		transaction.replace(R.id.modify_fragment_holder, mBaseFragment).commit();
	}
	
	@Override
	public void onBackPressed() {
		// Example: in the phone flow at step 3, Back pops to step 2 and sets currentFragment to 2;
		// at step 1 it finishes the activity. The superclass method is not called.
		switch (currentFragment) {
		case 1:
			finish();
			break;
		case 2:
			mBaseFragmentManager.popBackStack();
			currentFragment = 1;
			break;
		case 3:
			mBaseFragmentManager.popBackStack();
			currentFragment = 2;
			break;
		case 4:
			mBaseFragmentManager.popBackStack();
			currentFragment = 3;
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * Static holders for the old and new phone numbers and their verification codes; values stay
	 * until overwritten, even after this activity finishes.
	 */
	public static class ModifyCellphone{
		//老手机号码
	 	public static String oldcellphone = "";
		//老手机验证码
	 	public static String oldverifycode = "";
		//新手机号码
	 	public static String newcellphone = "";
	 	//新手机验证码
		public static String newverifycode = "";
	}
}
