package com.ibm.hats.runtime.services;

import com.ibm.hats.common.Application;
import com.ibm.hats.runtime.IConfig;

/**
 * The service of one application: its configuration and its definition.
 */
public interface IApplicationService {

	public void start();

	public IConfig getConfig();

	public Application getApplication();
}
