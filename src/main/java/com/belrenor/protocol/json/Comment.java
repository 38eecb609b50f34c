/*
 * A plain serializable comment record, filled field by field by CommentResponse; starNum comes
 * from the star element.
 */
package com.belrenor.protocol.json;

import java.io.Serializable;

public class Comment implements Serializable {
	private static final long serialVersionUID = 1L;
	public String id;
	public String name;
	public String content;
	public String date;
	public int starNum;

	public Comment() {
	}
}
