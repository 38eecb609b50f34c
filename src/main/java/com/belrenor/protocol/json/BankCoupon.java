/*
 * Parses a bank coupon list from XML: total is the trimmed text of the first total element, and
 * each result element becomes a BankCouponDetail appended to details in document order.
 */
package com.belrenor.protocol.json;

import com.belrenor.android.util.ReflectionFactory;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class BankCoupon extends JsonBean {
	public int total;
	public List<BankCouponDetail> details;

	public BankCoupon() {
		total = 0;
		details = new ArrayList<BankCouponDetail>();
	}

	@Override
	public void setTotal(int total) {
		this.total = total;
	}

	@Override
	public int getTotal() {
		return total;
	}

	@Override
	public void setDetails(List details) {
		this.details = details;
	}

	@Override
	public List getDetails() {
		return details;
	}

	@Override
	public JsonBean parseXml(Element element) throws Exception {
		Element elem = (Element) element.getElementsByTagName("total").item(0);
		// The first child of total must be a text node holding an integer; surrounding whitespace
		// is trimmed, so " 12 " yields 12.
		total = Integer.parseInt(elem.getFirstChild().getNodeValue().trim());
		NodeList result = element.getElementsByTagName("result");
		int len = result.getLength();
		for (int i = 0; i < len; i++) {
			Element node = (Element) result.item(i);
			BankCouponDetail couponDetail = (BankCouponDetail) ReflectionFactory.create(node,
					BankCouponDetail.class);
			details.add(couponDetail);
		}
		return this;
	}
}
