/*
 * Loads its application's definition through AppManager when start is called. Until then, and when
 * no definition file can be read, getApplication returns null.
 */
package com.ibm.hats.web.runtime;

import com.ibm.hats.common.Application;
import com.ibm.hats.runtime.AppManager;
import com.ibm.hats.runtime.IConfig;
import com.ibm.hats.runtime.services.IApplicationService;

/**
 * The service of one application in a web module; starting it loads the application's
 * definition.
 */
public class WebApplicationService implements IApplicationService {

	private final String appName;
	private final IConfig config;
	private Application application;

	public WebApplicationService(String appName, IConfig config) {
		this.appName = appName;
		this.config = config;
	}

	public void start() {
		// AppManager caches definitions by name, so calling start again reuses the first
		// definition read.
		application = AppManager.getInstance().getApplication(appName, config.getContext());
	}

	public IConfig getConfig() {
		return config;
	}

	public Application getApplication() {
		return application;
	}
}
