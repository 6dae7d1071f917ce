package com.ibm.hats.runtime;

import java.util.Hashtable;

/**
 * All clients by session id. An instance is checked out while a request works with it, and no
 * other request gets it until it is checked in.
 */
public class ClientContainer extends Hashtable<String, ClientSpecificInfo> {

	private static final ClientContainer instance = new ClientContainer();

	public static ClientContainer getInstance() {
		return instance;
	}

	public ClientSpecificInfo accessClient(String clientId) {
		return get(clientId);
	}

	/** Returns the instance, or null when it does not exist or is checked out. */
	public synchronized ApplicationSpecificInfo checkOutApp(String clientId, String asiId) {
		ClientSpecificInfo csi = get(clientId);
		ApplicationSpecificInfo asi = csi == null ? null : csi.get(asiId);
		if (asi == null || asi.checkedOut) {
			return null;
		}
		asi.checkedOut = true;
		return asi;
	}

	public synchronized void checkInApp(ApplicationSpecificInfo asi) {
		asi.checkedOut = false;
	}

	/** Removes the instance, and its client once that holds none. */
	public synchronized void removeApp(String clientId, ApplicationSpecificInfo asi) {
		ClientSpecificInfo csi = get(clientId);
		if (csi != null) {
			csi.remove(asi.getId());
			if (csi.isEmpty()) {
				remove(clientId);
			}
		}
	}
}
