/*
 * A Protocol for actions under BASE_URL that picks POST or GET per call. startTrans and
 * startTransForUser send a form body, while the startTransForUserGet variants put the parameters
 * in the query. The ForUser methods replace the parameter set given at construction, so an id the
 * constructor added is lost unless the new params carry it again.
 */
package com.belrenor.protocol.json;

import android.content.Context;

import com.belrenor.android.net.HttpConfig;
import com.belrenor.android.net.Param;

/**
 * A request addressed by its action name under BASE_URL; startTrans and startTransForUser POST the
 * parameters as a form.
 */
public class CProtocol extends Protocol {

	/**
	 * id, when not null, goes into the parameters as "id". showProgress is false at every call.
	 */
	public CProtocol(Context context, String id, String action, Param params, boolean showProgress) {
		// The id is appended after super runs, so it lands in the Param that Protocol stored,
		// which is a new empty one when params was null.
		super(context, BASE_URL + action, params);
		if (id != null) {
			getParam().append("id", id);
		}
	}

	public CProtocol(Context context, String id, String action, Param params) {
		this(context, id, action, params, false);
	}

	@Override
	public void startTrans(OnJsonProtocolResult result) {
		trans(result, new HttpConfig(30), true);
	}

	public void startTransForUser(OnJsonProtocolResult result, Param params) {
		setParam(params);
		trans(result, new HttpConfig(30), true);
	}

	public void startTransForUserGet(OnJsonProtocolResult result, Param params) {
		setParam(params);
		trans(result, new HttpConfig(30), false);
	}

	/** timeout in milliseconds. */
	public void startTransForUserGet(OnJsonProtocolResult result, int timeout, Param params) {
		setParam(params);
		// Milliseconds become whole seconds, truncated, with a floor of 1: 2500 gives 2 and 400
		// gives 1.
		trans(result, new HttpConfig(Math.max(1, timeout / 1000)), false);
	}
}
