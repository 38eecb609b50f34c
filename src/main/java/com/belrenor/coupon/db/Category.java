/*
 * One category line read from the raw file.
 */
package com.belrenor.coupon.db;

/**
 * 分类，来自res/raw/category(id|parentId|name)；parentId为0的是一级分类
 */
public class Category {
	public int id;
	public String name;
	/**
	 * Package-private: only GenericDAO sets it, to filter by parent.
	 */
	int parentId;
}
