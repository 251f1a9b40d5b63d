package com.melsadex.join.protocol.a7;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.melsadex.android.net.http.RequestParams;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

/**
 * Protocol A7 client: posts form fields to a root URL and turns the JSON reply
 * into a bean with Gson (only @Expose fields). getHelper() returns a new helper
 * each time and each call copies its url when it starts, so overlapping calls
 * never share settings.
 */
public class ServiceHelper {
	private static final String TAG = "ServiceHelper";
	private static final Gson GSON = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

	/** Reply format; JSON is the only one and the default. */
	public enum SerializerType {
		JSON
	}

	/**
	 * Called on the UI thread: isSuccess is false on a transport failure;
	 * result is null when the reply does not parse.
	 */
	public interface ResponseHandlerT<T> {
		void onResponse(boolean isSuccess, T result);
	}

	private String rootUrl;
	private SerializerType serializerType = SerializerType.JSON;

	public static ServiceHelper getHelper() {
		return new ServiceHelper();
	}

	public void setRootUrl(String rootUrl) {
		this.rootUrl = rootUrl;
	}

	/** Only JSON exists, so this only records the choice. */
	public void setSerializerType(SerializerType serializerType) {
		this.serializerType = serializerType;
	}

	public <T> void callServiceAsync(Context context, final RequestParams params, final Class<T> clazz,
			final ResponseHandlerT<T> handler) {
		final String url = rootUrl;
		new Thread() {
			@Override
			public void run() {
				String body = null;
				try {
					body = params.syncPost(url);
				} catch (Exception e) {
					Log.w(TAG, "POST " + url + " failed", e);
				}
				T parsed = null;
				if (body != null) {
					try {
						parsed = GSON.fromJson(body, clazz);
					} catch (JsonParseException e) {
						Log.w(TAG, "unparsable reply from " + url, e);
					}
				}
				final boolean success = body != null;
				final T result = parsed;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						handler.onResponse(success, result);
					}
				});
			}
		}.start();
	}
}
