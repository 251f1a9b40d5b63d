/*
 * Wraps one private preferences file so callers store and read booleans and strings by key with a
 * single call.
 */
package com.melsadex.join.minibay.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes the app's preferences (one private file, "minibay").
 */
public class SharedPreferencesHelper {

	private static final String PREFS_NAME = "minibay";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		// commit() writes the change before returning, so the value is stored once the call
		// returns.
		prefs(context).edit().putBoolean(key, value).commit();
	}

	public static boolean getBoolean(Context context, String key, boolean def) {
		return prefs(context).getBoolean(key, def);
	}

	public static void putString(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).commit();
	}

	public static String getString(Context context, String key, String def) {
		// def comes back only when the key has never been stored.
		return prefs(context).getString(key, def);
	}
}
