/*
 * Adapts a JSR 168 PortletRequest to the IRequest interface and layers a set of parameter
 * overrides over the portlet's own parameters. The overrides are replaced as a whole by
 * setParamOverrides, and they win in getParameter, getParameterValues, getParameterMap and
 * getParameterNames. Construction marks the portlet request with inPortal and isJsr168 attributes
 * and fixes a view ID; the one-argument constructor takes that ID from the session's
 * portletNamespace attribute. A session wrapper is cached in the instance, and getSession(boolean)
 * rebuilds it when the portlet session object changes. Path info and remote address get fixed
 * empty values, and getSessionService is unsupported.
 */
package com.ibm.hats.portlet.runtime;

import com.ibm.hats.runtime.IRequest;
import com.ibm.hats.runtime.IRequestDispatcher;
import com.ibm.hats.runtime.ISession;
import com.ibm.hats.runtime.services.ISessionService;

import java.util.Enumeration;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import javax.portlet.ActionRequest;
import javax.portlet.PortletRequest;
import javax.portlet.PortletSession;

/**
 * @ibm-api
 */

public class Jsr168PortletRequest implements IRequest
{
	/**Classname: Jsr168PortletRequest
	 * Description: This class is a wrapper for the PortletRequest interface specified by 
	 * JSR 168 so that HA can interact with a JSR168 compliant PortletRequest using the
	 * internal IRequest and IRequestDispatcher interface.
	 */
	
	public static final String Copyright = "© Copyright IBM Corp. 2007, 2008."; //$NON-NLS-1$

	/**
	  * Variable <code>portletRequest</code> The PortletRequest object that is wrapped by
	  * 			this class.
	  */
	private PortletRequest portletRequest;
	
	 /**
	  * Variable <code>viewId</code> The ID that identifies this portlet view.
	  * 			
	  */
	private String viewId;
	
	 /**
	  * Variable <code>paramOverrides</code> The overrides values for this HA application.
	  * 			
	  */
	private Properties paramOverrides;
	
	/**
	  * Variable <code>jsrPortletSession</code> The cached wrapper for the portlet session.
	  * 			
	  */	
	private Jsr168PortletSession jsrPortletSession;
	
	/** Create a new wrapper for the given JSR 168 PortletRequest, taking the view ID
	 * from the portlet namespace stored in the session. */
	public Jsr168PortletRequest(PortletRequest aPortletRequest)
	{
		// The two-argument constructor runs first, so the null check and the request attributes
		// are in place before the session is read. getPortletSession() creates a session when none
		// exists, and the view ID stays "" unless portletNamespace is set in that session.
		this(aPortletRequest, "");
		String aViewId = (String)portletRequest.getPortletSession().getAttribute("portletNamespace");
		if(aViewId != null)
			this.viewId = aViewId;
	}
	
