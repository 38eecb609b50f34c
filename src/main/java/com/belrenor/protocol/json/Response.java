/*
 * Extends the shared head with score, which is read after code and message by calling super first.
 */
package com.belrenor.protocol.json;

import com.belrenor.coupon.util.XmlUtil;

import org.w3c.dom.Element;

/**
 * A reply's head with the points (score) the request earned.
 */
public class Response extends CommonResponse {
	private static final long serialVersionUID = 1L;
	public int score;

	@Override
	public JsonBean parseXml(Element root) throws Exception {
		super.parseXml(root);
		score = XmlUtil.getInt(root, "score");
		return this;
	}
}
