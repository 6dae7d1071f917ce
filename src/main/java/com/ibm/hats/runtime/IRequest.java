/*
 * Lets the runtime read the parameters, headers, session and locale of a request in the same way,
 * whichever host delivered it.
 */
package com.ibm.hats.runtime;

import java.util.Enumeration;
import java.util.Locale;
import java.util.Map;

import com.ibm.hats.runtime.services.ISessionService;

/**
 * A request as the runtime sees it, whichever host (servlet or portlet) delivered it.
 */
public interface IRequest {

	/**
	 * Joined with getViewId by ApplicationSpecificInfo.createCompositeAsiId, this names the
	 * application instance a request belongs to, so one application can run separately in several
	 * portlet windows.
	 */
	public String getApplicationId();

	public Object getAttribute(String key);

	public String getCharacterEncoding();

	public String getContextPath();

	public String getHeader(String key);

	public Enumeration getHeaderNames();

	public Locale getLocale();

	public String getParameter(String name);

	public Map getParameterMap();

	/**
	 * WebRuntimeService scans these names for the "hatsgv_" prefix to find global-variable
	 * overrides.
	 */
	public Enumeration getParameterNames();

	public String[] getParameterValues(String name);

	public String getPathInfo();

	public String getQueryString();

	public String getRemoteAddr();

	public IRequestDispatcher getRequestDispatcher(String path);

	public String getRequestURI();

	public StringBuffer getRequestURL();

	public String getRequestedSessionId();

	public String getServletPath();

	public ISession getSession(boolean create);

	public ISession getSession();

	public ISessionService getSessionService();

	public String getViewId();

	public void setAttribute(String key, Object value);

	public boolean isActionRequest();
}
