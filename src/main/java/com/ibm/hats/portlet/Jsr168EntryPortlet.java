/*
 * Entry portlet that connects the portal's render and action phases to a shared static runtime
 * service and to per-application services. init wraps the portlet config, stores a temp directory
 * path and an "inPortal" flag in the context, sets the trace root and starts the runtime service.
 * Every action first goes through processAction, which copies the request parameters into render
 * parameters. It then routes by portlet mode: edit-mode actions save override preferences and
 * switch back to view mode, while view-mode actions handle ACTION, PB_ACTION and the
 * save-to-preference flags. doView hands rendering to the runtime service, and doEdit fills
 * request attributes for an override-editing JSP. Both render methods start the named application
 * service on first use.
 */
package com.ibm.hats.portlet;

import com.ibm.hats.portlet.runtime.Jsr168PortletConfig;
import com.ibm.hats.portlet.runtime.Jsr168PortletRequest;
import com.ibm.hats.portlet.runtime.Jsr168PortletResponse;
import com.ibm.hats.portlet.runtime.Jsr168PortletRuntimeService;
import com.ibm.hats.portlet.runtime.Jsr168PortletServiceManager;
import com.ibm.hats.runtime.GlobalVariableOverride;
import com.ibm.hats.runtime.IConfig;
import com.ibm.hats.runtime.IRequest;
import com.ibm.hats.runtime.IResponse;
import com.ibm.hats.runtime.ParameterOverride;
import com.ibm.hats.runtime.services.AppServiceParms;
import com.ibm.hats.runtime.services.IApplicationService;
import com.ibm.hats.util.Ras;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.GenericPortlet;
import javax.portlet.PortletException;
import javax.portlet.PortletMode;
import javax.portlet.PortletPreferences;
import javax.portlet.PortletRequestDispatcher;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

/**
 * The class passes itself as the third argument to the runtime service's doView, and its
 * getInitParameters returns null.
 */
