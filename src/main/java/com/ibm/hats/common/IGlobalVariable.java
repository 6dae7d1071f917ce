package com.ibm.hats.common;

/**
 * A named value an application instance keeps between screens; it may hold several values by
 * index.
 */
public interface IGlobalVariable {

	public String getName();

	public void set(String value);

	public void set(int index, String value);

	public String getString();
}
