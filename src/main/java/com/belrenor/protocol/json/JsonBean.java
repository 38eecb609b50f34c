/*
 * The base of reply beans. Every hook has a no-op default, so a subclass overrides only the format
 * and list accessors it needs; the defaults are a total of 0 and an empty list.
 */
package com.belrenor.protocol.json;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.w3c.dom.Element;

/**
 * A reply bean: Protocol fills it through parseXml (or parse for a JSON body). Beans that are lists
 * answer getTotal and getDetails for the paged list adapters.
 */
public abstract class JsonBean implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Returns this so that Protocol can pass on whatever the parse returns.
	 */
	public JsonBean parseXml(Element element) throws Exception {
		return this;
	}

	public JsonBean parse(JSONObject json) throws Exception {
		return this;
	}

	public int getTotal() {
		return 0;
	}

	public void setTotal(int total) {
	}

	public List getDetails() {
		// Returns a new empty list on every call, so adding to it changes nothing in the bean.
		return new ArrayList();
	}

	public void setDetails(List details) {
	}
}
