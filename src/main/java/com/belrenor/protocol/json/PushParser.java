/*
 * Reads notification entries out of an XML tree into PushEntity objects. parseXml takes the first
 * descendant element named notifications and walks each notification under it. It copies the text
 * of each entry's id, city, content and title children into a new PushEntity, appends that to
 * pushList, and returns this instance.
 */
package com.belrenor.protocol.json;

import com.belrenor.push.PushEntity;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PushParser extends JsonBean {

    /**
     * Filled by parseXml and never cleared, so a second call on the same instance appends after
     * the earlier entries.
     */
    public ArrayList<PushEntity> pushList = new ArrayList<PushEntity>();

    @Override
    public JsonBean parseXml(Element root) throws Exception {

        Element ticketsElement = (Element) root.getElementsByTagName("notifications").item(0);
        NodeList notifList = ticketsElement.getElementsByTagName("notification");
        for (int i = 0; i < notifList.getLength(); i++) {
            PushEntity push = new PushEntity();

            // 通过getElementsByTagName获取行
            Element element = (Element) notifList.item(i);
            // 通过getChildNodes获取每行的子节点
            NodeList childNodeList = element.getChildNodes();

            for (int j = 0; j < childNodeList.getLength(); j++) {
                // Child lists include whitespace text nodes, so only element children are matched;
                // tags other than the four names are ignored.
                if (childNodeList.item(j).getNodeType() == Node.ELEMENT_NODE) {
                    if ("id".equals(childNodeList.item(j).getNodeName())) {
                        push.id = childNodeList.item(j).getFirstChild().getNodeValue();
                    }

                    if ("city".equals(childNodeList.item(j).getNodeName())) {
                        push.city = childNodeList.item(j).getFirstChild().getNodeValue();
                    }

                    if ("content".equals(childNodeList.item(j).getNodeName())) {
                        push.content = childNodeList.item(j).getFirstChild().getNodeValue();
                    }

                    if ("title".equals(childNodeList.item(j).getNodeName())) {
                        push.title = childNodeList.item(j).getFirstChild().getNodeValue();
                    }
                }
            }
            pushList.add(push);
        }

        return this;
    }
}
