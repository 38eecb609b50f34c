/*
 * A plain customer record with public fields and no parsing or checks; score is an int, while
 * level and levelname are strings.
 */
package com.belrenor.protocol.json;

/**
 * The customer of the user-centre reply.
 */
public class Customer {
	public String id;
	public String customername;
	public String mobile;
	public String email;
	public int score;
	public String level;
	public String levelname;

	public Customer() {
	}
}
