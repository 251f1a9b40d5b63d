package cn.melsadex.android.net.http;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Posts an entity (the callers send a JSON text) to a URL on a worker thread
 * and hands the reply body to {@link AsyncHttpResponseHandler#onSuccess(String)}
 * on the UI thread. On a transport failure or HTTP error status the failure is
 * logged and handed to {@link AsyncHttpResponseHandler#onFailure(Throwable)} instead.
 */
public class AsyncHttpClient {
	private static final String TAG = "AsyncHttpClient";

	public AsyncHttpClient() {
	}

	public void post(Context context, final String url, final HttpEntity entity, final String contentType,
			final AsyncHttpResponseHandler responseHandler) {
		new Thread() {
			@Override
			public void run() {
				String reply = null;
				Exception failure = null;
				try {
					reply = RequestParams.post(url, EntityUtils.toByteArray(entity), contentType);
				} catch (Exception e) {
					Log.w(TAG, "POST " + url + " failed", e);
					failure = e;
				}
				final String body = reply;
				final Exception error = failure;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (error != null) {
							responseHandler.onFailure(error);
						} else {
							responseHandler.onSuccess(body);
						}
					}
				});
			}
		}.start();
	}
}
