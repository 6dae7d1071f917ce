package com.ibm.hats.runtime.services;

/**
 * The service that keeps a request's session data.
 */
public interface ISessionService {
}
