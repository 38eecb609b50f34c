/*
 * A bean for a name and a picture url, with plain accessors; both stay null until set.
 */
package com.belrenor.protocol.json;

/**
 * A signature dish of a merchant: its name and picture url.
 */
public class Features {
	private String name;
	private String url;

	public Features() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
