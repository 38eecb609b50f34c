/*
 * Response listing registered contacts parsed from an XML reply, on top of the common fields the
 * superclass parses.
 */
package com.belrenor.protocol.json;

import com.belrenor.android.util.ReflectionFactory;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Registered Contacts Reponse.
 * 
 */
public class RegisteredReponse extends CommonResponse {

    
    public List<RegisteredContact> contacts;
    
    public RegisteredReponse(){
        contacts = new ArrayList<RegisteredContact>();
    }
    @Override
    public JsonBean parseXml(Element root) throws Exception {
        super.parseXml(root);
        
        
        
        // Every contact element at any depth is turned into a RegisteredContact by
        // ReflectionFactory and appended in document order, then this is returned.
        NodeList list = root.getElementsByTagName("contact");
        RegisteredContact contact;

        int l = list.getLength();
        for (int i = 0; i < l; i++) {
            
            contact = (RegisteredContact) ReflectionFactory.create(list.item(i),RegisteredContact.class);
            contacts.add(contact);
        }
        
        return this;
    }

}
