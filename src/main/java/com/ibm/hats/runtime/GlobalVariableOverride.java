package com.ibm.hats.runtime;

import java.util.Properties;

/**
 * A global variable's starting value for an application instance.
 */
public class GlobalVariableOverride {

	/** A request parameter named with this prefix sets the global variable after it. */
	public static final String PARAM_PREFIX = "hatsgv_";

	private final String name;
	private final String value;

	public GlobalVariableOverride(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	/** The overrides as request parameters (prefix + name = value); null gives none. */
	public static Properties toProperties(GlobalVariableOverride[] overrides) {
		Properties props = new Properties();
		for (int i = 0; overrides != null && i < overrides.length; i++) {
			props.setProperty(PARAM_PREFIX + overrides[i].getName(), overrides[i].getValue());
		}
		return props;
	}
}
