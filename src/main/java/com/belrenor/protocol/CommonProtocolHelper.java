/*
 * Static factories for app-wide requests. Each returns a Protocol built from Protocol.BASE_URL
 * plus an action name and a Param, and only the version check passes a context; the others pass
 * null.
 */
package com.belrenor.protocol;

import android.content.Context;

import com.belrenor.android.net.Param;
import com.belrenor.protocol.json.Protocol;

/**
 * Builds the requests of the app-wide operations: version check, search tips, app promotions.
 */
public final class CommonProtocolHelper {

	private CommonProtocolHelper() {
	}

	/** The version travels in the common parameters. */
	public static Protocol getVersion(Context context) {
		return new Protocol(context, Protocol.BASE_URL + "check_version", null);
	}

	public static Protocol tip(String prefix) {
		// The prefix goes as q unchanged; nothing here checks it for null or empty.
		return new Protocol(null, Protocol.BASE_URL + "tip", new Param().append("q", prefix));
	}

	/** pageIndex from 1, 10 a page. */
	public static Protocol app(int pageIndex) {
		return new Protocol(null, Protocol.BASE_URL + "app",
				new Param().append("pi", String.valueOf(pageIndex)).append("psize", "10"));
	}
}
