/*
 * STAND-IN for the runtime's host-connection engine, which drives a terminal session with
 * the host the application's connection parameters name. No host is reached here: the
 * instance's "screen" is a page that shows its connection parameters, global variables and the
 * inputs it has received. The input "disconnect" ends the instance, "print" writes a print job
 * of the inputs into the instance's print folder.
 */
package com.ibm.hats.runtime;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import com.ibm.hats.common.Application;

public class AppProcessingEngine {

	public static final int CONTINUE = 0;
	public static final int DISCONNECTED = 1;
	public static final String PARAM_INPUT = "hatsInput";
	public static final String REQ_ATTR_ASI = "com.ibm.hats.runtime.asi";

	private final ApplicationSpecificInfo asi;
	private final Application app;
	private final IRequest request;
	private final IResponse response;
	private boolean inPortletActionPhase;

	public AppProcessingEngine(ApplicationSpecificInfo asi, Application app, IRequest request, IResponse response,
			Object unused) {
		this.asi = asi;
		this.app = app;
		this.request = request;
		this.response = response;
	}

	public AppProcessingEngine(ApplicationSpecificInfo asi, Application app, IRequest request, Object unused) {
		this(asi, app, request, null, unused);
	}

	public void setInPortletActionPhase(boolean inPortletActionPhase) {
		this.inPortletActionPhase = inPortletActionPhase;
	}

	public int process_Entry_GetRequest() throws Exception {
		request.setAttribute(REQ_ATTR_ASI, asi);
		return render("/screen.jsp", CONTINUE);
	}

	public int process_Entry_PostRequest() throws Exception {
		request.setAttribute(REQ_ATTR_ASI, asi);
		String input = request.getParameter(PARAM_INPUT);
		if (input != null && input.trim().equalsIgnoreCase("disconnect")) {
			request.setAttribute("message", "The host session of " + app.getName() + " has ended.");
			request.setAttribute("offerResume", "true");
			return render("/message.jsp", DISCONNECTED);
		}
		if (input != null && input.trim().equalsIgnoreCase("print")) {
			asi.getPrintFolder().mkdirs();
			File job = new File(asi.getPrintFolder(), "job" + System.currentTimeMillis() + ".txt");
			try (FileWriter out = new FileWriter(job)) {
				out.write(String.join(System.lineSeparator(), asi.getInputs()));
			}
		} else if (input != null && input.length() > 0) {
			asi.getInputs().add(input);
		}
		return render("/screen.jsp", CONTINUE);
	}

	private int render(String page, int status) throws Exception {
		if (!inPortletActionPhase && response != null) {
			request.getRequestDispatcher(page).include(request, response);
		}
		return status;
	}
}
