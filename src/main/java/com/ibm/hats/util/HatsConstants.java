package com.ibm.hats.util;

/**
 * Constants shared by the runtime's classes.
 */
public interface HatsConstants {

	/** The form field that carries the number of the application instance the form came from. */
	public static final String SESSION_NUMBER = "SESSIONNUMBER";
}
