package cn.melsadex.android.net.http;

/**
 * Receives the reply of an AsyncHttpClient request on the UI thread.
 * The base methods do nothing, so subclasses may call super.
 */
public class AsyncHttpResponseHandler {

	public AsyncHttpResponseHandler() {
	}

	/** Called on the UI thread with the reply body. */
	public void onSuccess(String content) {
	}

	/** Called on the UI thread instead of onSuccess on a transport failure or HTTP error status. */
	public void onFailure(Throwable error) {
	}
}
