/*
 * Stateless HTTP helpers. doGet and doPost both go through request, which percent-encodes the URL,
 * opens the connection via makeCompatibleCmwap, sets timeouts, writes any form body and reads a
 * 2xx response into a string. checkNetWork is a separate availability test, and the private
 * constructor stops the class from being instantiated.
 */
package com.belrenor.movie.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 类描述:网络请求(GET/POST)。Both return the body as UTF-8 text, or null on any failure; they never
 * throw.
 */
public final class NetManger {

	/**
	 * 15000 ms, applied separately to connecting and to each read, so it is not a limit on the
	 * whole request.
	 */
	private static final int TIMEOUT = 15 * 1000;

	private NetManger() {
	}

	public static String doGet(String url, Context ctx) {
		// A null body is what makes request use GET.
		return request(url, null, ctx);
	}

	/**
	 * Sends params as a form body; a null map sends an empty body and a null value an empty
	 * value.
	 */
	public static String doPost(String url, HashMap<String, String> params, Context ctx) {
		StringBuilder body = new StringBuilder();
		try {
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					// Puts a separator only between pairs, so {a=1, b=2} gives a=1&b=2, in the
					// map's iteration order.
					if (body.length() > 0) {
						body.append('&');
					}
					// Key and value are encoded separately, so '&' or '=' inside them cannot split
					// a pair; a space becomes '+'.
					body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=');
					if (entry.getValue() != null) {
						body.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
					}
				}
			}
		} catch (IOException e) {
			return null;
		}
		// An empty body still means POST, since only null selects GET.
		return request(url, body.toString(), ctx);
	}

	private static String request(String url, String postBody, Context ctx) {
		HttpURLConnection conn = null;
		try {
			conn = makeCompatibleCmwap(new URL(encodeUrl(url)), ctx);
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (postBody != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(postBody.getBytes("UTF-8"));
				out.close();
			}
			// Integer division accepts any 2xx: 200 and 204 give 2, 304 gives 3, and -1 (no valid
			// response) gives 0, and both of the last two return null.
			if (conn.getResponseCode() / 100 != 2) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int count;
			// Buffers the whole body before decoding, so a multi-byte UTF-8 character split across
			// 4096-byte reads still decodes correctly.
			while ((count = in.read(buf)) != -1) {
				bos.write(buf, 0, count);
			}
			in.close();
			return bos.toString("UTF-8");
		} catch (Exception e) {
			// Bad URLs, timeouts and I/O errors all end here and yield null.
			e.printStackTrace();
			return null;
		} finally {
			// Runs on every path, including the early null returns.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * URLs arrive with raw city names; non-ASCII characters and spaces are percent-encoded as
	 * UTF-8, the rest is kept.
	 */
	private static String encodeUrl(String url) throws IOException {
		StringBuilder sb = new StringBuilder();
		// Works on UTF-8 bytes, so each non-ASCII character becomes one %XX per byte, and é (C3
		// A9) becomes %C3%A9. An existing '%' is kept, so an already-encoded URL is not encoded
		// twice.
		for (byte b : url.getBytes("UTF-8")) {
			// The mask turns a signed byte into 0..255, so non-ASCII bytes compare above 0x7f
			// instead of as negative numbers.
			int c = b & 0xff;
			if (c > 0x7f || c == ' ') {
				sb.append('%').append(String.format("%02X", c));
			} else {
				sb.append((char) c);
			}
		}
		return sb.toString();
	}

	/**
	 * True when a data connection is available. A null context throws, which the caller treats as
	 * available.
	 */
	public static boolean checkNetWork(Context ctx) {
		ConnectivityManager manager = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// Requires connected, not just connecting; no active network gives false.
		return info != null && info.isConnected();
	}

	/**
	 * Opens a connection to url, through the carrier's proxy when the active network is a WAP
	 * access point.
	 */
	@SuppressWarnings("deprecation")
	public static HttpURLConnection makeCompatibleCmwap(URL url, Context ctx) throws IOException {
		NetworkInfo info = null;
		// With no context, or no ConnectivityManager, no network info is read and a direct
		// connection is opened.
		if (ctx != null) {
			ConnectivityManager manager = (ConnectivityManager) ctx
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			info = manager == null ? null : manager.getActiveNetworkInfo();
		}
		// Uses the proxy only on a mobile network whose extra info contains "wap" in any letter
		// case.
		if (info != null && info.getType() == ConnectivityManager.TYPE_MOBILE
				&& info.getExtraInfo() != null && info.getExtraInfo().toLowerCase().contains("wap")) {
			String host = android.net.Proxy.getDefaultHost();
			// With no default proxy host, falls through to a direct connection.
			if (host != null) {
				return (HttpURLConnection) url.openConnection(new Proxy(Proxy.Type.HTTP,
						new InetSocketAddress(host, android.net.Proxy.getDefaultPort())));
			}
		}
		return (HttpURLConnection) url.openConnection();
	}
}
