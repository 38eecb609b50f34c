/*
 * Reads an address lookup reply from an XML element; city, name and district flag are filled only
 * when the reply code is zero.
 */
package com.belrenor.protocol.json;

import com.belrenor.coupon.util.XmlUtil;

import org.w3c.dom.Element;

public class AddressResponse extends JsonBean {
	public int code;
	public String city;
	public String name;
	public boolean isDistrict;

	@Override
	public JsonBean parseXml(Element element) throws Exception {
		code = XmlUtil.getInt(element, "code");
		if (code == 0) {
			city = XmlUtil.getString(element, "city");
			name = XmlUtil.getString(element, "name");
			// Any value other than 1 counts as not a district.
			isDistrict = XmlUtil.getInt(element, "is_district") == 1;
		}
		return this;
	}
}
