/*
 * Lets the runtime write headers, content and redirects through one interface, whether a servlet
 * or a portlet response lies beneath.
 */
package com.ibm.hats.runtime;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A response as the runtime sees it, whichever host delivered it.
 */
public interface IResponse {

	public void addHeader(String name, String value);

	public String encodeRedirectURL(String path);

	public String encodeURL(String path);

	public OutputStream getOutputStream() throws IOException;

	public void sendRedirect(String path) throws IOException;

	public void setContentLength(int length);

	public void setContentType(String mimeType);

	public void setDateHeader(String name, long date);

	public void setHeader(String name, String value);
}
