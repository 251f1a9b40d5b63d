package com.melsadex.join.minibay.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Password hashing (MD5) and keyboard helpers.
 */
public class OperationUtils {

	private static final char[] HEX_LOWER = "0123456789abcdef".toCharArray();
	private static final char[] HEX_UPPER = "0123456789ABCDEF".toCharArray();

	/**
	 * MD5 of the UTF-8 bytes of text as 32 hex characters: mode 0 (login passwords) lower-case,
	 * mode 1 (card and pay passwords) upper-case.
	 */
	public static String getMD5(String text, int mode) {
		byte[] digest;
		try {
			digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
		char[] hex = mode == 1 ? HEX_UPPER : HEX_LOWER;
		char[] out = new char[digest.length * 2];
		for (int i = 0; i < digest.length; i++) {
			out[i * 2] = hex[(digest[i] >> 4) & 0x0f];
			out[i * 2 + 1] = hex[digest[i] & 0x0f];
		}
		return new String(out);
	}

	/**
	 * Hides the soft keyboard of the activity's window.
	 */
	public static void hideKeyboard(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = activity.getCurrentFocus();
		if (view == null) {
			view = activity.getWindow().getDecorView();
		}
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
}