public class Jsr168EntryPortlet extends GenericPortlet implements
                                                       IInitParameterProvider
{
    public static final String Copyright = "\u00A9 Copyright IBM Corp. 2007, 2008.";

    /** classname used for tracing purposes */
    public static final String CLASSNAME = "com.ibm.hats.portlet.Jsr168EntryPortlet";

    /** Hats Portlet Temporary Directory */
    public static final String HATS_PORTLET_TEMP_DIR = "com.ibm.hats.portlet.tempdir";

    /** Hats Portlet Configuration */
    private IConfig portletConfig = null;

    /** HATS portlet service manager */
    private static Jsr168PortletServiceManager portletServiceManager = (Jsr168PortletServiceManager) Jsr168PortletServiceManager.getInstance();

    /** HATS portlet runtime service */
    private static Jsr168PortletRuntimeService portletRuntimeService = (Jsr168PortletRuntimeService) portletServiceManager.getRuntimeService();

    
    /**
     * Renders a page that allows the user to override connection parameter and global
     * variable values.
     */    
    protected void doEdit(RenderRequest renderRequest, RenderResponse renderResponse)
      throws PortletException, IOException {
        final String METHODNAME = "doEdit";
        if (Ras.anyTracing) Ras.traceEntry(CLASSNAME, METHODNAME);

        renderResponse.setContentType("text/html");
        // The response namespace goes into the wrapper, and its getApplicationId result decides
        // which application service is looked up or created.
        IRequest req = new Jsr168PortletRequest(renderRequest, renderResponse.getNamespace());
        String appName = req.getApplicationId();
        // The service is started here if absent, so doEdit works even when it is the first render
        // an application receives. getApplication() below needs the returned service.
        IApplicationService appService = startApplicationService(appName);
        
        // get connection parameter overrides that are supported
        String[] supportedConnectionParams = PortletUtil.getSupportedConnectionParams(appService.getApplication());
        renderRequest.setAttribute("supportedConnectionParams",supportedConnectionParams);
        
        // determine if the user is allowed to override global variable values
        boolean allowVariableOverride = PortletUtil.allowVariableOverride(appService.getApplication());
        // The boolean is turned into the string "true" or "false" by concatenation, so the page
        // reads a String attribute, not a Boolean.
        renderRequest.setAttribute("allowVariableOverride", allowVariableOverride + "");
        
        // get connection parameter overrides that were previously stored
        ParameterOverride[] paramOverrides = PortletUtil.loadConnectionParameterOverrides(renderRequest.getPreferences());
        // These are the overrides that processEditActions or processViewActions stored in the
        // portlet preferences earlier.
        renderRequest.setAttribute("connectionOverridePref", paramOverrides);
        
        // get global variable overrides that were previously stored
        GlobalVariableOverride[] varOverrides = PortletUtil.loadGlobalVariableOverrides(renderRequest.getPreferences());
        renderRequest.setAttribute("variableOverridePref", varOverrides);
        
        // The path is resolved against the portlet context root, and the included page writes into
        // the same response whose content type was set above.
        PortletRequestDispatcher dispatcher = getPortletConfig().getPortletContext().getRequestDispatcher("/editOverrides.jsp");
        dispatcher.include(renderRequest, renderResponse);
       
        // The loaded connection overrides are recorded as the traced result.
        if (Ras.anyTracing) Ras.traceExit(CLASSNAME, METHODNAME, paramOverrides);
    }

    /**
     * {@inheritDoc}
     */
    protected void doView(RenderRequest renderRequest, RenderResponse renderResponse)
                                                           throws PortletException,
                                                           IOException
    {
        final String METHODNAME = "doView";
        if (Ras.anyTracing) {
          Ras.traceEntry(CLASSNAME, METHODNAME);
        }

        // The request wrapper takes the namespace here too, so doView and doEdit resolve the same
        // application id for the same portlet.
        IRequest req = new Jsr168PortletRequest(renderRequest, renderResponse.getNamespace());
        IResponse res = new Jsr168PortletResponse(renderResponse);
        String appName = req.getApplicationId();
        if (Ras.anyTracing) {
          Ras.trace(CLASSNAME, METHODNAME, "appName="+appName);
        }
        
        // The return value is ignored because this call only makes sure the application service
        // exists and is started before the runtime service renders.
        startApplicationService(appName);
        
        renderResponse.setContentType("text/html");
        // All view-mode markup comes from the runtime service. This portlet passes the wrapped
        // request and response and itself.
        portletRuntimeService.doView(req, res, this);

        if (Ras.anyTracing) {
          Ras.traceExit(CLASSNAME, METHODNAME);
        }
    }

    
    /**
     * Initializes the portlet configuration and starts the HATS portlet runtime service.
     */
    public void init()
      throws PortletException {
        if (Ras.anyTracing) Ras.traceEntry(CLASSNAME, "init");

        // Order matters here. The config wrapper must exist before context attributes are set, and
        // the runtime service starts last. portletConfig is also read by startApplicationService,
        // so init must run before any render.
        portletConfig = new Jsr168PortletConfig(getPortletConfig());
        // For example, a real path of "/srv/app" becomes "/srv/app/temp" on a system whose
        // separator is "/".
        portletConfig.getContext().setAttribute(Jsr168EntryPortlet.HATS_PORTLET_TEMP_DIR, 
                                                portletConfig.getContext().getRealPath("/") + File.separator 
                                                + "temp");
        portletConfig.getContext().setAttribute("inPortal", "true");
        Ras.setRuntimeRootDirectory(portletConfig.getContext().getRealPath(
				"/WEB-INF"));
        // The runtime service is a static field, so each portlet instance that runs init calls
        // start on the same object.
        portletRuntimeService.start(portletConfig);
        
        if (Ras.anyTracing) Ras.traceExit(CLASSNAME, "init");
    }

    
    /**
     * Processes action messages that are triggered in edit mode. Usually these messages are 
     * triggered when the user submits the edit page to store connection parameter and global
     * variable overrides.
     */
    protected void processEditActions(ActionRequest aReq, ActionResponse aRes)
                                                     throws PortletException,
                                                     IOException
    {
        final String METHODNAME = "processEditActions";
        if (Ras.anyTracing) {
            Ras.traceEntry(CLASSNAME, METHODNAME);
        }
        // Only the exact, case-sensitive value "save" stores anything. A missing or different
        // value still switches the mode back to view below.
        String action = aReq.getParameter("editAction");
                
        if ((action != null) && (action.equals("save"))) {
            PortletPreferences pref = aReq.getPreferences();
            
            // retrieve and store the connection parameter overrides specified by the user
            String connectionOverrides = aReq.getParameter("connectionOverrideParams");
            // Both override strings are parsed and written into the same PortletPreferences
            // object, connection parameters first, then global variables.
            PortletUtil.storeConnectionParameterOverrides(
                    pref, PortletUtil.parseConnectionOverrideFromString(connectionOverrides));
            
            // retrieve and store the global variable overrides specified by the user
            String varOverrides = aReq.getParameter("variableOverrideParams");
            PortletUtil.storeGlobalVariableOverrideParameters(
                    pref, PortletUtil.parseVariableOverrideFromString(varOverrides));
        }
        
        // Switch the portlet from 'edit' mode to 'view' mode so users will see normal portlet behavior
        aRes.setPortletMode(PortletMode.VIEW);
       
        if (Ras.anyTracing) {
            Ras.traceExit(CLASSNAME, METHODNAME);
        }
    }

    /**
     * Processes action messages that are triggered in view mode. These messages are usually triggered
     * when the users interacts with the application (such as pushes a button), or saves connection
     * parameter override values to be used in the future.
     */
    protected void processViewActions(ActionRequest aReq, ActionResponse aRes)
                                                     throws PortletException,
                                                     IOException
    {
        final String METHODNAME = "processViewActions";
        if (Ras.anyTracing) {
            Ras.traceEntry(CLASSNAME, METHODNAME);
        }

        //the ACTION is for a portal action
        String portletAction = aReq.getParameter("ACTION");
        
        if (Ras.anyTracing) {
            Ras.trace(CLASSNAME, "processActionsFromViewMode", 
                        "JsrPortletRuntimeService.ACTION="+portletAction);
        }
	// This session flag is set on every view-mode action, before any ACTION value is checked.
	aReq.getPortletSession().setAttribute("reqFromPortletAction", "true");
        // ACTION is matched case-insensitively. submitHatsForm and resumeApplication both clear
        // the print-job state and set portletAction to "portletActionPost", replacing any value
        // copied by processAction. viewPrintJobs sets the state to "true", and unknown values
        // change nothing.
        if (portletAction != null) {
        	if (portletAction.equalsIgnoreCase("submitHatsForm")) {
        		aReq.getPortletSession().removeAttribute("viewPrintJobState");
        		
        		// no jsp request
        		aRes.setRenderParameter("portletAction", "portletActionPost");
        	}
        	else if (portletAction.equalsIgnoreCase("viewPrintJobs")) {
        		aReq.getPortletSession().setAttribute("viewPrintJobState", "true");
        	}
        	else if (portletAction.equalsIgnoreCase("resumeApplication")) {
        		aReq.getPortletSession().removeAttribute("viewPrintJobState");
        		
        		// no jsp request
        		aRes.setRenderParameter("portletAction", "portletActionPost");
        	}
        }
        
	// Process PB_ACTION
	String pbAction = aReq.getParameter("PB_ACTION");
	// "pb_action_send" is matched ignoring case, but the receive check is a case-sensitive prefix
	// test. For example, "pb_action_receive_all" receives, while "PB_ACTION_RECEIVE" matches
	// neither branch.
	if (pbAction != null) {
		if ("pb_action_send".equalsIgnoreCase(pbAction)) {
		   // The one-argument wrapper is used here, so no response namespace is supplied for these
		   // calls.
		   portletRuntimeService.sendProperty(new Jsr168PortletRequest(aReq));
		}else if (pbAction.startsWith("pb_action_receive")) {
		   portletRuntimeService.receiveProperties(new Jsr168PortletRequest(aReq));
		}
	}
	

        // process actions that need to update the stored preferences
        if (aReq.getParameter("saveWorkstationIdToPref") != null) {
            // The workstation flag is tested first, so a request carrying both save flags stores
            // only the workstation ID. A flag without its value parameter stores nothing.
            String wsId = aReq.getParameter("workstationID");
            if (wsId != null) {
                // The new value goes in as a one-element array together with the stored
                // preferences. The array that loadConnectionParameterOverrides returns is what
                // gets written back.
                ParameterOverride[] paramOverrides = new ParameterOverride[] {    new ParameterOverride("workstationID", wsId, true) };                                    
                paramOverrides = PortletUtil.loadConnectionParameterOverrides(aReq.getPreferences(), paramOverrides);                                    
                PortletUtil.storeConnectionParameterOverrides(aReq.getPreferences(), paramOverrides);
            }
        }
        else if (aReq.getParameter("saveLunameToPref") != null) {
            // The LU name follows the same load-then-store pattern, under the "LUName" key.
            String luname = aReq.getParameter("LUName");
            if (luname != null) {
                ParameterOverride[] paramOverrides = new ParameterOverride[] { new ParameterOverride("LUName", luname, true) };
                paramOverrides = PortletUtil.loadConnectionParameterOverrides(aReq.getPreferences(), paramOverrides);
                PortletUtil.storeConnectionParameterOverrides(aReq.getPreferences(), paramOverrides);
            }
        }
                   
        if (Ras.anyTracing) {
            Ras.traceExit(CLASSNAME, METHODNAME);
        }
    }
    
    /**
     * {@inheritDoc}
     */
    public final void processAction(ActionRequest aReq, ActionResponse aRes) throws PortletException,
                                                                            IOException
    {
        final String METHODNAME = "processAction";
        if (Ras.anyTracing) {
            Ras.traceEntry(CLASSNAME, METHODNAME);
        }

        // Copying the parameters lets the render phase see the action's parameters. For a
        // parameter with several values, getParameter passes on only the first.
        Enumeration paramNames = aReq.getParameterNames();
        while (paramNames.hasMoreElements()) {
            String name = paramNames.nextElement().toString();
            String value = aReq.getParameter(name);
            // Null values are skipped, so only parameters that actually have a value are
            // forwarded.
            if (value!=null) aRes.setRenderParameter(name, value);            
        }

        // EDIT goes to processEditActions and every other mode goes to processViewActions. Because
        // processAction is final, subclasses change behavior through those two methods.
        if (PortletMode.EDIT.equals(aReq.getPortletMode())) {
            processEditActions(aReq, aRes);
        }
        else {
            processViewActions(aReq, aRes);
        }
  
        if (Ras.anyTracing) Ras.traceExit(CLASSNAME, METHODNAME);
    }

    /**
     * {@inheritDoc}
     */
    public void destroy() {
        if (Ras.anyTracing) Ras.traceEntry(CLASSNAME, "destroy");
        // Each instance's destroy calls destroy on the one static runtime service shared by all
        // instances.
        portletRuntimeService.destroy();
        if (Ras.anyTracing) Ras.traceExit(CLASSNAME, "destroy");
    }

    
    /*
     * Start the application service if it doesn't exist yet
     */
    private IApplicationService startApplicationService(String appName) {
        // Services are looked up by application name. Only a newly created service is started, and
        // an existing one is returned as it is.
        IApplicationService appService = portletServiceManager.getApplicationService(appName);
        if (appService == null) {
            // The parameters carry the config built in init, which is null if init has not run
            // yet.
            AppServiceParms appServiceParms = new AppServiceParms(appName, portletConfig);
            appService = portletServiceManager.getApplicationService(appServiceParms);
            appService.start();
        }
        return appService;
    }

    /*
     * {@inheritDoc}
     */
    public Properties getInitParameters(IRequest aReq)
    {
        // No custom initialization properties are supplied; callers get null rather than an empty
        // Properties object.
        return null;
    }
    
}
