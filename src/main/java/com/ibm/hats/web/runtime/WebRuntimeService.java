package com.ibm.hats.web.runtime;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.ResourceBundle;

import com.ibm.hats.common.Application;
import com.ibm.hats.common.GlobalVariable;
import com.ibm.hats.portlet.AbstractCustomConnectionOverrides;
import com.ibm.hats.runtime.AppProcessingEngine;
import com.ibm.hats.runtime.ApplicationSpecificInfo;
import com.ibm.hats.runtime.ClientContainer;
import com.ibm.hats.runtime.ClientSpecificInfo;
import com.ibm.hats.runtime.GlobalVariableOverride;
import com.ibm.hats.runtime.IConfig;
import com.ibm.hats.runtime.IContext;
import com.ibm.hats.runtime.IRequest;
import com.ibm.hats.runtime.IResponse;
import com.ibm.hats.runtime.ISession;
import com.ibm.hats.runtime.services.IRuntimeService;
import com.ibm.hats.runtime.services.IServiceManager;
import com.ibm.hats.util.HatsConstants;
import com.ibm.hats.util.Ras;

/**
 * Creates, runs and ends the application instances of a web module's clients, and renders the
 * pages that are not an instance's screen: the print jobs and the runtime's messages.
 */
public class WebRuntimeService implements IRuntimeService {

	private static final String CLASSNAME = WebRuntimeService.class.getName();
	public static final String MESSAGES = "com.ibm.hats.msgs.runtime";
	public static final String TEMP_DIR = "com.ibm.hats.portlet.tempdir";

	protected static final Object objectCounterSync = new Object();
	protected static int intCounter = 0;

	private final IServiceManager serviceManager;
	protected IConfig config;

	public WebRuntimeService(IServiceManager serviceManager) {
		this.serviceManager = serviceManager;
	}

	public void start(IConfig config) {
		this.config = config;
	}

	/** Ends every application instance. */
	public void destroy() {
		getClientContainer().clear();
	}

	public IServiceManager getServiceManager() {
		return serviceManager;
	}

	public ClientContainer getClientContainer() {
		return ClientContainer.getInstance();
	}

	/** Names the thread after the instance it works for; returns the name to restore. */
	protected String setThreadName(String asiID, String csiID) {
		String old = Thread.currentThread().getName();
		Thread.currentThread().setName(asiID + ":" + csiID);
		return old;
	}

	protected void setThreadName(String name) {
		if (name != null) {
			Thread.currentThread().setName(name);
		}
	}

	/** Whether an instance may update its client's page without a request. */
	protected boolean isAsyncUpdateEnabled(String clientId, String applicationId, String nullParam) {
		return false;
	}

	/**
	 * The values a new instance starts with: the application's custom overrides, then the
	 * request's values of the overridable connection parameters and, where allowed, of the
	 * global variables. Null when no instance may be created.
	 */
	protected Hashtable getAppOverrides(IRequest request, IResponse response, IContext context, Application app) {
		if (app == null) {
			return null;
		}
		Hashtable overrides = new Hashtable();
		if (app.getCustomOverridesClass() != null) {
			try {
				overrides.putAll(((AbstractCustomConnectionOverrides) Class.forName(app.getCustomOverridesClass())
						.getDeclaredConstructor().newInstance()).getConnectionOverrides());
			} catch (Exception e) {
				Ras.traceException(CLASSNAME, "getAppOverrides", 1, e);
				return null;
			}
		}
		for (String name : app.getOverridableParameters()) {
			if (request.getParameter(name) != null) {
				overrides.put(name, request.getParameter(name));
			}
		}
		for (Enumeration names = request.getParameterNames(); app.isVariableOverrideAllowed() && names.hasMoreElements();) {
			String name = (String) names.nextElement();
			if (name.startsWith(GlobalVariableOverride.PARAM_PREFIX)) {
				overrides.put(name, request.getParameter(name));
			}
		}
		return overrides;
	}

