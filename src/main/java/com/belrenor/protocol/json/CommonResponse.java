/*
 * Reads the status head shared by replies; subclasses call this parseXml before reading their own
 * values.
 */
package com.belrenor.protocol.json;

import com.belrenor.coupon.util.XmlUtil;

import org.w3c.dom.Element;

/**
 * code (0 = ok) and the message of a reply's head.
 */
public class CommonResponse extends JsonBean {
	private static final long serialVersionUID = 1L;
	public int code;
	public String message;

	@Override
	public JsonBean parseXml(Element root) throws Exception {
		code = XmlUtil.getInt(root, "code");
		message = XmlUtil.getString(root, "msg");
		// msg is read first, and message is tried only when msg gives null.
		if (message == null) {
			message = XmlUtil.getString(root, "message");
		}
		return this;
	}
}
