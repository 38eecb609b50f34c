/*
 * Parses a coupon rating reply from XML. parseXml reads the status code, then the msg and score
 * under the first head element. It then scans every coupon element, copies its id, good and bad
 * texts into single fields, and returns this instance.
 */
package com.belrenor.protocol.json;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 抵用券好评度.
 * 
 */
public class TicketGoodRate extends JsonBean {

    public int code;

    public String message;

    // 好评度
    public int score;
    
    public String id;
    
    public String good;
    
    public String bad;


    /**
     * {@inheritDoc}
     */
    @Override
    public JsonBean parseXml(Element root) throws Exception {
    	
    	   // The first code element anywhere in the tree is used; if there is none, code keeps its
    	   // prior value.
    	   Element codeElement = (Element) root.getElementsByTagName("code").item(0);
           if (codeElement != null) {
               code = Integer.parseInt(codeElement.getFirstChild().getNodeValue());
           }

           Element headElement = (Element) root.getElementsByTagName("head").item(0);
           Element infoElement = (Element) headElement.getElementsByTagName("msg").item(0);
           if (infoElement != null) {
               message = infoElement.getFirstChild().getNodeValue();
           }

           // A missing score leaves score unchanged, and a non-numeric one throws
           // NumberFormatException, which the empty catch swallows so parsing continues.
           try {
               Element scoreElement = (Element) headElement.getElementsByTagName("score").item(0);
               if (scoreElement != null) {
                   score = Integer.parseInt(scoreElement.getFirstChild().getNodeValue());
               }
           } catch (Exception e) {
           }
           
           NodeList couponNodeLists = root.getElementsByTagName("coupon");
           

           // The fields are overwritten for each coupon, so with two coupons the second one's id,
           // good and bad remain.
           for (int i = 0; i < couponNodeLists.getLength(); i++) {
               Element hotElement = (Element) couponNodeLists.item(i);
               NodeList childNodes = hotElement.getChildNodes();
               for (int y = 0; y < childNodes.getLength(); y++) {
                   // Only element children are checked, which skips the whitespace text between
                   // tags.
                   if (childNodes.item(y).getNodeType() == Node.ELEMENT_NODE) {
                       if ("id".equals(childNodes.item(y).getNodeName())) {
                    	   id = childNodes.item(y).getFirstChild().getNodeValue();
                       }else if ("good".equals(childNodes.item(y).getNodeName())) {
                    	   good = childNodes.item(y).getFirstChild().getNodeValue();
                       }else if ("bad".equals(childNodes.item(y).getNodeName())) {
                    	   bad = childNodes.item(y).getFirstChild().getNodeValue();
                       }
                   }
               }
           }
        
        
       

        return this;
    }
}
