package com.ibm.hats.runtime;

import java.util.Properties;

/**
 * A connection parameter's value that replaces the application's own when it is enabled.
 */
public class ParameterOverride {

	private final String name;
	private final String value;
	private final boolean enabled;

	public ParameterOverride(String name, String value, boolean enabled) {
		this.name = name;
		this.value = value;
		this.enabled = enabled;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public boolean isEnabled() {
		return enabled;
	}

	/** The enabled overrides as name=value; null gives none. */
	public static Properties toProperties(ParameterOverride[] overrides) {
		Properties props = new Properties();
		for (int i = 0; overrides != null && i < overrides.length; i++) {
			if (overrides[i].isEnabled()) {
				props.setProperty(overrides[i].getName(), overrides[i].getValue());
			}
		}
		return props;
	}
}
