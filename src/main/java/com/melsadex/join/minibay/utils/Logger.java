package com.melsadex.join.minibay.utils;

import android.util.Log;

/**
 * Debug logging.
 */
public class Logger {

	/**
	 * android.util.Log.d; a null message is logged as "null" (Log.d rejects null).
	 */
	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}
}
