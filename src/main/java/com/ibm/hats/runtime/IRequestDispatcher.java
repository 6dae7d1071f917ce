package com.ibm.hats.runtime;

import java.io.IOException;

/**
 * Hands a request on to another resource of the web module.
 */
public interface IRequestDispatcher {

	public void forward(IRequest request, IResponse response) throws Exception, IOException;

	public void include(IRequest request, IResponse response) throws Exception, IOException;
}
