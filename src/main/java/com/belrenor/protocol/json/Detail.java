/*
 * Lets favourite storage treat shops, deals and offers alike, by server id and local row id.
 */
package com.belrenor.protocol.json;

/**
 * A thing that can be kept as a favourite: its server id and its row id in the local database.
 */
public interface Detail {
	String getId();

	int getDBId();

	void setDBId(int id);
}
