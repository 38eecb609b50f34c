/*
 * Collects tip entries from an XML reply: each descendant named result becomes a TipResultItem via
 * ReflectionFactory and is appended to tips.
 */
package com.belrenor.protocol.json;

import com.belrenor.android.util.LogUtils;
import com.belrenor.android.util.ReflectionFactory;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Tip Result.
 */
public class TipResult extends JsonBean {


    public List<TipResultItem> tips;

    public TipResult() {
       tips = new ArrayList<TipResultItem>();
    }

    @Override
    public JsonBean parseXml(Element root) throws Exception {
        // Any exception while building items is logged and dropped, so tips keeps whatever was
        // added before the failure and the method still returns this.
        try {
            NodeList list = root.getElementsByTagName("result");
            Element elem;
            int l = list.getLength();
            for (int i = 0; i < l; i++) {
                elem = (Element) list.item(i);
                TipResultItem item = (TipResultItem) ReflectionFactory.create(elem,TipResultItem.class);
                tips.add(item);
            }
        } catch (Exception e) {
            LogUtils.e("test", "", e);
        }

        return this;
    }

}
