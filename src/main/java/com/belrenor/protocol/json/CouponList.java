/*
 * A paged coupon list bean: total is the server's count of all matches, and tickets holds only
 * this page. List adapters read both through getTotal and getDetails.
 */
package com.belrenor.protocol.json;

import com.belrenor.android.util.ReflectionFactory;
import com.belrenor.coupon.util.XmlUtil;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * One page of coupons and the number of all matches.
 */
public class CouponList extends JsonBean {
	private static final long serialVersionUID = 1L;
	public int total;
	public ArrayList<Ticket> tickets = new ArrayList<Ticket>();

	@Override
	public int getTotal() {
		return total;
	}

	@Override
	public List getDetails() {
		return tickets;
	}

	@Override
	public JsonBean parseXml(Element root) throws Exception {
		total = XmlUtil.getInt(root, "total");
		// Unlike CouponDetail.items, this takes every ticket element in the reply at any depth, in
		// document order.
		NodeList list = root.getElementsByTagName("ticket");
		for (int i = 0; i < list.getLength(); i++) {
			tickets.add((Ticket) ReflectionFactory.create(list.item(i), Ticket.class));
		}
		return this;
	}
}
