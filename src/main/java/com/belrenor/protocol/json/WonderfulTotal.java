/*
 * Parses an XML list of film entries into WonderfulBean objects. It reads the first code element
 * as an int and the total attribute of the first films element. Then it walks every film element,
 * copies its id, content, logo and title child texts into a new bean, and appends that bean to
 * wonderList. Each call adds to the existing list rather than replacing it.
 */
package com.belrenor.protocol.json;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WonderfulTotal extends JsonBean {
	public List<WonderfulBean> wonderList = new ArrayList<WonderfulBean>();
	public int code;
	public int total;
	
	@Override
	public JsonBean parseXml(Element root) throws Exception {
		// Only the first code element counts. A code element without child text makes
		// getFirstChild() return null and throws, and non-numeric text makes parseInt throw; both
		// propagate to the caller.
		Element codeElement = (Element) root.getElementsByTagName("code").item(0);
		if (codeElement != null) {
			code = Integer.parseInt(codeElement.getFirstChild().getNodeValue());
		}
		NodeList promotionsElement = root.getElementsByTagName("films");
		
		if (promotionsElement != null && promotionsElement.getLength() > 0) {
			// getAttribute returns an empty string when total is absent, which makes parseInt
			// throw.
			total = Integer.parseInt(((Element) promotionsElement.item(0)).getAttribute("total"));
		}
		
		
		// Matches film elements at any depth under root, in document order.
		NodeList pNodesList = root.getElementsByTagName("film");
		
		if (pNodesList != null && pNodesList.getLength() > 0) {
			for (int i = 0; i < pNodesList.getLength(); i++) {
				Element element = (Element) pNodesList.item(i);
				NodeList childProNodeList = element.getChildNodes();
				WonderfulBean wonderfulBean = new WonderfulBean();
				for (int j = 0; j < childProNodeList.getLength(); j++) {
					// Only element children are read, so whitespace text between tags is skipped.
					if (childProNodeList.item(j).getNodeType() == Node.ELEMENT_NODE) {
						Element childElement = (Element) childProNodeList.item(j);

						Node firstChild = childElement.getFirstChild();
						if (firstChild != null) {
							// 搞定内容 如果没有firstChild,就取不到
							if ("id".equals((childProNodeList.item(j)).getNodeName())) {
								wonderfulBean.id = firstChild.getNodeValue();
							}
							
							if ("content".equals(childProNodeList.item(j)
									.getNodeName())) {
								wonderfulBean.content = firstChild.getNodeValue();
                            }
							
							
							if ("logo".equals(childProNodeList.item(j).getNodeName())) {
								wonderfulBean.logo = firstChild.getNodeValue();
							}

							if ("title".equals((childProNodeList.item(j)).getNodeName())) {
								wonderfulBean.title = firstChild.getNodeValue();
							}

						}
						
					}
				}
				// A bean is added even when no child matched, leaving its fields null.
				wonderList.add(wonderfulBean);
			}
		}
		
		return this;
	}

}
