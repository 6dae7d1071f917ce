/*
 * Contract for handing the runtime a Properties object of initialization values for a given
 * request; Jsr168EntryPortlet implements it and returns null.
 */
package com.ibm.hats.portlet;

import com.ibm.hats.runtime.IRequest;

import java.util.Properties;

/**
 * May be implemented to supply custom initialization parameters for a request.
 *
 */

public interface IInitParameterProvider
{
    public static final String COPYRIGHT = "\u00a9 Copyright IBM Corp. 2007, 2008.";
    
	/**
	 * Returns a Properties object to be used customizing the initialization of the HATS runtime object.
	 * 
	 * @param request An IRequest object
	 */
	public Properties getInitParameters(IRequest request);
}
