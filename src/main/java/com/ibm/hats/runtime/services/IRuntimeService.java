package com.ibm.hats.runtime.services;

/**
 * The service that processes the host's requests for the runtime.
 */
public interface IRuntimeService {
}
