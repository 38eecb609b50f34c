/*
 * Holds per-request network settings: a timeout given in seconds, a retry count defaulting to
 * three and a gzip flag defaulting to on, with the request method fixed to POST.
 */
package com.belrenor.android.net;

public class HttpConfig implements NetConfig {
	// stored in milliseconds; constructors take seconds
	private int timeout;
	private int retry=3;
	private boolean gzip=true;
	
	public HttpConfig(int timeout) {
		// For example, a timeout of 15 seconds is stored as 15000.
		this.timeout = timeout*1000;
	}
	public HttpConfig(int timeout,int retry) {
		this.timeout = timeout*1000;
		this.retry=retry;
	}
	public HttpConfig(int timeout,int retry,boolean gzip) {
		this.timeout = timeout*1000;
		this.retry=retry;
		this.gzip=gzip;
	}
	
	   public HttpConfig(int timeout,boolean gzip) {
	        this.timeout = timeout*1000;
	        this.gzip=gzip;
	    }
	
	@Override
	public int getTimeOut() {
		return this.timeout;
	}

	@Override
	public String getRequestMethod() {
		return "POST";
	}

	@Override
	public String getContentType() {
		return "";
	}

	public int getRetry() {
		return this.retry;
	}

	public boolean isGzip() {
		return gzip;
	}
}
