package com.ibm.hats.transform;

/**
 * Helpers that transformations share.
 */
public class TransformationFunctions {

	public static final String MULTIPLE_VALUE_SEPARATOR = "~";

	/**
	 * Splits a "~"-separated list; null gives an empty array.
	 */
	public static String[] getMultipleValues(String values) {
		if (values == null) {
			return new String[0];
		}
		return values.split(MULTIPLE_VALUE_SEPARATOR, -1);
	}
}
