/*
 * Holds process-wide static data: endpoint URLs built from a base server address, request
 * parameter keys, and session fields. LoginActivity writes the session fields after a successful
 * login, and MainActivity reads them. The server bases are read from system properties with
 * built-in defaults when the class initializes. Every API_ constant is concatenated from SERVER at
 * that moment, so a property set after the class loads has no effect. Session fields start as
 * empty strings or 0, and code checks access_token against the empty string to tell whether a
 * login has happened.
 */
package com.melsadex.join.minibay;

/**
 * @Description MiniBay程序中页面数据初始化
 */
public class MiniBayDataManager {

            /**
             * A system property of that name overrides the built-in default. It is read once, at
             * class initialization.
             */
            public static final String SERVER = System.getProperty("minibay.server", "https://203.0.113.10:12690/");
            /**
             * Resolved the same way as SERVER, from its own property.
             */
            public static final String PAY_SERVER = System.getProperty("minibay.pay_server", "https://apps.valbedor.com/");

    /**
     * Each endpoint is SERVER plus a relative path that does not start with a slash, so SERVER
     * must end with one.
     */
    public static final String API_TEST = SERVER + "app/member/test";
    public static final String API_LOGIN = SERVER + "app/login";
    public static final String API_LOGOUT = SERVER + "app/logout";


    public static final String API_GET_VERIFY_CODE =SERVER + "app/get_verify_code";

    public static final String API_QUERY_MERCHANTINFO = SERVER + "app/merchantinfo/query";

    public static final String API_CHECK_REGISTER = SERVER + "app/check_register";
    public static final String API_REQUEST_VERIFY_CODE = SERVER + "app/request_verify_code";
    public static final String API_CHECK_VERIFY_CODE = SERVER + "app/check_verify_code";
    public static final String API_REGISTER = SERVER + "app/register";
    public static final String API_RESET_PWD = SERVER + "app/member/reset_pwd";
    public static final String API_MODIFY_CELLPHONE = SERVER + "app/member/modify_cellphone";
    public static final String API_MODIFY_PWD = SERVER + "app/member/modify_pwd";

    public static final String API_BIND_PREPAID_CARD = SERVER + "app/member/bind_prepaid_card";
    public static final String API_CHECK_PRECARD_CARD = SERVER + "app/member/check_prepaid_card";
    public static final String API_MODIFY_CARD_PWD = SERVER + "app/member/modify_card_pwd";
    public static final String API_RESET_CARD_PWD = SERVER + "app/member/reset_card_pwd";
    public static final String API_QUERY_PREPAID_CARDS = SERVER + "app/member/query_prepaid_cards";
    public static final String API_QUERY_COMMISSION = SERVER + "app/member/query_commission";


    public static final String API_QUERY_BANK_CARDS = SERVER + "app/member/query_bank_cards";
    public static final String API_QUERY_MEMBERINFO = SERVER + "app/member/query";
    public static final String API_PREPAID_CARD_DETAIL = SERVER + "app/member/prepaid_card_detail";

    public static final String API_SAVE_AUTHENTICATION = SERVER + "app/member/save_authentication";

    public static final String API_MEMBER_FREEZE = SERVER + "app/member/freeze";
    public static final String API_MEMBER_UNFREEZE = SERVER + "app/member/unfreeze";
    public static final String API_MEMBER_REPORT = SERVER + "app/member/report";
    public static final String API_MEMBER_CANCEL_REPORT = SERVER + "app/member/cancel_report";
    public static final String API_MEMBER_ACTIVE = SERVER + "app/member/active";
    public static final String API_MEMBER_RECHARGE = SERVER + "app/member/recharge";
    public static final String API_MEMBER_QUERY_CONSUMPTION = SERVER + "app/member/query_consumption";
    public static final String API_MEMBER_CHECK_CVV = SERVER + "app/member/check_cvv";
    public static final String API_PRIVATE_KEY_SIGNATURE = SERVER + "app/private_key_signature";
    public static final String API_BIND_BANK_CARD = SERVER + "app/member/bind_bank_card";

    public static final String API_MODIFY_MEMBERINFO = SERVER + "app/member/modify";

    /**
     * Request parameter keys; LoginActivity uses these as RequestParams keys, and they are public
     * and not final.
     */
    public static String USERNAME = "username";
    public static String CELLPHONE = "cellphone";
    public static String MEMBER_ID = "memberid";
    public static String MEMBER_NAME = "membername";
    public static String EMAIL = "email";
    public static String PWD = "pwd";
    public static String VERIFYCODE = "verifycode";
    public static String VERIFYTYPE = "verifytype";
    public static String DEVICE_NO = "deviceno";
    public static String DEVICE_TYPE = "devicetype";


    public static String USER = "user";

    public static String ACCESSTOKEN = "accesstoken";


    /**
     * Empty until a successful login stores the returned token.
     */
    public static String access_token = "";
    public static String password = "";
    public static String cellphone = "";
    public static String member_name = "";
    public static String email = "";
    public static String idno = "";
    /**
     * 0 until a login stores the id returned by the server.
     */
    public static int member_id=0;
    // 1 普通用户 2 商户
    public static int member_type=0;
    /**
     * No initializer, so it holds the int default 0 until assigned.
     */
    public static int authorized_flag;
    public static int idtype=0;

    //member_type=2
    public static int first_login_flag = 1;
    /**
     * Empty until a merchant login fills it with four role flags.
     */
    public static int[] coo_parter_roles = new int[]{};

    /**
     * Distinct integer codes, 0 through 9, one per verification-code purpose.
     */
    public static int VERIFYCODE_LOGIN = 0;
    public static int VERIFYCODE_REGISTER = 1;
    public static int VERIFYCODE_RET_PWD = 2;
    public static int VERIFYCODE_MODIFY_PWD = 3;
    public static int VERIFYCODE_MODIFY_TEL= 4;

    public static int VERIFYCODE_BIND_PRECARD = 5;
    public static int VERIFYCODE_REPORT_LOSS = 6;
    public static int VERIFYCODE_FREEZE = 7;
    public static int VERIFYCODE_RELIEVE_LOSS= 8;
    public static int VERIFYCODE_UNFREEZE = 9;



    /**
     * All members are static, so an instance carries no state of its own.
     */
    public MiniBayDataManager() {
    }

}
