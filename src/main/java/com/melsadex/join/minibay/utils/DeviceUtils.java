package com.melsadex.join.minibay.utils;

import android.content.Context;
import android.provider.Settings;

import java.util.UUID;

/**
 * Device identification sent with login and registration ("deviceno", "devicetype").
 */
public class DeviceUtils {

	/** Preference key of the generated id used when the device has no ANDROID_ID. */
	private static final String KEY_DEVICE_ID = "device_id";

	/**
	 * Settings.Secure.ANDROID_ID; when the device has none, a random UUID generated once and
	 * kept in the app's preferences.
	 */
	public static String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (id != null && id.length() > 0) {
			return id;
		}
		id = SharedPreferencesHelper.getString(context, KEY_DEVICE_ID, "");
		if (id.length() == 0) {
			id = UUID.randomUUID().toString().replace("-", "");
			SharedPreferencesHelper.putString(context, KEY_DEVICE_ID, id);
		}
		return id;
	}

	/**
	 * The device type: always "android".
	 */
	public static String getDeviceType(Context context) {
		return "android";
	}
}
