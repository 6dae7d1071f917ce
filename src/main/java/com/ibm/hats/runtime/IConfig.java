package com.ibm.hats.runtime;

import java.util.Enumeration;

/**
 * The configuration the host hands to the runtime.
 */
public interface IConfig {

	public IContext getContext();

	public String getInitParameter(String name);

	public Enumeration getInitParameterNames();

	public String getName();
}
