/*
 * A serializable push payload with public fields, all null until filled; there is no parsing or
 * checking here.
 */
package com.belrenor.push;

import java.io.Serializable;

/**
 * A pushed notification.
 */
public class PushEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	public String id;
	public String city;
	public String content;
	public String title;

	public PushEntity() {
	}
}
