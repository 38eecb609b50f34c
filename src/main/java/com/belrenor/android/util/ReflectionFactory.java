/*
 * create builds the object with the no-argument constructor, walks its class and superclasses, and
 * fills each field from getValue through convert. A field with no text, or with an unsupported
 * type, keeps its initial value.
 */
package com.belrenor.android.util;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * 把一个XML元素映射成bean：每个字段取同名的直接子元素的文本，没有则取同名属性
 */
public class ReflectionFactory {

	public static Object create(Node node, Class<?> clazz) throws Exception {
		if (node == null)
			throw new IllegalArgumentException("no element for " + clazz.getName());
		Object bean = clazz.newInstance();
		// The walk stops before Object; a field of the same name in a subclass and in a superclass
		// gets the same text.
		for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				int mod = field.getModifiers();
				if (Modifier.isStatic(mod) || Modifier.isFinal(mod))
					continue;
				String text = getValue(node, field.getName());
				// Blank or whitespace-only text counts as absent; other text is trimmed before
				// conversion.
				if (text == null || (text = text.trim()).length() == 0)
					continue;
				Object value = convert(field.getType(), text);
				if (value != null) {
					field.setAccessible(true);
					field.set(bean, value);
				}
			}
		}
		return bean;
	}

	private static String getValue(Node node, String name) {
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
			// The first child element with that name wins, and a child element beats an attribute:
			// an element with attribute n=1 and a child element n holding " 2 " sets n to 2.
			if (child.getNodeType() == Node.ELEMENT_NODE && name.equals(child.getNodeName()))
				return child.getTextContent();
		}
		if (node instanceof Element && ((Element) node).hasAttribute(name))
			return ((Element) node).getAttribute(name);
		return null;
	}

	private static Object convert(Class<?> type, String text) {
		if (type == String.class)
			return text;
		// Non-numeric text throws NumberFormatException, which passes out of create.
		if (type == int.class || type == Integer.class)
			return Integer.valueOf(text);
		if (type == long.class || type == Long.class)
			return Long.valueOf(text);
		if (type == float.class || type == Float.class)
			return Float.valueOf(text);
		if (type == double.class || type == Double.class)
			return Double.valueOf(text);
		// Any text other than "1" or "true" in any case is false.
		if (type == boolean.class || type == Boolean.class)
			return "1".equals(text) || "true".equalsIgnoreCase(text);
		return null;
	}
}
