package com.ibm.hats.runtime;

import java.util.Hashtable;

/**
 * One client (session): its application instances by composite id, and the global variables
 * they share.
 */
public class ClientSpecificInfo extends Hashtable<String, ApplicationSpecificInfo> {

	private final Hashtable sharedGlobals = new Hashtable();

	public Hashtable getSharedGlobalVariables() {
		return sharedGlobals;
	}
}
