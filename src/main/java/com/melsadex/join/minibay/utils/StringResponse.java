/*
 * Declares one callback that takes a response body as a JSON string on success.
 */
package com.melsadex.join.minibay.utils;

public abstract class StringResponse {
	public abstract void onSuccess(String json);
}
