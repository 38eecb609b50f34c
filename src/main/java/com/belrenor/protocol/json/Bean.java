/*
 * Minimal JsonBean holding a private list of DetailRef and a total, reachable only through the
 * overridden getters and setters; parseXml reads nothing and returns this.
 */
package com.belrenor.protocol.json;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

public class Bean extends JsonBean {

	private List<DetailRef> details;
	private int total;

	public Bean() {
		details = new ArrayList<DetailRef>();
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
	public void setTotal(int total) {
		this.total = total;
	}

	@Override
	public int getTotal() {
		return total;
	}

	@Override
	public JsonBean parseXml(Element element) throws Exception {
		return this;
	}

}
