package com.ibm.hats.transform.widgets;

import java.util.Properties;

import com.ibm.hats.transform.TransformationFunctions;

/**
 * The date picker widget's settings.
 */
public class CalendarWidget {

	public static final Properties defaults = new Properties();
	static {
		defaults.setProperty("pattern", "MM/dd/yyyy");
	}

	/**
	 * A pattern holds one date pattern for each input field, separated by "~".
	 */
	public static String[] interpretPattern(String pattern) {
		return TransformationFunctions.getMultipleValues(pattern);
	}
}
