/*
 * Renders as <input type="hidden" name="…" value="…">, with the attributes in that order and no
 * end tag needed.
 */
package com.ibm.hats.transform.html;

/**
 * A hidden input field.
 */
public class HiddenElement extends HTMLElement {

	public HiddenElement(String name, String value) {
		super("input");
		setAttribute("type", "hidden");
		setAttribute("name", name);
		setAttribute("value", value);
	}
}
