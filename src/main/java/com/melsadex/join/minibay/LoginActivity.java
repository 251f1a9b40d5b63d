/*
 * Collects a username and password, checks them on the device, and posts them with device
 * identifiers to the login endpoint through ServiceHelper. A successful reply copies the returned
 * member fields into MiniBayDataManager's static fields, saves the username and an AES-encrypted
 * password in shared preferences, sets MainActivity.isFirstLogin and finishes the screen. Each
 * failed reply raises mErrorCount, and the fifth failure calls getVercode, which stores the
 * server's code in vercode, sets mVerifyType to 1 and shows the code row. From then on, login()
 * compares the typed code with vercode before it sends anything.
 */
package com.melsadex.join.minibay;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.http.RequestParams;

import com.melsadex.join.minibay.jsondata.LoginInfo;
import com.melsadex.join.minibay.utils.AESEncryptor;
import com.melsadex.join.minibay.utils.DeviceUtils;
import com.melsadex.join.minibay.utils.DialogUtils;
import com.melsadex.join.minibay.utils.OperationUtils;
import com.melsadex.join.minibay.utils.SharedPreferencesHelper;
import com.melsadex.join.minibay.widget.ActionBar;
import com.melsadex.join.protocol.a7.ServiceHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    EditText mUserEditText;
    EditText mPwdEditText;
    ActionBar mActionBar;

    TextView mRegisterTextView;
    TextView mForgetPwdTextView;

    ImageView mClearImg;
    ImageView mShowPswImg;
    Button mLoginButton;

    /**
     * True while the password is masked; the show_psw click flips it after switching the input
     * type, so the icon and the input type stay paired.
     */
    boolean isHidden = true;

    /**
     * Counts failed login replies; it is reset from 5 back to 4, so it never goes above 5.
     */
    int mErrorCount = 0;
    /**
     * 0 until a verification code has been fetched, then 1 for the rest of this activity's life;
     * login() checks the code only when it is 1.
     */
    int mVerifyType = 0;


    /**
     * Row holding the code field; it stays hidden until showVercode makes it visible.
     */
    LinearLayout mEnterCode;
    EditText mVercodeEditText;
    /**
     * Last code returned by the server; it is shown on screen and compared case-insensitively in
     * login().
     */
    String vercode;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // initViews must run first, because initListener attaches listeners to the views it looks
        // up.
        initViews();
        initListener();

    }

    private void initViews() {

        //初始化actionbar
        mActionBar = (ActionBar) findViewById(R.id.login_bar);
        mActionBar.getTitleView().setText(getResources().getString(R.string.user_login));
        mActionBar.getBackImage().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The register text is inflated with attachToRoot true, so it becomes a child of the
        // action bar and the next findViewById on the bar can find it.
        LayoutInflater.from(this).inflate(R.layout.textview_register, mActionBar, true);
        mRegisterTextView = (TextView) mActionBar.findViewById(R.id.actionbar_register);


        mLoginButton = (Button) findViewById(R.id.login_btn);

        mClearImg = (ImageView) findViewById(R.id.clear);
        mShowPswImg = (ImageView) findViewById(R.id.show_psw);

        mUserEditText = (EditText) findViewById(R.id.username);
        mPwdEditText = (EditText) findViewById(R.id.password);

        mForgetPwdTextView = (TextView) findViewById(R.id.forget_pwd_tv);


        mEnterCode=(LinearLayout)findViewById(R.id.enter_code);
        mVercodeEditText=(EditText)findViewById(R.id.code_et);

    }

    /**
     * Runs from the getVercode response once vercode is set: it reveals the code row, puts the
     * code in a text view that fetches a fresh code when tapped, and pushes the login button down.
     */
    public void showVercode() {

        mEnterCode.setVisibility(View.VISIBLE);
        TextView showcode=(TextView)findViewById(R.id.vercode);
        showcode.setText(vercode);
        showcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getVercode();
            }
        });

        // The cast requires the login button's parent to be a RelativeLayout; with any other
        // parent type this throws ClassCastException.
        RelativeLayout.LayoutParams llp=(RelativeLayout.LayoutParams)mLoginButton.getLayoutParams();
        llp.topMargin=200;
    }

    private void initListener() {

        mClearImg.setOnClickListener(this);
        mForgetPwdTextView.setOnClickListener(this);
        mShowPswImg.setOnClickListener(this);
        mRegisterTextView.setOnClickListener(this);
        mLoginButton.setOnClickListener(this);

        // Shows the clear icon only while the username field has text; it hides the icon again
        // once the field is empty.
        mUserEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s.toString())) {
                    mClearImg.setVisibility(View.VISIBLE);
                } else {
                    mClearImg.setVisibility(View.GONE);
                }
            }
        });

        // The same rule for the password field and its show-password icon.
        mPwdEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s.toString())) {
                    mShowPswImg.setVisibility(View.VISIBLE);
                } else {
                    mShowPswImg.setVisibility(View.GONE);
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clear:
                mUserEditText.setText("");
                break;
            case R.id.show_psw:
                // After a change of input type, the cursor is set back to the end of the text in
                // both branches.
                if (isHidden) {
                    mPwdEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    mShowPswImg.setImageResource(R.drawable.icon_view02);
                    mPwdEditText.setSelection(mPwdEditText.getText().toString().length());
                } else {
                    mPwdEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    mShowPswImg.setImageResource(R.drawable.icon_view01);
                    mPwdEditText.setSelection(mPwdEditText.getText().toString().length());
                }
                isHidden = !isHidden;
                break;
            case R.id.login_btn:
                // Username emptiness is checked before password, so only one toast shows; login()
                // runs only when both fields are non-empty.
                if (mUserEditText.getText().toString().equals("")) {
                    Toast.makeText(this, "请输入用户名", 3000).show();
                } else if (mPwdEditText.getText().toString().equals("")) {
                    Toast.makeText(this, "请输入密码", 3000).show();
                } else {
                    login();
                }
                break;
            case R.id.forget_pwd_tv:
                Intent forgetPwdIntent = new Intent(this, ForgetPwdActivity.class);
                startActivity(forgetPwdIntent);
                break;
            case R.id.actionbar_register:
                Intent registerIntent = new Intent(this, RegisterActivity.class);
                startActivity(registerIntent);
                break;
            default:
                break;
        }
    }

    private void login() {

        // Only after a code has been fetched: a mismatch stops here with no network call. For
        // example, vercode "aB3d" with typed "AB3D" passes because the comparison ignores case.
        if(mVerifyType==1 && !mVercodeEditText.getText().toString().equalsIgnoreCase(vercode)){
            Toast.makeText(this, "验证码错误", 3000).show();
            return;
        }


        RequestParams params = new RequestParams();

        params.put(MiniBayDataManager.USERNAME, mUserEditText.getText().toString());
        // The password is sent as the OperationUtils.getMD5 result, not as the typed text.
        params.put(MiniBayDataManager.PWD, OperationUtils.getMD5(mPwdEditText.getText().toString(),0));
        params.put(MiniBayDataManager.DEVICE_NO, DeviceUtils.getDeviceId(this));
        params.put(MiniBayDataManager.DEVICE_TYPE, DeviceUtils.getDeviceType(this));
        params.put("verifyflag", "0");
        // Sent uppercased; before the code row appears, this field is normally empty, so an empty
        // string is sent.
        params.put(MiniBayDataManager.VERIFYCODE, mVercodeEditText.getText().toString().toUpperCase());



        /** 调用ProtocalA7登录页面  */
        ServiceHelper helplogin = ServiceHelper.getHelper();
        /** 设置基本地址 */
        helplogin.setRootUrl(MiniBayDataManager.API_LOGIN);
        /** 设置接口中json序列化方法 */
        helplogin.setSerializerType(ServiceHelper.SerializerType.JSON);

        /** 启动Loding框 */
        DialogUtils.showLoadingDailog(LoginActivity.this, getResources().getString(R.string.tip_login));

        // The call is asynchronous; the loading dialog shown above is hidden first thing in the
        // callback, whatever the outcome.
        helplogin.callServiceAsync(LoginActivity.this, params,
                LoginInfo.class, new ServiceHelper.ResponseHandlerT<LoginInfo>() {
                    @Override
                    public void onResponse(boolean isSuccess, LoginInfo results) {
                        /** 关闭Loding框 */
                        DialogUtils.hideLoadingDialog();
                        Log.i(TAG, "isSuccess:" + isSuccess);
                        // A null result counts as a server error; nothing else changes and
                        // mErrorCount is not raised.
                        if (results == null) {
                            Toast.makeText(getApplicationContext(), "服务器异常，请稍后再试", 3000).show();
                        } else {
                            // A ret of 0 means success; any other value shows the server's
                            // ret_msg.
                            if (results.getRet() == 0) {

                                Toast.makeText(getApplicationContext(), "登录成功", 3000).show();

                                MiniBayDataManager.access_token = results.getAccess_token();

                                MiniBayDataManager.member_name = results.getMember_name();
                                MiniBayDataManager.member_id = results.getMember_id();
                                MiniBayDataManager.member_type = results.getMember_type();
                                // These come from the edit texts, not from the reply, and
                                // cellphone receives whatever was typed as the username.
                                MiniBayDataManager.password = mPwdEditText.getText().toString();
                                MiniBayDataManager.cellphone = mUserEditText.getText().toString();

                                // Only merchant logins (type 2) fill these. The role array order
                                // is project manager, project executive, market manager, market
                                // executive.
                                if (MiniBayDataManager.member_type == 2) {
                                    MiniBayDataManager.first_login_flag = results.getFirst_login_flag();
                                    MiniBayDataManager.coo_parter_roles = new int[]{results.getProject_manager_flag(), results.getProject_executive_flag(), results.getMarket_manager_flag(), results.getMarket_executive_flag()};
                                }

                                // An encryption or storage failure only prints the stack trace;
                                // the login still completes and the screen closes.
                                try {

                                    String pwd = AESEncryptor.encrypt("AES_KEY_PLACEHOLDER", mPwdEditText.getText().toString());
                                    SharedPreferencesHelper.putString(LoginActivity.this, "username", mUserEditText.getText().toString());
                                    SharedPreferencesHelper.putString(LoginActivity.this, "password", pwd);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // Re-arms the change-password prompt that MainActivity.onResume
                                // shows once per login.
                                MainActivity.isFirstLogin = true;

                                LoginActivity.this.finish();

                            } else {
                                Toast.makeText(getApplicationContext(), results.getRet_msg(), 3000).show();
                                // Trace: failures 1 to 4 only show the toast; the 5th sets the
                                // count to 4 and fetches a code; the 6th reaches 5 again and
                                // fetches a new code, and so on.
                                mErrorCount++;
                                // 连续失败后请求验证码，之后每次失败都重新获取
                                if (mErrorCount == 5) {
                                    mErrorCount = 4;
                                    getVercode();
                                }
                            }
                        }

                    }
                });

    }


    /**
     * Sends only the device id, with no caching. A reply with ret 0 stores the code, sets
     * mVerifyType and shows the row; any other ret is ignored, and malformed JSON only prints a
     * stack trace.
     */
    private void getVercode() {


        RequestParams params = new RequestParams();
        params.put(MiniBayDataManager.DEVICE_NO, DeviceUtils.getDeviceId(this));

        JSONApiHelper.callJSONAPI(getApplicationContext(), JSONApiHelper.CallbackType.NoCache,
                MiniBayDataManager.API_GET_VERIFY_CODE,
                params,
                new JSONApiHelper.StringResponseListener() {
                    @Override
                    public void onResponse(String content) {
                        try {
                            JSONObject root = new JSONObject(content);
                            if (root.getInt("ret") == 0) {

                                vercode = root.getString("verify_code");
                                mVerifyType=1;
                                showVercode();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

    }


}
