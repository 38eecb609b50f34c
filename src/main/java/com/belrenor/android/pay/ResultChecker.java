/*
 * checkSign decides from a text search alone, holds no key, and returns 0 or 1.
 */
package com.belrenor.android.pay;

/**
 * Checks the signature of a payment result. The payment service that signs results can't be had
 * here, and its stand-in (MobileSecurePayer) signs nothing: an unsigned result has nothing to
 * check, and a signed one can't be verified, so it counts as tampered.
 */
public class ResultChecker {
	private static final int RESULT_NOTHING_TO_CHECK = 0;
	private static final int RESULT_SIGN_FAILED = 1;

	private String result;

	public ResultChecker(String result) {
		this.result = result;
	}

	public int checkSign() {
		// Only a sign= after the result={ marker counts: resultStatus={6001};memo={};result={}
		// gives 0, and so do null and text without the marker.
		int start = result == null ? -1 : result.indexOf("result={");
		if (start >= 0 && result.indexOf("sign=", start) >= 0) {
			return RESULT_SIGN_FAILED;
		}
		return RESULT_NOTHING_TO_CHECK;
	}
}
