/*
 * Holds the shake-count reply: parseXml stores the string XmlUtil extracts from the root element
 * in result and returns this.
 */
package com.belrenor.protocol.json;

import com.belrenor.coupon.util.XmlUtil;

import org.w3c.dom.Element;

/**
 * 摇动次数返回.
 * 
 */
public class ShakeCount extends JsonBean {

    public String result;

    /**
     * {@inheritDoc}
     */
    @Override
    public JsonBean parseXml(Element root) throws Exception {
        result = XmlUtil.getString(root);

        return this;
    }

}
