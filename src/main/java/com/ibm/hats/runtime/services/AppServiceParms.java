/*
 * Carries an application's name and the host's configuration together, as the argument
 * IServiceManager.getApplicationService takes to name an application service.
 */
package com.ibm.hats.runtime.services;

import com.ibm.hats.runtime.IConfig;

/**
 * What an application service is created from.
 */
public class AppServiceParms {

	private final String appName;
	private final IConfig config;

	public AppServiceParms(String appName, IConfig config) {
		this.appName = appName;
		this.config = config;
	}

	public String getAppName() {
		return appName;
	}

	public IConfig getConfig() {
		return config;
	}
}