	/** Creates the client's instance; false when it already has one under that id. */
	protected boolean createClientApp(String csiID, String asiID, String sessionNumber, Application app,
			Hashtable overrides, String printURI, IRequest request, IConfig config, boolean async) {
		ClientContainer container = getClientContainer();
		synchronized (container) {
			ClientSpecificInfo csi = container.accessClient(csiID);
			if (csi == null) {
				csi = new ClientSpecificInfo();
				container.put(csiID, csi);
			} else if (csi.containsKey(asiID)) {
				return false;
			}
			Hashtable parameters = new Hashtable(app.getConnectionParameters());
			Hashtable globals = new Hashtable();
			for (Object o : overrides.entrySet()) {
				Map.Entry entry = (Map.Entry) o;
				String name = (String) entry.getKey();
				if (name.startsWith(GlobalVariableOverride.PARAM_PREFIX)) {
					name = name.substring(GlobalVariableOverride.PARAM_PREFIX.length());
					GlobalVariable var = new GlobalVariable(name);
					var.set((String) entry.getValue());
					globals.put(name, var);
				} else {
					parameters.put(name, entry.getValue());
				}
			}
			File printFolder = new File((String) config.getContext().getAttribute(TEMP_DIR),
					(csiID + "_" + asiID).replaceAll("[^A-Za-z0-9_.-]", "_"));
			ApplicationSpecificInfo asi = new ApplicationSpecificInfo(csi, asiID, sessionNumber, app, parameters,
					printURI, printFolder);
			asi.getGlobalVariables(false).putAll(globals);
			csi.put(asiID, asi);
			return true;
		}
	}

	/** Hands a form post to the request's instance. */
	protected void processRequest(IRequest request, IResponse response) throws IOException {
		ISession session = request.getSession();
		ApplicationSpecificInfo asi = getClientContainer().checkOutApp(session.getId(),
				ApplicationSpecificInfo.createCompositeAsiId(request.getApplicationId(), request.getViewId()));
		if (asi == null) {
			handleNoSessionPost(request, response, session, config, session.getId(), request.getApplicationId(),
					request.getApplicationId(), "DISCONNECT_PAGE_TIMEOUT", null, true);
			return;
		}
		try {
			AppProcessingEngine ape = new AppProcessingEngine(asi, asi.getApplication(), request, response, null);
			handleExitofSessionWithId(ape.process_Entry_PostRequest(), session, asi, session.getId());
		} catch (Exception e) {
			Ras.traceException(CLASSNAME, "processRequest", 1, e);
			getClientContainer().checkInApp(asi);
		}
	}

	/** A form post from an instance that no longer exists starts no new one. */
	protected boolean allowAppStart(IRequest request) {
		return request.getParameter(HatsConstants.SESSION_NUMBER) == null;
	}

	/** Renders the message under msgKey, with a link that starts the application again. */
	protected void handleNoSessionPost(IRequest request, IResponse response, ISession session, IConfig config,
			String sessionId, String appName, String displayName, String msgKey, Object[] msgArgs, boolean offerResume)
			throws IOException {
		ResourceBundle bundle = ResourceBundle.getBundle(MESSAGES, request.getLocale());
		request.setAttribute("message", MessageFormat.format(bundle.getString(msgKey),
				msgArgs != null ? msgArgs : new Object[] { displayName }));
		request.setAttribute("offerResume", String.valueOf(offerResume));
		include(request, response, "/message.jsp");
	}

	/** Lists the print jobs of the request's instance, first deleting the one named by printJob. */
	protected void handlePrintRequest(IRequest request, IResponse response) throws IOException {
		String csiID = request.getSession().getId();
		ClientSpecificInfo csi = getClientContainer().accessClient(csiID);
		ApplicationSpecificInfo asi = csi == null ? null
				: csi.get(ApplicationSpecificInfo.createCompositeAsiId(request.getApplicationId(), request.getViewId()));
		String[] jobs = null;
		if (asi != null) {
			String job = request.getParameter("printJob");
			if ("delete".equals(request.getParameter("pjAction")) && job != null) {
				new File(asi.getPrintFolder(), new File(job).getName()).delete();
			}
			jobs = asi.getPrintFolder().list();
		}
		jobs = jobs == null ? new String[0] : jobs;
		Arrays.sort(jobs);
		request.setAttribute("printJobs", jobs);
		include(request, response, "/printJobs.jsp");
	}

	/** Checks a continuing instance back in; ends any other, and its client once it has none. */
	protected void handleExitofSessionWithId(int status, ISession session, ApplicationSpecificInfo asi, String csiId) {
		if (status == AppProcessingEngine.CONTINUE) {
			getClientContainer().checkInApp(asi);
		} else {
			getClientContainer().removeApp(csiId, asi);
		}
	}

	protected void include(IRequest request, IResponse response, String path) throws IOException {
		try {
			request.getRequestDispatcher(path).include(request, response);
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(e);
		}
	}
}
