/*
 * Pulls text out of DOM elements, turning missing or malformed values into null, 0 or false.
 */
package com.belrenor.coupon.util;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 读取XML元素中子元素的文本
 */
public class XmlUtil {

	/**
	 * 第一个名为tag的后代元素的文本；不存在返回null
	 */
	public static String getString(Element e, String tag) {
		// The search covers all descendants in document order, not only direct children.
		NodeList list = e.getElementsByTagName(tag);
		if (list.getLength() == 0)
			return null;
		return list.item(0).getTextContent();
	}

	/**
	 * 缺失、为空或不是数字时返回0
	 */
	public static int getInt(Element e, String tag) {
		String s = getString(e, tag);
		try {
			// A missing tag gives null, whose trim throws, so it also ends in 0, as " 12x" would.
			return Integer.parseInt(s.trim());
		} catch (Exception ex) {
			return 0;
		}
	}

	/**
	 * "1"或"true"为真
	 */
	public static boolean getBoolean(Element e, String tag) {
		String s = getString(e, tag);
		if (s == null)
			return false;
		s = s.trim();
		// "TRUE" also counts as true; "yes" or "2" do not.
		return "1".equals(s) || "true".equalsIgnoreCase(s);
	}

	public static String getString(Element e) {
		return e.getTextContent().trim();
	}
}
