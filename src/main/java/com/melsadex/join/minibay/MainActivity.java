/*
 * Hosts four bottom tabs, each of which swaps a new fragment into fragment_holder. onCreate starts
 * an update check, sets up the tabs and shows HomePageFragment. onResume reads the static login
 * state that LoginActivity fills, and prompts a merchant whose first_login_flag is 0 to change the
 * login password, once per login. Back presses must come twice within TIPS_SHOW_TIME to close the
 * activity.
 */
package com.melsadex.join.minibay;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.melsadex.join.minibay.fragment.CardBarFragment;
import com.melsadex.join.minibay.fragment.HomePageFragment;
import com.melsadex.join.minibay.fragment.MyInfoFragment;
import com.melsadex.join.minibay.fragment.NearbyFragment;
import com.melsadex.join.minibay.personinfo.ModifyControlActivity;
import com.melsadex.join.minibay.utils.AutoUpdateHelper;
import com.melsadex.join.minibay.utils.DialogUtils;
import com.melsadex.join.minibay.widget.IconTextView;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    public static String TAG = MainActivity.class.getSimpleName();
    public static final int titleBar_Homepage = 1;
    public static final int titleBar_Nearby = 2;
    public static final int titleBar_Cardbar = 3;
    public static final int titleBar_Myinfo = 4;

    BaseFragment mBaseFragment;
    FragmentManager mBaseFragmentManager;
    FrameLayout mFragmentHolder;

    IconTextView mTextView1, mTextView2, mTextView3, mTextView4, mTextView5;
    /**
     * The tab currently selected; onClick unselects it before selecting the tapped tab, so only
     * one tab is selected at a time.
     */
    IconTextView currentView;

    /**
     * Static, so it keeps its value across activity instances. It starts true, onResume clears it
     * after showing the prompt, and a successful login sets it back to true.
     */
    public static boolean isFirstLogin = true;//登录一次后不再自动弹出修改密码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        AutoUpdateHelper.checkForUpdate(this);

        initViews();
        mBaseFragment = new HomePageFragment();
        mBaseFragmentManager = getSupportFragmentManager();
        // The first fragment matches the home tab that initViews marks as selected.
        mBaseFragmentManager.beginTransaction().replace(R.id.fragment_holder, mBaseFragment).commit();
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 如果是商户，并且需要修改登陆密码
        if (isFirstLogin && !MiniBayDataManager.access_token.equals("") && MiniBayDataManager.member_type == 2 && MiniBayDataManager.first_login_flag == 0) {
            DialogUtils.showDialog(MainActivity.this, getResources().getString(R.string.tip_modify_loginpwd),
                    getResources().getString(R.string.modify_pwd),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(MainActivity.this, ModifyControlActivity.class);
                            intent.putExtra("type", ModifyControlActivity.INFO_MODIFY_LOGIN_PWD);
                            startActivity(intent);
                        }
                    });


            // Cleared as soon as the dialog is shown, whatever the user does with it, so later
            // resumes skip the prompt until the next login.
            isFirstLogin = false;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    private void initViews() {

        mFragmentHolder = (FrameLayout) findViewById(R.id.fragment_holder);

        mTextView1 = (IconTextView) findViewById(R.id.titlebar_textview1);
        mTextView2 = (IconTextView) findViewById(R.id.titlebar_textview2);
        mTextView3 = (IconTextView) findViewById(R.id.titlebar_textview3);
        mTextView4 = (IconTextView) findViewById(R.id.titlebar_textview4);

        mTextView1.setIcon(R.drawable.pop_index_icon_sl);
        mTextView2.setIcon(R.drawable.pop_near_icon_sl);
        mTextView3.setIcon(R.drawable.pop_cardclub_icon_sl);
        mTextView4.setIcon(R.drawable.pop_my_icon_sl);

        mTextView1.setText(getResources().getString(R.string.homepage));
        mTextView2.setText(getResources().getString(R.string.nearby));
        mTextView3.setText(getResources().getString(R.string.cardbar));
        mTextView4.setText(getResources().getString(R.string.myinfo));

        mTextView1.setOnClickListener(this);
        mTextView2.setOnClickListener(this);
        mTextView3.setOnClickListener(this);
        mTextView4.setOnClickListener(this);

        // The home tab starts selected so that the first tap on it returns early instead of
        // rebuilding the home fragment.
        mTextView1.setSelected(true);
        currentView = mTextView1;
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.titlebar_textview1:
                // A tap on the selected tab returns early, so no transaction runs and the visible
                // fragment keeps its state.
                if (mTextView1.isSelected()) {
                    return;
                } else {
                    currentView.setSelected(false);
                    mTextView1.setSelected(true);
                    mBaseFragment = new HomePageFragment();
                    currentView = mTextView1;
                }
                break;

            case R.id.titlebar_textview2:
                if (mTextView2.isSelected()) {
                    return;
                } else {
                    currentView.setSelected(false);
                    mTextView2.setSelected(true);
                    mBaseFragment = new NearbyFragment();
                    currentView = mTextView2;
                }
                break;

            case R.id.titlebar_textview3:
                if (mTextView3.isSelected()) {
                    return;
                } else {
                    currentView.setSelected(false);
                    mTextView3.setSelected(true);
                    mBaseFragment = new CardBarFragment();
                    currentView = mTextView3;
                }
                break;

            case R.id.titlebar_textview4:
                if (mTextView4.isSelected()) {
                    return;
                } else {
                    currentView.setSelected(false);
                    mTextView4.setSelected(true);
                    mBaseFragment = new MyInfoFragment();
                    currentView = mTextView4;
                }
                break;

            default:
                break;
        }

        // Every tab switch builds a fresh fragment instance and replaces the old one, so the
        // previous tab's state is not kept.
        mBaseFragmentManager.beginTransaction().replace(R.id.fragment_holder, mBaseFragment).commit();
    }


    private static final int TIPS_SHOW_TIME = 2000;//exit key touch time
    /**
     * Starts at 0, so the first back press always shows the toast: the current time minus 0 is far
     * above 2000.
     */
    private long exitTime = 0;

    @Override
    public void onBackPressed() {
        // Trace: a press at time t shows the toast and records t. A second press at t+1500 gives
        // 1500, which is not above 2000, so the activity finishes. A press at t+2500 shows the
        // toast again and restarts the window.
        if ((System.currentTimeMillis() - exitTime) > TIPS_SHOW_TIME) {
            Toast.makeText(this, "再按一次退出应用程序", Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            this.finish();
        }

    }
}
