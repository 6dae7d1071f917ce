package com.ibm.hats.common;

import java.util.Vector;

/**
 * A global variable; a plain value is its value at index 0.
 */
public class GlobalVariable implements IGlobalVariable {

	private final String name;
	private final Vector<String> values = new Vector<String>();

	public GlobalVariable(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public synchronized void set(String value) {
		values.clear();
		values.add(value);
	}

	public synchronized void set(int index, String value) {
		if (values.size() <= index) {
			values.setSize(index + 1);
		}
		values.set(index, value);
	}

	/** The values joined by ", ", an unset index as "". */
	public synchronized String getString() {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < values.size(); i++) {
			s.append(i == 0 ? "" : ", ").append(values.get(i) == null ? "" : values.get(i));
		}
		return s.toString();
	}
}
