package com.melsadex.join.minibay;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melsadex.join.minibay.fragment.ForgetPwdStep1Fragment;
import com.melsadex.join.minibay.fragment.ForgetPwdStep2Fragment;
import com.melsadex.join.minibay.fragment.ForgetPwdStep3Fragment;
import com.melsadex.join.minibay.widget.ActionBar;

/**
 * Three-step password reset screen that reuses the register layout and shows one step fragment at
 * a time in its holder. Every move goes through switchFragment: it creates a fresh fragment for
 * the step, recolours and enables the step labels, records the current step and replaces the
 * holder's content. Back presses and taps on the step labels both call switchFragment, so only
 * earlier steps can be reached. The static tel, code and pwd are held by the class rather than by
 * any one instance.
 */
public class ForgetPwdActivity extends BaseActivity implements View.OnClickListener {

	ActionBar mActionBar;
	FrameLayout mFragmentHolder;
	TextView mStep1TextView,mStep2TextView,mStep3TextView;
	FragmentManager mBaseFragmentManager;
	Fragment mBaseFragment;
	/**
	 * Read by onBackPressed to choose which step to return to.
	 */
	int mCurrentStep=1;
	ForgetPwdActivity mForgetPwdActivity;
	public static String tel;
	public static String code;
	public static String pwd;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		mForgetPwdActivity=this;
		initViews();

		// The manager must be set before switchFragment(1), because that call uses it to commit
		// the first step.
		mBaseFragmentManager=getSupportFragmentManager();
		switchFragment(1);
	}
	
	public ForgetPwdActivity getMainActivity(){
		return mForgetPwdActivity;
	}
	
	private void initViews(){
		mActionBar=(ActionBar) findViewById(R.id.register_bar);
		mActionBar.getTitleView().setText(getResources().getString(R.string.forget_pw));
		mActionBar.getBackImage().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mFragmentHolder=(FrameLayout) findViewById(R.id.register_fragment_holder);
		mStep1TextView=(TextView) findViewById(R.id.step_1);
		mStep2TextView=(TextView) findViewById(R.id.step_2);
		mStep3TextView=(TextView) findViewById(R.id.step_3);
		mStep1TextView.setOnClickListener(this);
		mStep2TextView.setOnClickListener(this);
		mStep3TextView.setOnClickListener(this);
	}
	

	/**
	 * A step outside 1 to 3 keeps the previous fragment, changes no label, and is still recorded
	 * in mCurrentStep.
	 */
	public void switchFragment(int step){
		switch(step){
		case 1:
			mBaseFragment=new ForgetPwdStep1Fragment();
			break;
		case 2:
			mBaseFragment=new ForgetPwdStep2Fragment();
			break;
		case 3:
			mBaseFragment=new ForgetPwdStep3Fragment();
			break;
		}
		setStep(step);
		mCurrentStep=step;
		// replace removes whatever the holder held and commits the new step's fragment.
		mBaseFragmentManager.beginTransaction().replace(R.id.register_fragment_holder, mBaseFragment).commit();
	}
	
	/**
	 * The current step gets the app_button_bg colour and cannot be clicked. Earlier steps are
	 * black and clickable, and later steps are black and not clickable. For example, at step 3 the
	 * labels for steps 1 and 2 accept taps.
	 */
	private void setStep(int step){
		switch (step) {
		case 1:
			mStep1TextView.setTextColor(getResources().getColor(R.color.app_button_bg));
			mStep2TextView.setTextColor(getResources().getColor(R.color.black));
			mStep3TextView.setTextColor(getResources().getColor(R.color.black));
			mStep1TextView.setClickable(false);
			mStep2TextView.setClickable(false);
			mStep3TextView.setClickable(false);
			break;
		case 2:
			mStep1TextView.setTextColor(getResources().getColor(R.color.black));
			mStep2TextView.setTextColor(getResources().getColor(R.color.app_button_bg));
			mStep3TextView.setTextColor(getResources().getColor(R.color.black));
			mStep1TextView.setClickable(true);
			mStep2TextView.setClickable(false);
			mStep3TextView.setClickable(false);
			break;
		case 3:
			mStep1TextView.setTextColor(getResources().getColor(R.color.black));
			mStep2TextView.setTextColor(getResources().getColor(R.color.black));
			mStep3TextView.setTextColor(getResources().getColor(R.color.app_button_bg));
			mStep1TextView.setClickable(true);
			mStep2TextView.setClickable(true);
			mStep3TextView.setClickable(false);
			break;
		}
	}
	@Override
	public void onBackPressed() {
		// At step 1 back closes the screen; steps 2 and 3 go back one step; any other value
		// ignores the press.
		switch (mCurrentStep) {
		case 1:
			super.onBackPressed();
			break;
		case 2:
			switchFragment(1);
			break;
		case 3:
			switchFragment(2);
			break;
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.step_1:
			switchFragment(1);
			break;
		case R.id.step_2:
			switchFragment(2);
			break;
		case R.id.step_3:
			switchFragment(3);
			break;
		}
	}
}
