/*
 * One static status is shared by every instance and thread; answerForTest writes it and answer
 * reads it, both under the class lock. pay formats that status into the result string and posts it
 * to the caller's Handler.
 */
package com.belrenor.android.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * Pays an order through the secure payment service. That service can't be had here; this wrapper
 * stands in for it and takes no money: every payment answers "not paid", status 6001, in the
 * service's result form {@code resultStatus={code};memo={text};result={content}}. Only a test's
 * own call to {@link #answerForTest} sets another answer; nothing else can.
 */
public class MobileSecurePayer {
	static final String NOT_PAID = "6001";
	private static String status = NOT_PAID;

	/**
	 * For tests only, package-private: the status the next payments answer. null restores
	 * "not paid".
	 */
	static synchronized void answerForTest(String resultStatus) {
		status = resultStatus == null ? NOT_PAID : resultStatus;
	}

	private static synchronized String answer() {
		return status;
	}

	/**
	 * Accepts the order and, later on the callback's thread, sends {@code what} with the result
	 * string as the message's obj.
	 */
	public boolean pay(String orderInfo, Handler callback, int what, Activity activity) {
		String code = answer();
		// Only the not-paid status gets a memo; a test status "x" gives
		// resultStatus={x};memo={};result={}.
		String memo = NOT_PAID.equals(code) ? "支付服务不可用，订单未支付" : "";
		String result = "resultStatus={" + code + "};memo={" + memo + "};result={}";
		Log.i("pay", orderInfo + " -> " + result);
		// The message is queued, so the Handler receives it only after pay has returned true.
		callback.sendMessage(Message.obtain(callback, what, result));
		return true;
	}
}
