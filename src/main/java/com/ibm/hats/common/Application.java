package com.ibm.hats.common;

import java.util.Properties;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.ibm.hats.portlet.pb.ReceivePropertySet;

/**
 * An application definition: the host connection's parameters, which of them a user may
 * override, whether global variables may be overridden, an optional class that supplies
 * connection overrides, and the properties the application receives from other portlets.
 */
public class Application {

	private final String name;
	private final Properties connectionParameters = new Properties();
	private final Vector<String> overridableParameters = new Vector<String>();
	private final boolean allowVariableOverride;
	private final String customOverridesClass;
	private final ReceivePropertySet receivePropertySet;

	/**
	 * Reads an &lt;application&gt; element holding &lt;parameter name value overridable&gt;
	 * elements and an optional &lt;receiveProperties&gt; element.
	 */
	public Application(String name, Element e) {
		this.name = name;
		allowVariableOverride = Boolean.parseBoolean(e.getAttribute("allowVariableOverride"));
		String custom = e.getAttribute("customOverridesClass");
		customOverridesClass = custom.length() == 0 ? null : custom;
		NodeList params = e.getElementsByTagName("parameter");
		for (int i = 0; i < params.getLength(); i++) {
			Element param = (Element) params.item(i);
			connectionParameters.setProperty(param.getAttribute("name"), param.getAttribute("value"));
			if (Boolean.parseBoolean(param.getAttribute("overridable"))) {
				overridableParameters.add(param.getAttribute("name"));
			}
		}
		NodeList receive = e.getElementsByTagName(ReceivePropertySet.TAG_RECEIVEPROPERTIES);
		receivePropertySet = receive.getLength() == 0 ? new ReceivePropertySet()
				: new ReceivePropertySet((Element) receive.item(0));
	}

	public String getName() {
		return name;
	}

	public Properties getConnectionParameters() {
		return connectionParameters;
	}

	public String[] getOverridableParameters() {
		return overridableParameters.toArray(new String[0]);
	}

	public boolean isVariableOverrideAllowed() {
		return allowVariableOverride;
	}

	public String getCustomOverridesClass() {
		return customOverridesClass;
	}

	public ReceivePropertySet getReceivePropertySet() {
		return receivePropertySet;
	}
}
