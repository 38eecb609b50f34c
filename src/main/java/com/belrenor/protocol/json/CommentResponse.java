/*
 * Reads the shared reply head through super, then builds one Comment per comment element into
 * commentList.
 */
package com.belrenor.protocol.json;

import com.belrenor.coupon.util.XmlUtil;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A reply's head and the comment elements, in order.
 */
public class CommentResponse extends Response {
	private static final long serialVersionUID = 1L;
	/**
	 * The list starts empty and is only appended to, so parsing the same instance twice duplicates
	 * its entries.
	 */
	public List<Comment> commentList = new ArrayList<Comment>();

	@Override
	public JsonBean parseXml(Element root) throws Exception {
		super.parseXml(root);
		// getElementsByTagName searches all descendants in document order, so comment elements at
		// any depth are collected, not only direct children.
		NodeList list = root.getElementsByTagName("comment");
		for (int i = 0; i < list.getLength(); i++) {
			Element e = (Element) list.item(i);
			Comment comment = new Comment();
			comment.id = XmlUtil.getString(e, "id");
			comment.name = XmlUtil.getString(e, "name");
			comment.content = XmlUtil.getString(e, "content");
			comment.date = XmlUtil.getString(e, "date");
			comment.starNum = XmlUtil.getInt(e, "star");
			commentList.add(comment);
		}
		return this;
	}
}
