/*
 * A serializable bank-offer record that can be kept as a favourite. Its server id is an int handed
 * out as a string, and a separate dbid tracks the local row.
 */
package com.belrenor.protocol.json;

import java.io.Serializable;

/**
 * A bank-card offer of a merchant.
 */
public class BankCouponDetail implements Detail, Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Local database row id, set only through setDBId and unrelated to the server id.
	 */
	private int dbid;
	public int id;
	public String discount;
	public String bank;

	public BankCouponDetail() {
	}

	public String getBank() {
		return bank;
	}

	@Override
	public String getId() {
		return String.valueOf(id);
	}

	@Override
	public int getDBId() {
		return dbid;
	}

	@Override
	public void setDBId(int id) {
		this.dbid = id;
	}
}
