/*
 * The base request: a URL and a Param set, sent asynchronously by trans. trans fixes the URL and
 * form before starting the Connector and downloads on that thread. It parses the body as JSON when
 * it starts with {, and as XML otherwise, into an instance of the result's bean class, then calls
 * onResult or onException on the same thread. clone gives a copy with its own Param, so a
 * follow-up request can change its parameters without touching this one.
 */
package com.belrenor.protocol.json;

import android.content.Context;

import com.belrenor.android.net.BaseParamProvider;
import com.belrenor.android.net.Connector;
import com.belrenor.android.net.Http;
import com.belrenor.android.net.HttpConfig;
import com.belrenor.android.net.NetConfig;
import com.belrenor.android.net.Param;
import com.belrenor.android.util.LogUtils;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * One request to the coupon server. startTrans sends it on a worker thread and reports on that
 * thread through OnJsonProtocolResult, whose first argument is the getAbsoluteUrl() taken when the
 * transfer started: callers compare it with their last request to drop stale replies.
 */
public class Protocol implements Cloneable {
	/** Root of every API URL. */
	public static String BASE_URL = "http://www.coupons.example/api/";

	protected Context context;
	private String url;
	private Param params;

	public Protocol(Context context, String url, Param params) {
		this.context = context;
		this.url = url;
		// A null params becomes an empty Param, so getParam, getAbsoluteUrl and trans never meet
		// null.
		this.params = params == null ? new Param() : params;
	}

	/** The endpoint, without query. */
	public String getUrl() {
		return url;
	}

	/** The live parameters: a transfer sends those current when it starts. */
	public Param getParam() {
		return params;
	}

	protected void setParam(Param params) {
		this.params = params == null ? new Param() : params;
	}

	/** getUrl() with the own parameters as query (no common parameters). */
	public String getAbsoluteUrl() {
		String query = params.toStringfrome();
		// An empty query gives the bare url with no trailing "?"; a url u with params x=1 gives
		// u?x=1.
		return query.length() == 0 ? url : url + "?" + query;
	}

	@Override
	public Object clone() {
		try {
			Protocol copy = (Protocol) super.clone();
			// super.clone is shallow, so without this copy both protocols would share and change
			// one Param.
			copy.params = params.copy();
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	/** GET, 30 s, 3 attempts, gzip. */
	public void startTrans(OnJsonProtocolResult result) {
		trans(result, new HttpConfig(30), false);
	}

	public void startTrans(OnJsonProtocolResult result, int timeoutSeconds, int retry) {
		trans(result, new HttpConfig(timeoutSeconds, retry), false);
	}

	/**
	 * Starts the transfer: GET with the parameters in the query, or POST with them as form body;
	 * the common parameters always go in the query. Returns at once.
	 */
	protected void trans(final OnJsonProtocolResult result, final NetConfig config, final boolean post) {
		// The URL and form are taken now, on the caller's thread, so later parameter changes alter
		// neither this transfer nor the url reported to the callbacks.
		final String absoluteUrl = getAbsoluteUrl();
		final String form = params.toStringfrome();
		// Worked cases: a GET with form p=1 sends u?p=1&common; a GET with no params sends
		// u?common; a POST sends u?common with p=1 as the body, while the callbacks still get
		// u?p=1.
		final String request = (post ? url : absoluteUrl) + (post || form.length() == 0 ? "?" : "&")
				+ BaseParamProvider.getParam();
		new Connector() {
			@Override
			public void run() {
				Object bean = null;
				try {
					// The body is decoded as UTF-8. With no result or no bean class, parsing is
					// skipped and bean stays null.
					byte[] data = Http.request(request, post ? "POST" : "GET", post ? form : null, null, config);
					if (result != null && result.getJsonBeanClass() != null) {
						bean = parse(result.getJsonBeanClass(), new String(data, "UTF-8"));
					}
				} catch (Exception e) {
					LogUtils.e("Protocol", absoluteUrl, e);
					if (result != null) {
						try {
							result.onException(absoluteUrl, e);
						} catch (Exception ex) {
							LogUtils.e("Protocol", absoluteUrl, ex);
						}
					}
					// Returning here makes onResult and onException exclusive, so each transfer
					// reports once.
					return;
				}
				if (result != null) {
					// Exceptions thrown by the callbacks are caught and logged, so a failing
					// onResult never reaches onException or escapes the thread.
					try {
						result.onResult(absoluteUrl, bean);
					} catch (Exception e) {
						LogUtils.e("Protocol", absoluteUrl, e);
					}
				}
			}
		}.start();
	}

	private static Object parse(Class<?> beanClass, String body) throws Exception {
		// newInstance needs a public no-argument constructor, and the cast needs a JsonBean;
		// either failure is reported through onException.
		JsonBean bean = (JsonBean) beanClass.newInstance();
		// Leading whitespace does not affect the choice: "  {..." goes to parse(JSONObject), and
		// anything else, an empty body included, goes to the XML parser, which throws on empty
		// input.
		if (body.trim().startsWith("{")) {
			return bean.parse(new JSONObject(body.trim()));
		}
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(body)));
		return bean.parseXml(document.getDocumentElement());
	}

	/**
	 * Receives a transfer's outcome on the worker thread: the parsed bean (null without a bean
	 * class) or the exception after the last attempt, once.
	 */
	public static abstract class OnJsonProtocolResult {
		/**
		 * Null when the no-argument constructor is used, which makes trans skip parsing.
		 */
		private Class<?> jsonBeanClass;

		public OnJsonProtocolResult() {
		}

		public OnJsonProtocolResult(Class<?> jsonBeanClass) {
			this.jsonBeanClass = jsonBeanClass;
		}

		public Class<?> getJsonBeanClass() {
			return jsonBeanClass;
		}

		public abstract void onResult(String url, Object result);

		public abstract void onException(String url, Exception e);
	}
}
