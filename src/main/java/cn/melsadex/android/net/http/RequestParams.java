package cn.melsadex.android.net.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Form fields of a request (String to String). It also holds the one blocking
 * HTTP POST used by AsyncHttpClient, JSONApiHelper, ServiceHelper and HttpUtils:
 * fields go out as {@code application/x-www-form-urlencoded; charset=UTF-8},
 * the reply is read as UTF-8, with 15 s connect and read timeouts.
 */
public class RequestParams {
	static final int TIMEOUT_MS = 15000;
	private static final String FORM_CONTENT_TYPE = "application/x-www-form-urlencoded; charset=UTF-8";

	private final Map<String, String> fields = new LinkedHashMap<String, String>();

	public RequestParams() {
	}

	public void put(String key, String value) {
		fields.put(key, value);
	}

	/**
	 * Posts these fields as a UTF-8 form to url and returns the reply body.
	 * Blocks; throws IOException on any transport failure or HTTP error status.
	 */
	public String syncPost(String url) throws IOException {
		StringBuilder form = new StringBuilder();
		for (Map.Entry<String, String> field : fields.entrySet()) {
			if (form.length() > 0) {
				form.append('&');
			}
			form.append(URLEncoder.encode(field.getKey(), "UTF-8"));
			form.append('=');
			form.append(URLEncoder.encode(field.getValue(), "UTF-8"));
		}
		return post(url, form.toString().getBytes("UTF-8"), FORM_CONTENT_TYPE);
	}

	/** Blocking POST of body with the given content type; returns the reply as UTF-8 text. */
	static String post(String url, byte[] body, String contentType) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", contentType);
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			try {
				out.write(body);
			} finally {
				out.close();
			}
			InputStream in = conn.getInputStream();
			try {
				ByteArrayOutputStream reply = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) != -1) {
					reply.write(buf, 0, n);
				}
				return new String(reply.toByteArray(), "UTF-8");
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}
}
