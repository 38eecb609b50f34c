/*
 * Serializable group-buy entry of a cinema: source, value, price and id, all strings with getters
 * and setters. It defines no equals, so two items with the same id remain distinct in collections.
 */
package com.belrenor.movie.bean;

import java.io.Serializable;

/**
 * 类描述:影院团购项
 */
public class GroupItem implements Serializable {
	private static final long serialVersionUID = 1L;
	private String source;
	private String value;
	private String price;
	private String id;

	public String getSource() {
		return source;
	}
	public void setSource(String source) {
		this.source = source;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
}
