/*
 * Parses a promotion list from XML: total comes from the total attribute of the first promotions
 * element, and each promotion element becomes an AppDetail appended to details. The JSON parse
 * returns this unchanged.
 */
package com.belrenor.protocol.json;

import com.belrenor.android.util.ReflectionFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class App extends JsonBean {
	public List<AppDetail> details;
	public int total;

	public App() {
		details = new ArrayList<AppDetail>();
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
	public JsonBean parse(JSONObject jsonObj) throws Exception {
		return this;
	}

	@Override
	public JsonBean parseXml(Element element) throws Exception {
		// The reply must contain a promotions element with a numeric total attribute; otherwise
		// parsing throws before any promotion is read.
		Element elem = (Element) element.getElementsByTagName("promotions")
				.item(0);
		total = Integer.parseInt(elem.getAttribute("total"));
		NodeList result = element.getElementsByTagName("promotion");
		int len = result.getLength();
		// Any failure while building a promotion propagates and ends the whole parse.
		for (int i = 0; i < len; i++) {
			Element node = (Element) result.item(i);
			AppDetail appDetail = (AppDetail) ReflectionFactory.create(node,
					AppDetail.class);
			details.add(appDetail);
		}
		return this;
	}
}
