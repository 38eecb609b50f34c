/*
 * The constructor ignores its Context and detectMobile_sp has no condition, so every caller goes
 * on to pay.
 */
package com.belrenor.android.pay;

import android.content.Context;

/**
 * Checks that the secure payment service is there before an order is paid. That service can't be
 * had here; this wrapper stands in for it and reports it present, so the order is still sent to
 * the server and paid through MobileSecurePayer, which answers "not paid".
 */
public class MobileSecurePayHelper {
	public MobileSecurePayHelper(Context context) {
	}

	/** Whether the payment service is installed. */
	public boolean detectMobile_sp() {
		return true;
	}
}