	public Jsr168PortletRequest(PortletRequest aPortletRequest, String aViewId) {
		super();
		// A null request is rejected, so the other methods can call portletRequest without their
		// own checks.
		if (aPortletRequest == null)
		{
			throw new IllegalArgumentException();
		}
		this.portletRequest = aPortletRequest;
		this.viewId = aViewId;
		// The overrides start empty, so every lookup falls through to the portlet request until
		// setParamOverrides is called.
		this.paramOverrides = new Properties();
		
	    // Both flags are stored as the string "true", not as a Boolean.
	    portletRequest.setAttribute("inPortal", "true"); //$NON-NLS-1$ //$NON-NLS-2$
	    portletRequest.setAttribute("isJsr168", "true"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** Returns the JSR 168 PortletRequest instance for the JSR 168 portlet. */
	public PortletRequest getPortletRequest()
	{
		return portletRequest;
	}
	
	/** Return the context path without its leading slash as the application ID */
	public String getApplicationId(){
		String appName = getContextPath();
		
		// For example, a context path of "/myapp" gives "myapp", and a path with no leading slash
		// is returned unchanged.
		if (appName.startsWith("/")) { //$NON-NLS-1$
			appName = appName.substring(1); 
		}
		return appName;
	}
	
	/** Get the JSR 168 request attribute. 
	 * @see com.ibm.hats.runtime.IRequest#getAttribute(java.lang.String)
	 */
	public Object getAttribute(String key) {
		return portletRequest.getAttribute(key);
	}
	
	/** Get the character encoding. Only valid when doing a form post (ActionRequest).
	 * @see com.ibm.hats.runtime.IRequest#getCharacterEncoding()
	 */
	public String getCharacterEncoding() {
		// Only an ActionRequest carries a character encoding in JSR 168, so a render request gets
		// "" rather than null.
		if (isActionRequest()) {
			return ((ActionRequest)portletRequest).getCharacterEncoding();
		}
		else {
			return "";
		}
	}	
	
	/** Get the JSR 168 context path. 
	 * @see com.ibm.hats.runtime.IRequest#getContextPath()
	 */
	public String getContextPath() {
		return portletRequest.getContextPath();
	}

	/** Get the JSR 168 header for the provided key. 
	 * @see com.ibm.hats.runtime.IRequest#getHeader(java.lang.String)
	 */
	public String getHeader(String key) {
		// A portlet request has no HTTP headers as such, so header lookups read request
		// properties, and getHeaderNames likewise lists property names.
		return portletRequest.getProperty(key);
	}

	/** Get the JSR 168 list of headers. 
	 * @see com.ibm.hats.runtime.IRequest#getHeaderNames()
	 */
	public Enumeration getHeaderNames() {
		return portletRequest.getPropertyNames();
	}
	
	/** Get the JSR 168 current locale. 
	 * @see com.ibm.hats.runtime.IRequest#getLocale()
	 */
	public Locale getLocale() {
		return portletRequest.getLocale();
	}

	/** Get the JSR 168 parameter for the current request matching the provided name. 
	 * @see com.ibm.hats.runtime.IRequest#getParameter(java.lang.String)
	 */
	public String getParameter(String name) {
		// An override hides the portlet's value even when the portlet has one; for example, with
		// an override page=2 and request page=1, this returns "2".
		String param = paramOverrides.getProperty(name);
		if (param == null)
			param = portletRequest.getParameter(name);
		
		return param;
		
	}

	/** Get the JSR 168 parameter map for the current request. 
	 * @see com.ibm.hats.runtime.IRequest#getParameterMap()
	 */
	public Map getParameterMap() {
		// The overrides are copied into the map the portlet request returns; each override goes in
		// as a single String, while the portlet's own values are String arrays.
		Map map = portletRequest.getParameterMap();
		// Override with HATSPortlet parameters
		map.putAll(paramOverrides);
		return map;
	}

	/** Get the JSR 168 parameters in the current request. 
	 * @see com.ibm.hats.runtime.IRequest#getParameterNames()
	 */
	public Enumeration getParameterNames() {		
		// Request names come first, then any override names not already present, so request {a, b}
		// with overrides {b, c} gives a, b, c with b only once.
		Vector vector = new Vector(10);
		
		Enumeration requestEnumer = portletRequest.getParameterNames();
		while(requestEnumer.hasMoreElements())
			vector.add(requestEnumer.nextElement());
		
		Enumeration overrideEnumer = paramOverrides.keys();
		while (overrideEnumer.hasMoreElements()) {
			String next = (String)overrideEnumer.nextElement();
			if (!vector.contains(next))
				vector.add(next);
		}
		
		return vector.elements();
	}

	/** Get the JSR 168 parameter values for the current request matching the provided name. 
	 * @see com.ibm.hats.runtime.IRequest#getParameterValues(java.lang.String)
	 */
	public String[] getParameterValues(String name) {
		String override = (String)paramOverrides.get(name);
		// An override always yields a one-element array and hides every value the portlet request
		// holds for that name.
		String[] values = override != null ? new String[] {override} : null; 
		if (values == null)
			values = portletRequest.getParameterValues(name);
		
		return values;
	}

	/** Not available for JSR 168 requests; returns an empty string. 
	 * @see com.ibm.hats.runtime.IRequest#getPathInfo()
	 */
	public String getPathInfo() {
		return "";
	}

	/** Not used now. 
	 * @see com.ibm.hats.runtime.IRequest#getQueryString()
	 */
	public String getQueryString() {
		return null;
	}

	/** Not available for JSR 168 requests; returns an empty string. 
	 * @see com.ibm.hats.runtime.IRequest#getRemoteAddr()
	 */
	public String getRemoteAddr() {
		return "";
	}
	
	/** Get an IRequestDispatcher as a wrapper for a JSR 168 request dispatcher. 
	 * @see com.ibm.hats.runtime.IRequest#getRequestDispatcher(java.lang.String)
	 */
	public IRequestDispatcher getRequestDispatcher(String path) {
		// The dispatcher comes from the session's portlet context, so this call creates a portlet
		// session if none exists, and a null dispatcher makes the wrapper constructor throw
		// IllegalArgumentException.
		return new Jsr168PortletRequestDispatcher(
				portletRequest.getPortletSession().getPortletContext().getRequestDispatcher(path));
		
	}

	/** Get the request URI from the JSR 168 request. 
	 * @see com.ibm.hats.runtime.IRequest#getRequestURI()
	 */
	public String getRequestURI() {
		// This reads the submitFormURI request attribute and calls toString on it, so that
		// attribute must be set on the request before this method or getRequestURL is called.
		return getAttribute("submitFormURI").toString();
	}

	/** Get the request URL from the JSR 168 request. 
	 * @see com.ibm.hats.runtime.IRequest#getRequestURL()
	 */
	public StringBuffer getRequestURL() {
		return new StringBuffer(getAttribute("submitFormURI").toString());
	}

	/** Get the requested session ID from the JSR 168 request. 
	 * @see com.ibm.hats.runtime.IRequest#getRequestedSessionId()
	 */
	public String getRequestedSessionId() {
		return portletRequest.getPortletSession().getId();
	}

	/** Get the servlet path from the JSR 168 request. 
	 * @see com.ibm.hats.runtime.IRequest#getServletPath()
	 */
	public String getServletPath() {
		// The servlet path reported here is the portlet's context path, the same value
		// getContextPath returns.
		return portletRequest.getContextPath();
	}

	/** Get the JSR 168 portlet session. 
	 * @see com.ibm.hats.runtime.IRequest#getSession(boolean)
	 */
	public ISession getSession(boolean create) {
		// The cached wrapper is replaced whenever the portlet returns a different session object,
		// compared by identity; the same object keeps the cached wrapper. No session gives null.
		PortletSession newSession = portletRequest.getPortletSession(create);
		if (newSession == null)
			return null;
		if (jsrPortletSession == null || newSession != jsrPortletSession.getPortletSession())
			jsrPortletSession = new Jsr168PortletSession(newSession);
		return jsrPortletSession;
	}
	
	/** Get the JSR 168 session. 
	 * @see com.ibm.hats.runtime.IRequest#getSession()
	 */
	public ISession getSession() {
		// This reuses any cached wrapper without checking that it still matches the current
		// portlet session, unlike getSession(boolean).
		if (jsrPortletSession == null)
			jsrPortletSession = new Jsr168PortletSession(portletRequest.getPortletSession());
		return jsrPortletSession;
	}
	
	/** Unsupported operation.
	 * @see com.ibm.hats.runtime.IRequest#getSessionService()
	 */
	public ISessionService getSessionService() {
		throw new UnsupportedOperationException();
	}
	
	/** Get the ViewID used to differentiate between portlet instances. 
	 * @see com.ibm.hats.runtime.IRequest#getViewId()
	 */
	public String getViewId() {
		return viewId;
	}

	/** Set an attribute in the request.
	 * @see com.ibm.hats.runtime.IRequest#setAttribute(java.lang.String, java.lang.Object)
	 */
	public void setAttribute(String key, Object value) {
		portletRequest.setAttribute(key, value);
	}
	
	/** Return whether this is an action request (portlet form post) or not.
	 * @see com.ibm.hats.runtime.IRequest#isActionRequest()
	 */
	public boolean isActionRequest() {
		// Any ActionRequest counts; a render request gives false, and this result also decides
		// what getCharacterEncoding returns.
		return (portletRequest instanceof ActionRequest);
	}
	
    /** Compares the PortletRequest wrapped by this instance with the PortletRequest
     * 	wrapped by the specified instance. Returns true if they are the same.    	 
     * 	@param aJsrPortletRequest the Jsr168PortletRequest instance whose wrapped PortletRequest
     * 		   is to be compared with the PortletRequest wrapped by this instance.  
     * 	@return true if the specified Jsr168PortletRequest wraps the same PortletRequest object	
     *               wrapped by this instance, false otherwise.  
     *  @see java.lang.Object#equals(java.lang.Object)
    */
    public boolean equals( Object aJsrPortletRequest)
    {    	
		if (!(aJsrPortletRequest instanceof Jsr168PortletRequest))
			return false;
		// Equality is by identity of the wrapped request, so two wrappers around one request are
		// equal even when their view IDs or overrides differ.
		return portletRequest == ((Jsr168PortletRequest)aJsrPortletRequest).getPortletRequest();  
    }
    
    /** Returns the hash code of the PortletRequest object wrapped by this instance.
    * 	@return the hash code of the PortletRequest object wrapped by this instance.
     *  @see java.lang.Object#hashCode()
    */
    public int hashCode()
    {    	
		// Equal wrappers share one request object, so its hash code keeps hashCode consistent with
		// equals.
		return portletRequest.hashCode();
    }
    
	public void setParamOverrides(java.util.Properties paramOverrides) {
		// Clearing first makes this a full replacement: a null argument removes every override,
		// and older overrides missing from the new set are dropped. Only the argument's own
		// entries are copied, not its defaults, and later changes to the passed Properties do not
		// reach this request.
		this.paramOverrides.clear();
		if (paramOverrides != null) {
			this.paramOverrides.putAll(paramOverrides);
		}
	}

}
