/*
 * Adapts a JSR 168 PortletContext to the IContext interface, and most methods pass the call
 * straight to the wrapped context. Two methods add behavior: getRequestDispatcher wraps the
 * portlet dispatcher in a Jsr168PortletRequestDispatcher, and the array form of
 * getResourceAsStream tries several names in turn. The constructor accepts null, so equals and
 * hashCode both handle a missing context.
 */
package com.ibm.hats.portlet.runtime;

import com.ibm.hats.runtime.IContext;
import com.ibm.hats.runtime.IRequestDispatcher;

import java.io.InputStream;
import java.util.Enumeration;

import javax.portlet.PortletContext;

/**
 * @ibm-api
 */
public class Jsr168PortletContext implements IContext {
	
	/**Classname: Jsr168PortletContext
	 * Description: This class is a wrapper for the PortletContext interface specified by 
	 * JSR 168 so that HA can interact with a JSR168 compliant PortletContext using the
	 * internal IContext interface.
	 */	

	public static final String Copyright = "© Copyright IBM Corp. 2007, 2008."; //$NON-NLS-1$
	
	/**
	  * Variable <code>portletContext</code> The PortletContext object that is wrapped by
	  * 				   this class.
	  */	
	private PortletContext portletContext;
	
	/** Create a new wrapper for the given JSR 168 PortletContext. */
	public Jsr168PortletContext(PortletContext aPortletContext)
	{
		// No null check is made; a null context is stored as is, and only equals and hashCode
		// guard against it.
		portletContext = aPortletContext;		
	}
	
	/** Returns the JSR 168 PortletContext instance for the JSR 168 portlet. */
	public PortletContext getPortletContext()
	{
		return portletContext;
	}
	
	/**
	 * Return the object bound with the specified name in this context, or null if no object is bound under that name. 
	 * 
	 * @see com.ibm.hats.runtime.IContext#getAttribute(java.lang.String)
	 */
	public Object getAttribute( String name )
	{
		return portletContext.getAttribute(name);
	}
	
	/**
	 * Return an enumeration of the names of the attributes bound in this context. 
	 * 
	 * @see com.ibm.hats.runtime.IContext#getAttributeNames()
	 */
	public Enumeration getAttributeNames()
	{
		return portletContext.getAttributeNames();
	}

	/** Get the JSR 168 portlet context name. 
	 * @see com.ibm.hats.runtime.IContext#getContextName()
	 */
	public String getContextName() {
		// The IContext name maps to the portlet context name.
		return portletContext.getPortletContextName();
	}
	
	/** Get the JSR 168 initialization parameter with the specified name. 
	 * @see com.ibm.hats.runtime.IContext#getInitParameter(java.lang.String)
	 */
	public String getInitParameter(String name) {
		return portletContext.getInitParameter(name);
	}

	/** Get the JSR 168 list of initialization parameters. 
	 * @see com.ibm.hats.runtime.IContext#getInitParameterNames()
	 */
	public Enumeration getInitParameterNames() {
		return portletContext.getInitParameterNames();
	}

	/** Get the real path for the provided virtual path. 
	 * @see com.ibm.hats.runtime.IContext#getRealPath(java.lang.String)
	 */
	public String getRealPath(String path) {
		return portletContext.getRealPath(path);
	}

	/** Get an IRequestDispatcher as a wrapper for a JSR 168 request dispatcher. 
	 * @see com.ibm.hats.runtime.IContext#getRequestDispatcher(java.lang.String)
	 */
	public IRequestDispatcher getRequestDispatcher(String path) {
		// The portlet context returns null when it cannot provide a dispatcher for the path, and
		// the wrapper constructor then throws IllegalArgumentException.
		return new Jsr168PortletRequestDispatcher(portletContext.getRequestDispatcher(path));
	}

	/** Get the JSR 168 resource stream. 
	 * @see com.ibm.hats.runtime.IContext#getResourceAsStream(java.lang.String)
	 */
	public InputStream getResourceAsStream(String resource) {
		return portletContext.getResourceAsStream(resource);
	}

	/** Get the JSR 168 resource stream from a list of resource names. 
	 * @see com.ibm.hats.runtime.IContext#getResourceAsStream(java.lang.String[])
	 */
	public InputStream getResourceAsStream(String[] resources) {
		// A null array gives null, and so does an empty array, since the loop never runs.
		if ( resources == null)	return null;
		InputStream is = null;
		// The loop stops at the first name that yields a stream; for {"a.xml", "b.xml"} with only
		// b.xml present, a.xml gives null and the stream for b.xml is returned, and null is
		// returned when no name yields a stream.
		for (int i = 0; i < resources.length && is == null; i++) {
			is = portletContext.getResourceAsStream(resources[i]);
		}
		return is;
	}

	/** Log the provided message. 
	 * @see com.ibm.hats.runtime.IContext#log(java.lang.String)
	 */
	public void log(String msg) {
		portletContext.log(msg);
	}

	/** Log the provided message and exception. 
	 * @see com.ibm.hats.runtime.IContext#log(java.lang.String, java.lang.Throwable)
	 */
	public void log(String msg, Throwable throwable) {
		portletContext.log(msg, throwable);
	}	
	
	/**
	 * Remove the attribute with the specified name from this context.
	 * 
	 * @see com.ibm.hats.runtime.IContext#removeAttribute(java.lang.String)
	 */
	public void removeAttribute( String name )
	{
		portletContext.removeAttribute(name);
	}

	/**
	 * Bind the specified object with the specified name in this context.
	 * 
	 * @param name Name to bind the object with.
	 * @param value Value to be bound with the specified name.
	 * 
	 * @see com.ibm.hats.runtime.IContext#setAttribute(java.lang.String, java.lang.Object)
	 */
	public void setAttribute( String name, Object value )
	{
		portletContext.setAttribute(name,value);
	}


	
   /** Compares the PortletContext wrapped by this instance with the PortletContext
    * 	wrapped by the specified instance. Returns true if they are the same.  
    * 	  	 
    * 	@param aJsrPortletContext the Jsr168PortletContext instance whose wrapped PortletContext
    * 		   is to be compared with the PortletContext wrapped by this instance.  
    * 	@return true if the specified Jsr168PortletContext wraps the same PortletContext object	
    *               wrapped by this instance, false otherwise.  
    */
	public boolean equals( Object aJsrPortletContext )
    {
		boolean rc = true;

		if ( (aJsrPortletContext instanceof Jsr168PortletContext) )
		{
			PortletContext aPortletContext = 
				((Jsr168PortletContext)aJsrPortletContext).getPortletContext();

			// If either wrapped context is null the result is false, even when both are null.
			if ( !(aPortletContext != null && portletContext != null) )
			
				rc = false;
				
			else		
				rc = portletContext.equals(aPortletContext);				
		}
		else
			rc = false;
		
		return rc;
    }	 
	
	/** Returns the hash code of the PortletContext object wrapped by this instance.
	* 	The hash code is derived using the hashcode of the wrapped PortletContext,
	* 	or 0 if there is none.				  
	* 	@return the hash code of the PortletContext object wrapped by this instance.
	 *  @see java.lang.Object#hashCode()
	*/
	public int hashCode()
	{
	 int rc;
    	
	   // A wrapper holding a null context hashes to 0.
	   if ( portletContext != null)
		   rc =  portletContext.hashCode();
	   else
		   rc = 0;
		
	   return rc;
	}
}
