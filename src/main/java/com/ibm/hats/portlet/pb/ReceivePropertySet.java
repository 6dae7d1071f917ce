/*
 * Keeps an ordered list of ReceiveProperty objects that is built from, or written to, a
 * receiveProperties XML element. The list is a raw ArrayList, so every entry must be a
 * ReceiveProperty, because toElement and both getProperty methods cast each entry they touch.
 */
package com.ibm.hats.portlet.pb;

import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * @ibm-api
 */
public class ReceivePropertySet extends ArrayList {
	
	public static final String Copyright = "© Copyright IBM Corp. 2007, 2008."; //$NON-NLS-1$
	
	/**This is the parent element of all the child elements that contain the values needed for the property. */	
    public static final String TAG_RECEIVEPROPERTIES = "receiveProperties";  //$NON-NLS-1$
    
    public ReceivePropertySet() {
    	super();
    }
    
	/** This constructor has one input.
	 * @param e element The element is taken apart to extract the parts to start 
	 * the instance. 
	 */	    
    public ReceivePropertySet(Element e) {
		// getElementsByTagName matches receiveProperty elements at any depth below e, in document
		// order, not only direct children.
		NodeList nl = e.getElementsByTagName(ReceiveProperty.TAG_RECEIVEPROPERTY);
		for (int j = 0; j < nl.getLength(); j++) {
			Element propEle = (Element) nl.item(j);
			ReceiveProperty prop = new ReceiveProperty(propEle);
			// Entries with an empty name or variable name are dropped without notice, so the list
			// can be shorter than the number of elements.
			if (prop.isPropertyValid()) {
				add(prop);
			}
		}	    	
    }
    
	/** This method takes all the properties in the instance and turns it into the XML. 
	 * @param doc This parameter is the XML document.
	 */		
    public Element toElement(Document doc) {
    	Element e = doc.createElement(TAG_RECEIVEPROPERTIES);
    	for (Iterator iter = iterator(); iter.hasNext();) {
			ReceiveProperty p = (ReceiveProperty) iter.next();
			e.appendChild(p.toElement(doc));	
		}
    	return e;
    }
    
	/** This method returns the property at the given position. 
	 * @param index This value contains the position of the element in the list.
	 */	
    public ReceiveProperty getProperty(int index) {
    	// An index outside 0 to size()-1 throws IndexOutOfBoundsException from get.
    	return (ReceiveProperty) get(index);
    }
    
	/** This method returns the property with the given name, or null if there is none. 
	 * @param propertyName The name of the property to return the <code>ReceiveProperty</code>.
	 */	
    public ReceiveProperty getProperty(String propertyName) {
    	if (propertyName == null) {
    		return null;	
    	}
    	// Names match exactly and case-sensitively, and the first match wins, so if two entries
    	// share a name the later one is never returned.
    	for (Iterator iter = iterator(); iter.hasNext();) {
			ReceiveProperty prop = (ReceiveProperty) iter.next();
			if (propertyName.equals(prop.getName())) {
				return prop;		
			}
		}
    	return null;
    }
}
