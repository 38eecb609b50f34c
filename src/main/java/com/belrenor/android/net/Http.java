/*
 * run builds the URL from the Callback, fetches it through the static request and hands the result
 * to exactly one callback method, logging anything the callback throws. request does the whole
 * transfer and can also be called on its own with a form body and a referer. Timeout, method and
 * content type come from the NetConfig; the number of attempts and gzip come only from an
 * HttpConfig.
 */
package com.belrenor.android.net;

import com.belrenor.android.util.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

/**
 * Downloads the bytes of callback.getUrl() on its own thread (start()).
 */
public class Http extends Connector {
	private Callback callback;
	private NetConfig config;

	public Http(Callback callback, NetConfig config) {
		this.callback = callback;
		this.config = config;
	}

	@Override
	public void run() {
		byte[] data;
		try {
			String url = callback.getUrl();
			if (callback.custom) {
				data = request(url, "GET", null, null, config);
			} else {
				// The common parameters extend an existing query with '&' or start one with '?'.
				// No body is sent here, so even a POST config carries them in the URL.
				url += (url.indexOf('?') < 0 ? "?" : "&") + BaseParamProvider.getParam();
				data = request(url, config.getRequestMethod(), null, null, config);
			}
		} catch (Exception e) {
			try {
				callback.onException(e);
			} catch (Exception ex) {
				LogUtils.e("Http", "", ex);
			}
			return;
		}
		try {
			callback.onRecieve(data);
		} catch (Exception e) {
			LogUtils.e("Http", "", e);
		}
	}

	/**
	 * One request with the config's timeout, attempts and gzip (HttpConfig; else 1 attempt, no
	 * gzip); a non-2xx status is a failure. A form body goes out urlencoded. Returns the body,
	 * gunzipped; throws the last failure.
	 */
	public static byte[] request(String url, String method, String form, String referer, NetConfig config)
			throws IOException {
		// getRetry() counts attempts, not extra tries: 3 means up to three, and 0 or less still
		// means one.
		int attempts = config instanceof HttpConfig ? Math.max(1, ((HttpConfig) config).getRetry()) : 1;
		boolean gzip = config instanceof HttpConfig && ((HttpConfig) config).isGzip();
		IOException last = null;
		for (int i = 0; i < attempts; i++) {
			HttpURLConnection conn = null;
			try {
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(config.getTimeOut());
				conn.setReadTimeout(config.getTimeOut());
				conn.setRequestMethod(method == null || method.length() == 0 ? "GET" : method);
				if (gzip) {
					conn.setRequestProperty("Accept-Encoding", "gzip");
				}
				if (referer != null) {
					conn.setRequestProperty("Referer", referer);
				}
				if (form != null) {
					String type = config.getContentType();
					conn.setRequestProperty("Content-Type", type == null || type.length() == 0
							? "application/x-www-form-urlencoded; charset=UTF-8" : type);
					conn.setDoOutput(true);
					OutputStream out = conn.getOutputStream();
					out.write(form.getBytes("UTF-8"));
					out.close();
				}
				int status = conn.getResponseCode();
				// This is thrown inside the try, so a bad status is caught below and retried like
				// a network error.
				if (status < 200 || status > 299) {
					throw new IOException("HTTP " + status + " from " + url);
				}
				InputStream in = conn.getInputStream();
				// The body is unzipped whenever the reply says gzip, whether or not gzip was asked
				// for.
				if ("gzip".equalsIgnoreCase(conn.getContentEncoding())) {
					in = new GZIPInputStream(in);
				}
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) > 0;) {
					bytes.write(buffer, 0, n);
				}
				in.close();
				return bytes.toByteArray();
			} catch (IOException e) {
				// Only IOExceptions are retried; any other exception leaves the loop at once.
				last = e;
			} finally {
				// The connection is closed after every attempt, the successful one too, once its
				// body has been read.
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
		throw last;
	}
}
