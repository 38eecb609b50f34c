/*
 * A paged list of group deals. parseXml reads total and turns every group element into a
 * GroupDetail, and the adapter accessors read and replace the page.
 */
package com.belrenor.protocol.json;

import com.belrenor.coupon.util.XmlUtil;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A page of group deals and their total.
 */
public class Group extends JsonBean {
	private static final long serialVersionUID = 1L;
	public int total;
	public ArrayList<GroupDetail> details = new ArrayList<GroupDetail>();

	public Group() {
	}

	@Override
	public int getTotal() {
		return total;
	}

	@Override
	public void setTotal(int total) {
		this.total = total;
	}

	@Override
	public List getDetails() {
		return details;
	}

	@Override
	public void setDetails(List details) {
		// Copies into a new ArrayList, so later changes to the list passed in do not show here;
		// the elements are not checked to be GroupDetail.
		this.details = new ArrayList<GroupDetail>(details);
	}

	@Override
	public JsonBean parseXml(Element root) throws Exception {
		total = XmlUtil.getInt(root, "total");
		// Group elements at any depth are matched, in document order, and each is parsed by its
		// own GroupDetail.parseXml.
		NodeList list = root.getElementsByTagName("group");
		for (int i = 0; i < list.getLength(); i++) {
			details.add((GroupDetail) new GroupDetail().parseXml((Element) list.item(i)));
		}
		return this;
	}
}
