/*
 * A LinkedHashMap keeps the order of first appends; append returns this for chaining, and copy
 * fills a new map, so appending to a copy leaves the original unchanged.
 */
package com.belrenor.android.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Request parameters in the order they were first appended.
 */
public class Param {
	private final LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

	public Param() {
	}

	/**
	 * Sets key; a key appended again keeps its place and takes the new value. Null values are
	 * kept but left out of toStringfrome().
	 */
	public Param append(String key, String value) {
		params.put(key, value);
		return this;
	}

	public String get(String key) {
		return params.get(key);
	}

	/**
	 * k1=v1&k2=v2, keys and values URL-encoded as UTF-8; the query and form body of a request.
	 */
	public String toStringfrome() {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> e : params.entrySet()) {
				// A skipped key adds no '&', so the output never starts with one or has two in a
				// row; if every value is null the result is "".
				if (e.getValue() == null) {
					continue;
				}
				if (sb.length() > 0) {
					sb.append('&');
				}
				// URLEncoder writes a space as '+': append("q", "a b") gives q=a+b.
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this only wraps a checked exception that
			// does not occur.
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}

	public Param copy() {
		Param copy = new Param();
		copy.params.putAll(params);
		return copy;
	}
}
