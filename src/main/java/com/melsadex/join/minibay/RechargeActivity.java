/*
 * Runs a card recharge flow inside one fragment holder. onCreate wires the action bar's back image
 * to finish, copies the "cardid" extra into static mCardId and shows step 1. switchFragment swaps
 * between steps 1 and 2, while switchRechargeDetailFragment retitles the bar and shows a step 3
 * fragment built from a result string. The public static fields can be reached from any class, so
 * their values persist across activity instances until something overwrites them.
 */
package com.melsadex.join.minibay;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.melsadex.join.minibay.fragment.RechargeStep1Fragment;
import com.melsadex.join.minibay.fragment.RechargeStep2Fragment;
import com.melsadex.join.minibay.fragment.RechargeStep3Fragment;
import com.melsadex.join.minibay.widget.ActionBar;

import org.json.JSONObject;

public class RechargeActivity extends BaseActivity{
    
    ActionBar mActionBar;
    
    FrameLayout mFragmentHolder;
    
    FragmentManager mBaseFragmentManager;
    
    Fragment mBaseFragment;
    
    /**
     * These static values outlive the activity. onCreate sets mCardId from the "cardid" extra, and
     * RechargeStep1Fragment sets afresh, for each recharge, every value steps 2 and 3 read
     * (mCardId, mAmount, mCvv, type, mOnlineType, a new mParams, recharge_state back to 0).
     */
    public static String mCardId = "";
    
    public static String mCvv = "";
    
    public static JSONObject mParams;
    
    public static double mAmount;
    
    public static String merchant_online_id = "";
    
    public static String merchant_no_card_pay_id = "";
    
    //用来标识在线充值类型--卡支付--网银支付
    public static int ONLINE_TYPE_CARD = 2;
    
    /**
     * The two online types are 1 (net banking) and 2 (card).
     */
    public static int ONLINE_TYPE_NET = 1;
    
    /**
     * Starts as ONLINE_TYPE_CARD, i.e. 2, when the class loads.
     */
    public static int mOnlineType = ONLINE_TYPE_CARD;
    
    public static int RECHARGE_TYPE_EPAY = 1;
    
    public static int RECHARGE_TYPE_BANKPAY = 2;
    
    /**
     * Starts as RECHARGE_TYPE_EPAY, i.e. 1.
     */
    public static int type = RECHARGE_TYPE_EPAY;
    
    public static int recharge_state = 0;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        mActionBar = (ActionBar)findViewById(R.id.recharge_actionbar);
        mActionBar.getTitleView().setText(getResources().getString(R.string.recharge));        
        mActionBar.getBackImage().setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        // getStringExtra returns null when the intent has no "cardid" extra, so mCardId can become
        // null rather than keeping its "" start value.
        mCardId = getIntent().getStringExtra("cardid");
        Log.i(TAG, "cardid:"+mCardId);
        
        mFragmentHolder = (FrameLayout)findViewById(R.id.recharge_fragment_holder);
        mBaseFragmentManager = getSupportFragmentManager();
        
        switchFragment(1);
    }       
    
    /**
     * Step 3 is not a case here because it needs a result string and goes through
     * switchRechargeDetailFragment. Any value other than 1 or 2 keeps the current mBaseFragment
     * and replaces the holder with it again.
     */
    public void switchFragment(int step){
        switch(step){
        case 1:
            mBaseFragment = new RechargeStep1Fragment();
            break;
        case 2:
            mBaseFragment = new RechargeStep2Fragment();
            break;
        }
        // replace is committed without addToBackStack, so the system back action leaves the
        // activity instead of returning to an earlier step.
        mBaseFragmentManager.beginTransaction().replace(R.id.recharge_fragment_holder, mBaseFragment).commit();
    }
    
    public void switchRechargeDetailFragment(String resultString){
        // The title is changed only here, and switchFragment never restores it, so it stays
        // "recharge_detail" for the rest of this activity instance.
        mActionBar.getTitleView().setText(getResources().getString(R.string.recharge_detail));
        mBaseFragment = RechargeStep3Fragment.createFragment(resultString);
        mBaseFragmentManager.beginTransaction().replace(R.id.recharge_fragment_holder, mBaseFragment).commit();
    }
    
}
