/*
 * Adapts a JSR 168 PortletResponse to the IResponse interface. Headers map to response properties,
 * and both URL-encoding methods use the portlet's encodeURL. The five methods that need direct
 * control of the output or of redirects throw UnsupportedOperationException.
 */
package com.ibm.hats.portlet.runtime;

import com.ibm.hats.runtime.IResponse;

import java.io.IOException;
import java.io.OutputStream;

import javax.portlet.PortletResponse;

/**
 * @ibm-api
 */

public class Jsr168PortletResponse implements IResponse {
	
	/**Classname: Jsr168PortletResponse
	 * Description: This class is a wrapper for the PortletResponse interface specified by 
	 * JSR 168 so that HA can interact with a JSR168 compliant PortletResponse using the
	 * internal IResponse interface.
	 */	
	
	public static final String Copyright = "© Copyright IBM Corp. 2007, 2008."; //$NON-NLS-1$
    
	/**
	  * Variable <code>portletResponse</code> The PortletResponse object that is wrapped by
	  * 			this class.
	  */
	private PortletResponse portletResponse;
	
	/** Create a new wrapper for the given JSR 168 PortletResponse. */
	public Jsr168PortletResponse(PortletResponse aPortletResponse){
		super();
		// Rejecting null, here with a NullPointerException, lets every other method call
		// portletResponse without its own check.
		if (aPortletResponse == null)
		{
			throw new NullPointerException();
		}
		this.portletResponse = aPortletResponse;
	}

	/** Returns the JSR 168 PortletResponse instance for the JSR 168 portlet. */
	public PortletResponse getPortletResponse()
	{
		return portletResponse;
	}
	
	/** Add a header with the specified value to the JSR 168 response. 
	 * @see com.ibm.hats.runtime.IResponse#addHeader(java.lang.String, java.lang.String)
	 */
	public void addHeader(String name, String value) {
		// addProperty keeps any earlier value for the name and adds another, while setHeader uses
		// setProperty, which replaces it.
		portletResponse.addProperty(name, value);
	}

	/** Encode the given URL with the JSR 168 encodeURL function. 
	 * @see com.ibm.hats.runtime.IResponse#encodeRedirectURL(java.lang.String)
	 */
	public String encodeRedirectURL(String path) {
		// A portlet response has no separate redirect encoding, so redirect URLs get the same
		// encodeURL treatment as ordinary ones.
		return portletResponse.encodeURL(path);
	}

	/** Encode the given URL with the JSR 168 encodeURL function. 
	 * @see com.ibm.hats.runtime.IResponse#encodeURL(java.lang.String)
	 */
	public String encodeURL(String path) {
		return portletResponse.encodeURL(path);
	}

	/** Unsupported operation. 
	 * @see com.ibm.hats.runtime.IResponse#getOutputStream()
	 */
	public OutputStream getOutputStream() throws IOException {
		// This throws on every call, as do sendRedirect, setContentLength, setContentType and
		// setDateHeader below, and none of them touches the portlet response.
		throw new UnsupportedOperationException();
	}
	
	/** Unsupported operation. 
	 * @see com.ibm.hats.runtime.IResponse#sendRedirect(java.lang.String)
	 */
	public void sendRedirect(String path) throws IOException {
		throw new UnsupportedOperationException();
	}

	/** Unsupported operation. 
	 * @see com.ibm.hats.runtime.IResponse#setContentLength(int)
	 */
	public void setContentLength(int length) {
		throw new UnsupportedOperationException();
	}

	/** Unsupported operation. 
	 * @see com.ibm.hats.runtime.IResponse#setContentType(java.lang.String)
	 */
	public void setContentType(String mimeType) {
		throw new UnsupportedOperationException();
	}

	/** Unsupported operation. 
	 * @see com.ibm.hats.runtime.IResponse#setDateHeader(java.lang.String, long)
	 */
	public void setDateHeader(String name, long date) {
		throw new UnsupportedOperationException();
	}

	/** Set a response property with the specified value in the JSR 168 response. 
	 * @see com.ibm.hats.runtime.IResponse#setHeader(java.lang.String, java.lang.String)
	 */
	public void setHeader(String name, String value) {
		// Unlike addHeader, this replaces any value already set for the name.
		portletResponse.setProperty(name, value);
	}
	
}
