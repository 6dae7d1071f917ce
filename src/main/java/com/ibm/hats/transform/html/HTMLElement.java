/*
 * Builds an element's markup into a caller's StringBuffer: render writes the start tag with every
 * attribute value escaped and renderEndTag writes the matching end tag, so any content between
 * them is the caller's to append.
 */
package com.ibm.hats.transform.html;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An HTML element that renders its start tag with escaped attributes, and its end tag.
 */
public class HTMLElement {

	protected final String tagName;
	/**
	 * Insertion-ordered, so attributes render in the order they were first set; setting a name
	 * again replaces its value in place, and null becomes an empty value.
	 */
	protected final Map<String, String> attributes = new LinkedHashMap<String, String>();

	public HTMLElement(String tagName) {
		this.tagName = tagName;
	}

	public void setAttribute(String name, String value) {
		attributes.put(name, value == null ? "" : value);
	}

	public void render(StringBuffer buffer) {
		buffer.append('<').append(tagName);
		for (Map.Entry<String, String> attribute : attributes.entrySet()) {
			buffer.append(' ').append(attribute.getKey()).append("=\"").append(escape(attribute.getValue())).append('"');
		}
		buffer.append('>');
	}

	public void renderEndTag(StringBuffer buffer) {
		buffer.append("</").append(tagName).append('>');
	}

	/**
	 * Replaces the five markup-significant characters with entities: a"b<c becomes a&quot;b&lt;c.
	 */
	public static String escape(String value) {
		StringBuilder escaped = new StringBuilder(value.length());
		for (char c : value.toCharArray()) {
			switch (c) {
			case '&': escaped.append("&amp;"); break;
			case '<': escaped.append("&lt;"); break;
			case '>': escaped.append("&gt;"); break;
			case '"': escaped.append("&quot;"); break;
			case '\'': escaped.append("&#39;"); break;
			default: escaped.append(c);
			}
		}
		return escaped.toString();
	}
}
