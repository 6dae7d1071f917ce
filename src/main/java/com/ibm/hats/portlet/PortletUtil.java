/*
 * Moves a user's connection-parameter and global-variable overrides between three forms:
 * multi-valued portlet preferences, the newline-separated text the edit page posts, and arrays of
 * override objects. Both text forms go through parse, which turns "name=value" strings into an
 * ordered map that then becomes overrides, and loaded connection overrides come back enabled. The
 * store methods write "name=value" strings and then call prefs.store, so they persist the
 * preferences as well as setting them.
 */
package com.ibm.hats.portlet;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.portlet.PortletException;
import javax.portlet.PortletPreferences;

import com.ibm.hats.common.Application;
import com.ibm.hats.runtime.GlobalVariableOverride;
import com.ibm.hats.runtime.ParameterOverride;

/**
 * Reads and writes the overrides a user keeps in the portlet preferences. Each preference holds
 * "name=value" strings; the edit page sends them one a line.
 */
public class PortletUtil {

	public static final String PREF_CONNECTION_OVERRIDES = "connectionOverrides";
	public static final String PREF_VARIABLE_OVERRIDES = "variableOverrides";
	public static final String PB_ACTION_RECEIVE = "pb_action_receive";

	/**
	 * A null application gives an empty array, so callers can loop without a check.
	 */
	public static String[] getSupportedConnectionParams(Application app) {
		return app == null ? new String[0] : app.getOverridableParameters();
	}

	/**
	 * False for a null application as well as for one that forbids variable overrides.
	 */
	public static boolean allowVariableOverride(Application app) {
		return app != null && app.isVariableOverrideAllowed();
	}

	public static ParameterOverride[] loadConnectionParameterOverrides(PortletPreferences prefs) {
		return toParameterOverrides(parse(prefs.getValues(PREF_CONNECTION_OVERRIDES, null)));
	}

	/** The stored overrides with the given ones in place of those of the same name. */
	public static ParameterOverride[] loadConnectionParameterOverrides(PortletPreferences prefs,
			ParameterOverride[] newOverrides) {
		// Keying a LinkedHashMap by name lets a new override replace a stored one while keeping
		// the stored order: stored host and port plus a new port give host, then the new port.
		Map<String, ParameterOverride> merged = new LinkedHashMap<String, ParameterOverride>();
		for (ParameterOverride stored : loadConnectionParameterOverrides(prefs)) {
			merged.put(stored.getName(), stored);
		}
		for (ParameterOverride override : newOverrides) {
			merged.put(override.getName(), override);
		}
		return merged.values().toArray(new ParameterOverride[0]);
	}

	public static GlobalVariableOverride[] loadGlobalVariableOverrides(PortletPreferences prefs) {
		return toVariableOverrides(parse(prefs.getValues(PREF_VARIABLE_OVERRIDES, null)));
	}

	/** Stores the enabled overrides; none stored clears the preference. */
	public static void storeConnectionParameterOverrides(PortletPreferences prefs, ParameterOverride[] overrides)
			throws PortletException, IOException {
		// toProperties drops disabled overrides, and sorting makes the stored order independent of
		// the array's order; with nothing enabled the array is empty and store resets the
		// preference.
		String[] values = ParameterOverride.toProperties(overrides).entrySet().stream()
				.map(e -> e.getKey() + "=" + e.getValue()).sorted().toArray(String[]::new);
		store(prefs, PREF_CONNECTION_OVERRIDES, values);
	}

	public static void storeGlobalVariableOverrideParameters(PortletPreferences prefs,
			GlobalVariableOverride[] overrides) throws PortletException, IOException {
		String[] values = new String[overrides.length];
		for (int i = 0; i < overrides.length; i++) {
			values[i] = overrides[i].getName() + "=" + overrides[i].getValue();
		}
		store(prefs, PREF_VARIABLE_OVERRIDES, values);
	}

	public static ParameterOverride[] parseConnectionOverrideFromString(String s) {
		// The pattern accepts both "\r\n" and "\n" line ends; a null text gives no overrides.
		return toParameterOverrides(parse(s == null ? null : s.split("\r?\n")));
	}

	public static GlobalVariableOverride[] parseVariableOverrideFromString(String s) {
		return toVariableOverrides(parse(s == null ? null : s.split("\r?\n")));
	}

	/** The property name after "pb_action_receive" and one separator, or null. */
	public static String parseReceivePropertyName(String pbAction) {
		// The length check needs at least one character after the separator:
		// "pb_action_receive:city" gives "city", while "pb_action_receive:" gives null.
		if (pbAction == null || pbAction.length() <= PB_ACTION_RECEIVE.length() + 1) {
			return null;
		}
		return pbAction.substring(PB_ACTION_RECEIVE.length() + 1);
	}

	private static void store(PortletPreferences prefs, String key, String[] values)
			throws PortletException, IOException {
		if (values.length == 0) {
			// reset returns the key to its default instead of storing an empty array.
			prefs.reset(key);
		} else {
			prefs.setValues(key, values);
		}
		prefs.store();
	}

	/** "name=value" lines to a map; lines without a name are skipped. */
	private static Map<String, String> parse(String[] lines) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (int i = 0; lines != null && i < lines.length; i++) {
			int eq = lines[i].indexOf('=');
			// A line is split at its first '=', so "url = a=b" gives name "url" and value "a=b". A
			// line with no '=', with '=' first or with a blank name is skipped, and a repeated
			// name keeps its first position with the last value.
			if (eq > 0 && lines[i].substring(0, eq).trim().length() > 0) {
				map.put(lines[i].substring(0, eq).trim(), lines[i].substring(eq + 1).trim());
			}
		}
		return map;
	}

	private static ParameterOverride[] toParameterOverrides(Map<String, String> map) {
		ParameterOverride[] overrides = new ParameterOverride[map.size()];
		int i = 0;
		for (Map.Entry<String, String> entry : map.entrySet()) {
			overrides[i++] = new ParameterOverride(entry.getKey(), entry.getValue(), true);
		}
		return overrides;
	}

	private static GlobalVariableOverride[] toVariableOverrides(Map<String, String> map) {
		GlobalVariableOverride[] overrides = new GlobalVariableOverride[map.size()];
		int i = 0;
		for (Map.Entry<String, String> entry : map.entrySet()) {
			overrides[i++] = new GlobalVariableOverride(entry.getKey(), entry.getValue());
		}
		return overrides;
	}
}
