/*
 * Holds an order total plus a list of OrdersItem that starts empty.
 */
package com.belrenor.movie.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Title:电影票订单</p>
 */
public class Orders {
	public int total;
	public List<OrdersItem> list = new ArrayList<OrdersItem>();
}
