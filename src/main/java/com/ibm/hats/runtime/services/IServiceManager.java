package com.ibm.hats.runtime.services;

/**
 * Holds the runtime service and one application service for each application.
 */
public interface IServiceManager {

	public IApplicationService getApplicationService(String appName);

	public IApplicationService getApplicationService(AppServiceParms parms);

	public IRuntimeService getRuntimeService();
}
