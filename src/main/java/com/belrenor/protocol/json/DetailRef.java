/*
 * Pairs a stored Detail with the type code that says which kind it is; the code is not checked
 * against the detail's class.
 */
package com.belrenor.protocol.json;

import java.io.Serializable;

/**
 * A favourite: type 0 and 1 shops, 2 a group deal, 3 a bank offer, 4 a coupon.
 */
public class DetailRef implements Serializable {
	private static final long serialVersionUID = 1L;
	public int type;
	/**
	 * Declared as the Detail interface, so any implementing record can be stored here.
	 */
	public Detail detail;

	public DetailRef() {
	}

	public DetailRef(int type, Detail detail) {
		this.type = type;
		this.detail = detail;
	}
}
