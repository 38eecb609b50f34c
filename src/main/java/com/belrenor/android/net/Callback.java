/*
 * Http reads custom and getUrl, then calls either onRecieve or onException, never both; anything
 * those two throw is only logged.
 */
package com.belrenor.android.net;

/**
 * What Http fetches and where the bytes go; both methods run on Http's thread.
 */
public abstract class Callback {
	/**
	 * True: getUrl() is fetched as it stands, a plain GET without the common parameters.
	 */
	protected boolean custom;

	public abstract String getUrl();

	public abstract void onRecieve(byte[] data);

	public abstract void onException(Exception e);
}
