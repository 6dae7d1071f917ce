/*
 * Gives the runtime the web module's attributes, init parameters, resources, dispatchers and log
 * without tying it to a servlet or portlet container.
 */
package com.ibm.hats.runtime;

import java.io.InputStream;
import java.util.Enumeration;

/**
 * The context of the web module the runtime runs in.
 */
public interface IContext {

	public Object getAttribute(String name);

	public Enumeration getAttributeNames();

	public String getContextName();

	public String getInitParameter(String name);

	public Enumeration getInitParameterNames();

	public String getRealPath(String path);

	public IRequestDispatcher getRequestDispatcher(String path);

	public InputStream getResourceAsStream(String resource);

	/**
	 * AppManager passes candidate paths in order of preference and treats a null stream as no
	 * definition found.
	 */
	public InputStream getResourceAsStream(String[] resources);

	public void log(String msg);

	public void log(String msg, Throwable throwable);

	public void removeAttribute(String name);

	public void setAttribute(String name, Object value);
}
