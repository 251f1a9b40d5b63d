/*
 * Runs a three-step registration wizard in one fragment holder with three step labels above it.
 * switchFragment builds a fresh step fragment, recolours the labels and sets which ones can be
 * tapped via setStep, records mCurrentStep, then replaces the holder's content. The back button
 * and taps on earlier labels both route through switchFragment, so every move goes back at least
 * one step. The static tel, email, code and pwd fields hold registration values that any class can
 * read or set.
 */
package com.melsadex.join.minibay;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melsadex.join.minibay.fragment.RegisterStep1Fragment;
import com.melsadex.join.minibay.fragment.RegisterStep2Fragment;
import com.melsadex.join.minibay.fragment.RegisterStep3Fragment;
import com.melsadex.join.minibay.widget.ActionBar;

public class RegisterActivity extends BaseActivity implements View.OnClickListener{

    ActionBar mActionBar;
    
    FrameLayout mFragmentHolder;
    
    FragmentManager mBaseFragmentManager;
    
    Fragment mBaseFragment;
    
    /**
     * Set to this in onCreate and returned by getMainActivity; it stays null until onCreate runs.
     */
    RegisterActivity mRegisterActivity;
    
    TextView mStep1TextView;
    
    TextView mStep2TextView;
    
    TextView mStep3TextView;
    
    /**
     * Mirrors the last step given to switchFragment; onBackPressed uses it to pick the previous
     * step.
     */
    int mCurrentStep = 1;
    
    //电话号码
    public static String tel;
    
    public static String email;
    
    //验证码
    public static String code;
    
    //密码
    public static String pwd;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);        
        mRegisterActivity = this;
        
        // initViews must run before switchFragment(1), because setStep dereferences the three
        // label views and switchFragment needs mBaseFragmentManager; in the other order, a
        // NullPointerException would occur.
        initViews();
        mBaseFragmentManager = getSupportFragmentManager();        
        switchFragment(1);
    }   
    
    public RegisterActivity getMainActivity() {
        return mRegisterActivity;
    }

    
    private void initViews(){
        mActionBar = (ActionBar)findViewById(R.id.register_bar);
        mActionBar.getTitleView().setText(getResources().getString(R.string.user_register));        
        mActionBar.getBackImage().setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();                
            }

        });
        mFragmentHolder = (FrameLayout)findViewById(R.id.register_fragment_holder);
        
        mStep1TextView = (TextView)findViewById(R.id.step_1);
        mStep2TextView = (TextView)findViewById(R.id.step_2);
        mStep3TextView = (TextView)findViewById(R.id.step_3);
        
        // All three labels share this listener, but setStep's clickability decides which taps
        // actually arrive.
        mStep1TextView.setOnClickListener(this);
        mStep2TextView.setOnClickListener(this);
        mStep3TextView.setOnClickListener(this);
        
    }
    
    /**
     * For a step outside 1 to 3, mBaseFragment and the labels stay unchanged, yet mCurrentStep
     * still takes the value. For example, after switchFragment(4), a back press matches no case
     * and does nothing.
     */
    public void switchFragment(int step){
        switch(step){
        case 1:
            mBaseFragment = new RegisterStep1Fragment();
            break;
        case 2:
            mBaseFragment = new RegisterStep2Fragment();
            break;
        case 3:
            mBaseFragment = new RegisterStep3Fragment();
            break;
        }
        setStep(step);
        mCurrentStep = step;
        // The transaction is not added to the back stack, so backward navigation relies entirely
        // on onBackPressed below.
        mBaseFragmentManager.beginTransaction().replace(R.id.register_fragment_holder, mBaseFragment).commit();
       
    }
    
    /**
     * Highlights the current step in app_button_bg and the rest in black. Only steps before the
     * current one are clickable, so taps can go back but never skip ahead; on step 3, labels 1 and
     * 2 respond and label 3 does not.
     */
    private void setStep(int step){
        switch(step){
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
        // Steps back one screen per press: step 3 goes to 2, step 2 goes to 1, and only on step 1
        // does the default handling run and leave the activity.
        switch(mCurrentStep){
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
        // Tapping an earlier label creates a new fragment instance for that step, so views on the
        // earlier screen start fresh.
        switch(v.getId()){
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
