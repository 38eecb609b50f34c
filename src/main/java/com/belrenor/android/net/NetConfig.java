/*
 * Http treats a null or empty method as GET, and a null or empty content type as the urlencoded
 * form type.
 */
package com.belrenor.android.net;

/**
 * How a request is sent: timeout in milliseconds, request method and content type.
 */
public interface NetConfig {
	int getTimeOut();

	String getRequestMethod();

	String getContentType();
}
