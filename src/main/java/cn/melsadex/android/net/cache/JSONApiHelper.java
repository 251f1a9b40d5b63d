package cn.melsadex.android.net.cache;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.melsadex.android.net.http.RequestParams;

/**
 * Posts form fields to a backend URL and returns the reply text.
 * <p>
 * On a transport failure (no connection, timeout, HTTP error status)
 * {@link #callJSONAPI} passes an empty string "" to the listener, never null:
 * almost every caller runs {@code new JSONObject(content)} inside a
 * {@code catch (JSONException)} only, so null would throw an uncaught
 * NullPointerException, while "" throws a JSONException that they catch
 * (and the callers that hide their loading dialog before parsing still do so).
 * {@link #syncCallJSONAPI} returns null on failure; its caller checks for null.
 */
public class JSONApiHelper {
	private static final String TAG = "JSONApiHelper";

	/**
	 * How a call may use a response cache. No cache is implemented:
	 * NoCache and ForceUpdate both always go to the network.
	 */
	public enum CallbackType {
		NoCache, ForceUpdate
	}

	/** Receives the reply body on the UI thread. */
	public interface StringResponseListener {
		void onResponse(String content);
	}

	/** Posts params as a form to url off the UI thread, then calls listener.onResponse on the UI thread. */
	public static void callJSONAPI(final Context context, CallbackType type, final String url,
			final RequestParams params, final StringResponseListener listener) {
		new Thread() {
			@Override
			public void run() {
				String body = syncCallJSONAPI(context, url, params);
				final String content = body == null ? "" : body;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						listener.onResponse(content);
					}
				});
			}
		}.start();
	}

	/** Posts params as a form to url and returns the reply body, or null on failure. Blocks. */
	public static String syncCallJSONAPI(Context context, String url, RequestParams params) {
		try {
			return params.syncPost(url);
		} catch (Exception e) {
			Log.w(TAG, "POST " + url + " failed", e);
			return null;
		}
	}
}
