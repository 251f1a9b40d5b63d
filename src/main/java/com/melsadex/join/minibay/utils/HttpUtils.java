package com.melsadex.join.minibay.utils;

import java.util.Map;

import android.util.Log;

import cn.melsadex.android.net.http.RequestParams;

/**
 * Blocking form POST for the payment gateway. Call it off the UI thread; the
 * callback runs on the calling thread, with null as the body on failure.
 */
public class HttpUtils {
	private static final String TAG = "HttpUtils";

	public static void sendPost(String url, Map<String, String> params, StringResponse cb) {
		RequestParams form = new RequestParams();
		for (Map.Entry<String, String> param : params.entrySet()) {
			form.put(param.getKey(), param.getValue());
		}
		String body = null;
		try {
			body = form.syncPost(url);
		} catch (Exception e) {
			Log.w(TAG, "POST " + url + " failed", e);
		}
		cb.onSuccess(body);
	}
}
