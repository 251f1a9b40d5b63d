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
 * only logged and the handler is not called (no caller handles failure).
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
				final String body;
				try {
					body = RequestParams.post(url, EntityUtils.toByteArray(entity), contentType);
				} catch (Exception e) {
					Log.w(TAG, "POST " + url + " failed", e);
					return;
				}
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						responseHandler.onSuccess(body);
					}
				});
			}
		}.start();
	}
}
