package com.ibm.hats.runtime;

import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

import com.ibm.hats.common.Application;

/**
 * One running instance of an application: the connection parameters it was started with, its
 * local global variables and the inputs it has received. Its client's shared global variables
 * are reached through it.
 */
public class ApplicationSpecificInfo {

	private final ClientSpecificInfo client;
	private final String id;
	private final String sessionNumber;
	private final Application application;
	private final Hashtable connectionParameters;
	private final String printURI;
	private final File printFolder;
	private final Hashtable localGlobals = new Hashtable();
	private final Vector<String> inputs = new Vector<String>();
	boolean checkedOut;

	public ApplicationSpecificInfo(ClientSpecificInfo client, String id, String sessionNumber, Application application,
			Hashtable connectionParameters, String printURI, File printFolder) {
		this.client = client;
		this.id = id;
		this.sessionNumber = sessionNumber;
		this.application = application;
		this.connectionParameters = connectionParameters;
		this.printURI = printURI;
		this.printFolder = printFolder;
	}

	/** The id of an application's instance in one portlet window (view). */
	public static String createCompositeAsiId(String appName, String viewId) {
		return appName + "_" + viewId;
	}

	public String getId() {
		return id;
	}

	public String getAppName() {
		return application.getName();
	}

	public Application getApplication() {
		return application;
	}

	public String getSessionNumber() {
		return sessionNumber;
	}

	public Hashtable getConnectionParameters() {
		return connectionParameters;
	}

	public String getPrintURI() {
		return printURI;
	}

	public File getPrintFolder() {
		return printFolder;
	}

	/** The client's shared variables, or this instance's own. */
	public Hashtable getGlobalVariables(boolean shared) {
		return shared ? client.getSharedGlobalVariables() : localGlobals;
	}

	public Vector<String> getInputs() {
		return inputs;
	}
}
