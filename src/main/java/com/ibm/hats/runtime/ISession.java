package com.ibm.hats.runtime;

/**
 * A user's session in the host.
 */
public interface ISession {

	public Object getAttribute(String name);

	public IContext getContext();

	public String getId();

	public void removeAttribute(String name);

	public void setAttribute(String name, Object value);
}
