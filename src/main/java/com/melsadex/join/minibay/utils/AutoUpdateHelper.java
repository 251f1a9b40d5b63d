package com.melsadex.join.minibay.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;

import org.json.JSONException;
import org.json.JSONObject;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.http.RequestParams;

import com.melsadex.join.minibay.MiniBayDataManager;

/**
 * Asks the backend for the latest app version and tells the user when a newer one exists.
 */
public class AutoUpdateHelper {

	private static final String API_CHECK_VERSION = MiniBayDataManager.SERVER + "app/check_version";

	/**
	 * Posts to app/check_version; when the reply's version_code is greater than the installed
	 * versionCode, shows "发现新版本 <version_name>" with a 确定 button. Shows nothing when the
	 * backend can't be reached, the reply doesn't parse or has a non-zero ret, the version is not
	 * newer, or the activity is finishing.
	 */
	public static void checkForUpdate(final Activity activity) {
		JSONApiHelper.callJSONAPI(activity, JSONApiHelper.CallbackType.NoCache, API_CHECK_VERSION,
				new RequestParams(), new JSONApiHelper.StringResponseListener() {
					@Override
					public void onResponse(String content) {
						if (content == null) {
							return;
						}
						try {
							JSONObject json = new JSONObject(content);
							if (json.optInt("ret", 0) != 0) {
								return;
							}
							int latest = json.getInt("version_code");
							int installed = activity.getPackageManager()
									.getPackageInfo(activity.getPackageName(), 0).versionCode;
							if (latest <= installed || activity.isFinishing()) {
								return;
							}
							String name = json.optString("version_name", "");
							if (name.length() == 0) {
								name = String.valueOf(latest);
							}
							new AlertDialog.Builder(activity)
									.setMessage("发现新版本 " + name)
									.setPositiveButton("确定", null)
									.show();
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						}
					}
				});
	}
}
