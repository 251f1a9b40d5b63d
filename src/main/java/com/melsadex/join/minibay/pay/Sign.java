/*
 * Signs outgoing payment data and checks incoming signatures with key files kept in the app's
 * private files directory. sign picks one of two key files by merchant type and loads it with
 * PrivateKey.buildKey. It then Base64-encodes the UTF-8 bytes of the data and passes that text to
 * SecureLink.Sign. check loads one fixed key file and asks SecureLink.verifyAuthToken whether the
 * signature matches the Base64 form of the given string. Each call builds its own key and
 * SecureLink, so calls share no state.
 */
package com.melsadex.join.minibay.pay;

import android.util.Log;

import valbedor.PrivateKey;
import valbedor.SecureLink;

import com.melsadex.join.minibay.RechargeActivity;

import java.io.File;

public class Sign {

	/**
	 * Logs and returns null if the files directory is absent or the key cannot be built;
	 * exceptions from encoding or signing go to the caller.
	 */
	public String sign(String merId, String data, int mertype) throws Exception{
		String strFilePath = null;
		boolean bRet = false;
		PrivateKey key = null;
		SecureLink sl = null;
		String strcontentTmp = "";
		String strResult = null;

		key = new PrivateKey();
		strFilePath="/data/data/com.melsadex.join.minibay/files/";
		
		//Check The Parameter
		if (strFilePath == null || "".equals(strFilePath)) {
			Log.i("Sign", "找不到商户私钥存放路径!");
			return null;
		}

		//Check Path Exists?
		File file = new File(strFilePath);
		if (!file.exists()) {
			Log.i("Sign", "签名文件不存在");
			return null;
		}

		// Bank-pay recharges use MerPrK_bank.key and every other type uses MerPrK.key, both in the
		// same directory.
		if (RechargeActivity.RECHARGE_TYPE_BANKPAY == mertype) {
			strFilePath +="MerPrK_bank" + ".key";
		} else {
			strFilePath = strFilePath+"MerPrK" + ".key";
		}
		Log.i("Sign",strFilePath);
		//Init Private Key
		bRet = key.buildKey(merId, 0, strFilePath);
		if (!bRet) {
			Log.i("Sign", "build key error!");
			return null;
		}

		sl = new SecureLink(key);

		//签名
		strcontentTmp=new String(Base64.encode(data.getBytes("UTF-8")));
		strResult = sl.Sign(strcontentTmp);
		return strResult;
	}


	/**
	 * Returns false if the key file cannot be loaded; unlike sign, it does not first test that the
	 * directory exists.
	 */
	public boolean check(String Checkstrs, String signStrs)
	{
		String strFilePath  = null;
		String strcontentTmp="";
		PrivateKey key = null;
		SecureLink sl = null;
		boolean bFlag = false;                   // 返回值
		boolean bRet = false;                    // 函数返回信息

		key = new PrivateKey();

		//Check The Parameter
		strFilePath="/data/data/com.melsadex.join.minibay/files/";
		if (strFilePath == null || "".equals(strFilePath)) {
			System.out.println("找不到CP公钥存放路径!");
			return false;
		}

		//Init Public Key
		strFilePath = strFilePath + "PgPubk.key";  //字符串末尾路径为公钥文件的名称
		bRet = key.buildKey("999999999999999", 0, strFilePath);
		if (!bRet) {
			System.out.println("build key error!");
			return false;
		}
		// Verification runs over the Base64 text, so this must match the encoding used when the
		// signature was made.
		strcontentTmp=new String(Base64.encode(Checkstrs.getBytes()));

		sl = new SecureLink(key);

		bFlag = sl.verifyAuthToken(strcontentTmp, signStrs);
		return bFlag;
	}

	public static void main(String[] args) throws Exception{

	}

}
