/*
 * Reads the version reply's four values from the XML root into public fields. parseXml fills and
 * returns this same instance, which is what Protocol hands to the callback.
 */
package com.belrenor.protocol.json;

import com.belrenor.coupon.util.XmlUtil;

import org.w3c.dom.Element;

/**
 * The current app version: build number ver, title, desc and the APK url.
 */
public class CheckVersionResponse extends JsonBean {
	private static final long serialVersionUID = 1L;
	public int ver;
	public String title;
	public String desc;
	public String url;

	@Override
	public JsonBean parseXml(Element root) throws Exception {
		ver = XmlUtil.getInt(root, "ver");
		title = XmlUtil.getString(root, "title");
		desc = XmlUtil.getString(root, "desc");
		url = XmlUtil.getString(root, "url");
		return this;
	}
}
