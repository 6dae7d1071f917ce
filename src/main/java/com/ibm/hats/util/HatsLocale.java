package com.ibm.hats.util;

import java.util.Locale;

/**
 * Resolves the locales the runtime works in.
 */
public class HatsLocale {

	private static final HatsLocale instance = new HatsLocale();

	public static HatsLocale getInstance() {
		return instance;
	}

	/**
	 * Returns the locale itself where the JVM formats dates for it, else its language alone,
	 * else English.
	 */
	public Locale getFullySupportedLocale(Locale locale) {
		if (locale == null) {
			return Locale.ENGLISH;
		}
		for (Locale candidate : new Locale[] { locale, new Locale(locale.getLanguage()) }) {
			for (Locale available : java.text.DateFormat.getAvailableLocales()) {
				if (available.equals(candidate)) {
					return candidate;
				}
			}
		}
		return Locale.ENGLISH;
	}

	/**
	 * Turns "language[_country[_variant]]" (or with '-') into a locale; null or empty gives the
	 * JVM default.
	 */
	public Locale localeStringToLocale(String localeString) {
		if (localeString == null || localeString.trim().length() == 0) {
			return getFullySupportedLocale(Locale.getDefault());
		}
		String[] parts = localeString.trim().split("[_-]", 3);
		if (parts.length == 1) {
			return new Locale(parts[0]);
		}
		if (parts.length == 2) {
			return new Locale(parts[0], parts[1]);
		}
		return new Locale(parts[0], parts[1], parts[2]);
	}
}
