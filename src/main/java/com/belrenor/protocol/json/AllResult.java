/*
 * Parses a search result page from XML: summary fields come from the element itself, and each
 * result child becomes an AllResultDetail built through ReflectionFactory and appended to details.
 * parseXml leaves couponDetails empty.
 */
package com.belrenor.protocol.json;

import com.belrenor.android.util.LogUtils;
import com.belrenor.android.util.ReflectionFactory;
import com.belrenor.coupon.util.XmlUtil;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AllResult extends JsonBean {
	public List<AllResultDetail> details;
	public int total;
	public String message;
	public boolean noresult;
	public List<CouponDetail> couponDetails;
	public int saveTotal;
	public String saveLevel;

	public AllResult() {
		details = new ArrayList<AllResultDetail>();
		couponDetails = new ArrayList<CouponDetail>();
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
		total = XmlUtil.getInt(element, "total");
		message = XmlUtil.getString(element, "message");
		noresult = XmlUtil.getBoolean(element, "noresult");
		saveTotal = XmlUtil.getInt(element, "saveTotal");
		saveLevel = XmlUtil.getString(element, "saveLevel");
		// getElementsByTagName searches all descendants, so result elements nested at any depth
		// are collected, in document order.
		NodeList list = element.getElementsByTagName("result");
		int len = list.getLength();
		for (int i = 0; i < len; i++) {
			// Each item is built inside its own try, so one malformed result is logged and skipped
			// while the rest are still added; details holds only the entries that were built.
			try {
				Element node = (Element) list.item(i);
				AllResultDetail detail = (AllResultDetail) ReflectionFactory.create(node,
						AllResultDetail.class);
				details.add(detail);
			} catch (Exception e) {
				LogUtils.e("test", "", e);
			}
		}
		return this;
	}
}
