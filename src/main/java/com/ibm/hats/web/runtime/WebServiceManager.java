package com.ibm.hats.web.runtime;

import java.util.Hashtable;

import com.ibm.hats.runtime.services.AppServiceParms;
import com.ibm.hats.runtime.services.IApplicationService;
import com.ibm.hats.runtime.services.IRuntimeService;
import com.ibm.hats.runtime.services.IServiceManager;

/**
 * Holds the runtime service and the application services of a web module, by application
 * name. A host's manager creates its own runtime service.
 */
public class WebServiceManager implements IServiceManager {

	protected static final Object SYNC_OBJ = new Object();

	protected IRuntimeService runtimeService;

	private final Hashtable<String, IApplicationService> applicationServices = new Hashtable<String, IApplicationService>();

	public IApplicationService getApplicationService(String appName) {
		return applicationServices.get(appName);
	}

	/** Returns the application's service, creating it from the parameters when there is none. */
	public IApplicationService getApplicationService(AppServiceParms parms) {
		synchronized (SYNC_OBJ) {
			IApplicationService service = applicationServices.get(parms.getAppName());
			if (service == null) {
				service = new WebApplicationService(parms.getAppName(), parms.getConfig());
				applicationServices.put(parms.getAppName(), service);
			}
			return service;
		}
	}

	public IRuntimeService getRuntimeService() {
		return runtimeService;
	}
}
