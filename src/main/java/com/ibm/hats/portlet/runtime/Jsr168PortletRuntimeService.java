/*
 * Renders a HATS host application inside a JSR 168 portlet and handles its property-broker
 * actions. doView prepares the action and render URLs that the pages use and wraps the output in a
 * focusable DIV. It then either posts to a running application through postIt or starts one
 * through processInitialRequest. Each application instance is keyed by a composite id built from
 * the application name and the portlet namespace, and is looked up per portlet session in the
 * shared ClientContainer. sendProperty and receiveProperties check out that same instance to
 * publish values or to receive them into global variables.
 */
package com.ibm.hats.portlet.runtime;

import com.ibm.hats.common.Application;
import com.ibm.hats.common.GlobalVariable;
import com.ibm.hats.common.IGlobalVariable;
import com.ibm.hats.portlet.IInitParameterProvider;
import com.ibm.hats.portlet.PortletUtil;
import com.ibm.hats.portlet.pb.ReceiveProperty;
import com.ibm.hats.portlet.pb.ReceivePropertySet;
import com.ibm.hats.runtime.AppManager;
import com.ibm.hats.runtime.AppProcessingEngine;
import com.ibm.hats.runtime.ApplicationSpecificInfo;
import com.ibm.hats.runtime.ClientContainer;
import com.ibm.hats.runtime.ClientSpecificInfo;
import com.ibm.hats.runtime.GlobalVariableOverride;
import com.ibm.hats.runtime.IConfig;
import com.ibm.hats.runtime.IRequest;
import com.ibm.hats.runtime.IResponse;
import com.ibm.hats.runtime.ISession;
import com.ibm.hats.runtime.ParameterOverride;
import com.ibm.hats.runtime.services.IApplicationService;
import com.ibm.hats.runtime.services.IServiceManager;
import com.ibm.hats.util.Ras;
import com.ibm.hats.web.runtime.WebRuntimeService;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Properties;

import javax.portlet.PortletException;
import javax.portlet.PortletMode;
import javax.portlet.PortletURL;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;
import javax.portlet.WindowState;

public class Jsr168PortletRuntimeService extends WebRuntimeService
{
	public static final String Copyright = "\u00a9 Copyright Example Corp. 2007, 2008."; //$NON-NLS-1$
   
	/**
	 * Used only as the component name in trace calls.
	 */
	private static final String CLASSNAME = "com.ibm.hats.portlet.runtime.JsrPortletRuntimeService"; //$NON-NLS-1$
   
	/** Initialization parameter that contains directory for temporary file(s) */
	public static final String HATS_PORTLET_TEMP_DIR = "com.ibm.hats.portlet.tempdir"; //$NON-NLS-1$
	
	/** used to indicate an action to submit an HTML form */
	public static final String ACTION_SUBMIT_FORM = "submitHatsForm";
	/** used to indicate an action on the list of print jobs */
	public static final String ACTION_VIEW_PRINT_JOBS = "viewPrintJobs";
	/**
	 * ACTION value carried by the resumeApplicationURI that doView builds.
	 */
	public static final String ACTION_RESUME_APPLICATION = "resumeApplication";
	
	/** Used to stored parameters associated with an action */
	public static final String ACTION = "ACTION";
	
	/** The name of the session attribute used to store the portlet namespace */
	public static final String SESSION_ATTR_PORTLET_NAMESPACE =
                                                    "portletNamespace";
	/**
	 * While this session attribute is present, processInitialRequest hands the render to
	 * handlePrintRequest instead of starting the application.
	 */
	public static final String SESSION_ATTR_VIEWING_PRINT_JOBS =
                                                    "viewPrintJobState";
	/** The name of the request attribute used to indicate that the runtime
	  * is resuming an application as a result of the action 
	  * 'resumeApplication' */
   public static final String REQ_ATTR_RESUMING_APPLICATION =
                                                  "resumingApplication";
   
   /** Attribute name for user ID */
   public static final String REQ_ATTR_USER_ID = "userID";
	
	public Jsr168PortletRuntimeService( IServiceManager serviceManager )
	{
		super( serviceManager );
	}
	
   /**
    * Render-phase entry point. The casts require the runtime wrappers to be the Jsr168
    * implementations holding a RenderRequest and a RenderResponse; anything else throws
    * ClassCastException.
    */
   public void doView( IRequest iRequest,
                       IResponse iResponse,
                       IInitParameterProvider initParamProvider )
            throws PortletException,
                   IOException
   {
      if ( Ras.anyTracing )
      {
           Ras.traceEntry( CLASSNAME, "doView"); //$NON-NLS-1$
      }
      Jsr168PortletRequest request = (Jsr168PortletRequest)iRequest;
      Jsr168PortletResponse response = (Jsr168PortletResponse)iResponse;
      RenderRequest renderRequest = (RenderRequest)request.getPortletRequest();
      RenderResponse renderResponse = (RenderResponse)response.getPortletResponse();
      String appName = request.getApplicationId();
      String compositeId = ApplicationSpecificInfo.createCompositeAsiId(appName, renderResponse.getNamespace());
      // Save a portletURI on request for the HATS Form
      PortletURL submitFormURI = renderResponse.createActionURL();
      // set a parameter which indicates the action to be performed
      // when the URL is submitted
      submitFormURI.setParameter(ACTION, ACTION_SUBMIT_FORM);
      // Stored as a string render attribute for the page; its ACTION value lets the action phase
      // tell a form submit apart from print-job or resume actions.
      renderRequest.setAttribute("submitFormURI", submitFormURI.toString());
      
      // set the delete print job action
      PortletURL deletePrintURI = renderResponse.createActionURL();
      // The delete and refresh print-job URLs share one ACTION value and differ only in pjAction.
      deletePrintURI.setParameter(ACTION, ACTION_VIEW_PRINT_JOBS);
      deletePrintURI.setParameter("pjAction", "delete");
      renderRequest.setAttribute("deletePrintURI", deletePrintURI.toString());
      
      // set the view print job action
      PortletURL viewPrintURI = renderResponse.createActionURL();
      viewPrintURI.setParameter(ACTION, ACTION_VIEW_PRINT_JOBS);
      viewPrintURI.setParameter("pjAction", "refresh");
      renderRequest.setAttribute("viewPrintURI", viewPrintURI.toString());
      
      // set the resume application action
      PortletURL resumeApplicationURI = renderResponse.createActionURL();
      resumeApplicationURI.setParameter(ACTION, ACTION_RESUME_APPLICATION);
      renderRequest.setAttribute("resumeApplicationURI", resumeApplicationURI.toString());
      
      // set the edit mode uri
      if (renderRequest.isPortletModeAllowed(PortletMode.EDIT)) {
         // A render URL rather than an action URL, offered only when the portal allows EDIT mode,
         // so pages must cope with editModeUri being absent.
         PortletURL editModeUri = renderResponse.createRenderURL();
         editModeUri.setPortletMode(PortletMode.EDIT);
         renderRequest.setAttribute("editModeUri", editModeUri.toString());
      }
      
      // Must be set before printHeader, which reads hatsportletid to name the wrapping DIV and its
      // focus handler.
      request.setAttribute("hatsportletid", renderResponse.getNamespace());
      
      // save the namespace in the session
      request.getSession().
              setAttribute(SESSION_ATTR_PORTLET_NAMESPACE, 
                           renderResponse.getNamespace());
      // userID is set only for an authenticated user; otherwise the attribute stays unset.
      if (renderRequest.getRemoteUser() != null)
         request.setAttribute(REQ_ATTR_USER_ID, renderRequest.getRemoteUser());
      
      // Opens the DIV that printFooter closes in the finally block, so the markup stays balanced
      // even when processing throws.
      printHeader(renderRequest, renderResponse);
      try{
      	 Ras.checkForRasUpdates();
	      //Check for the portletAction Parameter
	      String act = request.getParameter("portletAction");
			
			
	      // Only portletActionPost routes to postIt; any other value, including a missing
	      // parameter, goes through processInitialRequest.
	      if("portletActionPost".equals(act)){
	         // reqFromPortletAction is left in the session by the action phase and makes this
	         // render ask the page to take focus.
	         if ( request.getSession().getAttribute( "reqFromPortletAction" ) != null ) {
				request.setAttribute( "stealFocus", "true" );
			} 
	         //Call the POST method when portletAction=portletActionPost parameter is found
	         postIt(request,response, initParamProvider);
			} else {
				processInitialRequest(request, response, initParamProvider);
			}
			
		}  finally {
			printFooter(renderRequest, renderResponse);
			
			// Removed on every render, whether it succeeds or fails, so focus is taken only once
			// per action.
			renderRequest.getPortletSession().removeAttribute("reqFromPortletAction");
		}
		if ( Ras.anyTracing ) {
	 		Ras.traceExit( CLASSNAME, "doView"); //$NON-NLS-1$
		}
	}
		
   /**
    * Dispatches a post for this portlet window. If the container knows the session and the session
    * holds the instance for this namespace, processRequest handles it. Otherwise a new instance
    * starts when allowAppStart permits, and a DISCONNECT_PAGE_TIMEOUT page is produced when it
    * does not. Example: the portlet session survives but the instance is gone, so
    * containsKey(applicationId) is false and allowAppStart decides the outcome.
    */
   private void postIt(Jsr168PortletRequest request, Jsr168PortletResponse response, IInitParameterProvider initParamProvider)
        throws PortletException, IOException
   {
		if ( Ras.anyTracing ) {
			Ras.traceEntry( CLASSNAME, "postIt"); //$NON-NLS-1$
		}
		String appName = request.getApplicationId();
		String applicationId = ApplicationSpecificInfo.createCompositeAsiId(appName, 
                      ((RenderResponse)response.getPortletResponse()).getNamespace());
		
		IApplicationService appService = getServiceManager().getApplicationService(appName);
		IConfig config = appService.getConfig();
		Jsr168PortletSession session = (Jsr168PortletSession)request.getSession();
        String sessionId = session.getId();
		ClientContainer clientSessions = getClientContainer();
		if ( clientSessions.containsKey(sessionId) ) {
			ClientSpecificInfo csi = clientSessions.accessClient(sessionId);
			if ( csi.containsKey(applicationId) ) {
                // application exists so process the request
                processRequest( request, response );
            } else
            if (allowAppStart(request))
                processInitialRequest(request, response, initParamProvider);
            else
                handleNoSessionPost(request, response, session, config, 
                            sessionId, appName, appName, "DISCONNECT_PAGE_TIMEOUT", null, true);
		} else
		if (allowAppStart(request))
			processInitialRequest(request, response, initParamProvider);
		else
			handleNoSessionPost(request, response, session, config, 
                            sessionId, appName, appName, "DISCONNECT_PAGE_TIMEOUT", null, true);
		if ( Ras.anyTracing ) {
			Ras.traceExit( CLASSNAME, "postIt"); //$NON-NLS-1$
		}
	}
	/**
	 * Writes a helper script and an opening DIV whose id is HATSFR followed by the namespace.
	 * Clicks and key presses call setHatsFocus only if the page defines it. Example: namespace ns1
	 * gives id HATSFRns1, and an unset attribute gives HATSFRnull.
	 */
	private void printHeader(RenderRequest  req, 
							 RenderResponse res)
				throws PortletException,
					   IOException
	{
		StringBuffer buff = new StringBuffer(50);
		String formID = (String)req.getAttribute("hatsportletid");
		
		//Lets Print the JavaScript for calling the setHatsForm.
		buff.append("<script>function setHatsFocusForPortal(pid) { ");
		buff.append("if (window.setHatsFocus != null) { setHatsFocus(pid); } } </script>");
		buff.append("<DIV id=\"HATSFR").append(formID).append("\" class=\"hatsDIVUnfocused\"");
		buff.append(" onClick=\"setHatsFocusForPortal('").append(formID).append("');\"");
		buff.append(" onkeypress=\"setHatsFocusForPortal('").append(formID).append("')\">\n");		
		res.getWriter().println(buff);	
	}	

	/**
	 * The closing tag is written before the minimized check, so it always matches printHeader.
	 * Only windows that are not minimized get the script, which calls setInputFieldFocus after 500
	 * ms if the page defines it.
	 */
	private void printFooter(RenderRequest request, RenderResponse response)       
			throws PortletException,
			   IOException
	{
		response.getWriter().println ( "</DIV>" );
	
		if(request.getWindowState().equals(WindowState.MINIMIZED)){
			return;
		}	

		response.getWriter().println ( "<SCRIPT TYPE=\"text/javascript\" LANGUAGE=\"javascript\">" );
		response.getWriter().println ( "if(window.setInputFieldFocus!=null) {" );
		response.getWriter().println ( "    setTimeout('setInputFieldFocus()',500);" );
		response.getWriter().println ( "}" );
		response.getWriter().println ( "</SCRIPT>" );
	}
	
	/**
	 * Starts the application for this portlet window. It returns early with no session or while
	 * print jobs are being viewed. Otherwise it merges override parameters, creates the client
	 * application instance and runs its entry GET request through AppProcessingEngine.
	 */
	public void processInitialRequest(Jsr168PortletRequest request, Jsr168PortletResponse response, IInitParameterProvider initParamProvider)
			throws PortletException, IOException
	{
		if ( Ras.anyTracing ) {
			Ras.traceEntry( CLASSNAME, "processInitialRequest");
		}
		RenderRequest  renderRequest  = (RenderRequest)request.getPortletRequest();
		RenderResponse renderResponse = (RenderResponse)response.getPortletResponse();
		
		String appName = request.getApplicationId();
		String asiID = ApplicationSpecificInfo.createCompositeAsiId(appName, renderResponse.getNamespace());		
		
		if (Ras.anyTracing)
		{
			Ras.trace(CLASSNAME, "processInitialRequest","Portal Info="+renderRequest.getPortalContext().getPortalInfo());
			Ras.trace(CLASSNAME, "processInitialRequest","appName="+appName);
			Ras.trace(CLASSNAME, "processInitialRequest","asiID="+asiID);
		}
		
		// get or create the session
		ISession httpSession = request.getSession(true);
		
		// getSession(true) should create a session; if it still yields null, the failure is only
		// traced and nothing is rendered inside the DIV.
		if(httpSession ==null){
			if (Ras.anyTracing)
				Ras.traceException(CLASSNAME, "processInitialRequest",1,  new NullPointerException("httpSession==null"));
			return;
		}
		
		// This early return comes before the thread is renamed, so there is no name to restore.
		if ( request.getSession().getAttribute(Jsr168PortletRuntimeService.SESSION_ATTR_VIEWING_PRINT_JOBS)!=null ) 
        {
        	handlePrintRequest(request, response);
			if ( Ras.anyTracing ) {
				Ras.traceExit( CLASSNAME, "processInitialRequest", "Handle Print Request");
			}
			return;
		}
		
        String csiID = httpSession.getId();
        
		// Tags the thread with the instance and session ids; the saved name is put back before the
		// method returns.
		String restoreThreadName = setThreadName(asiID, csiID);
		try {
		
		// get the portlet config object
		Jsr168PortletConfig portletConfig = (Jsr168PortletConfig)getServiceManager().getApplicationService(appName).getConfig();

		int intLocalCounter=-1;
		// The shared counter is bumped under objectCounterSync so that concurrent renders each
		// take a distinct value, which becomes the session number given to createClientApp.
		synchronized( objectCounterSync ) {
			intLocalCounter = ++intCounter;
		}
		
		String sessionnumber = Integer.toString(intLocalCounter);
			
		Application app = AppManager.getInstance().getApplication( appName, portletConfig.getContext() );

		Properties overrideParams = new Properties();
		
		// Later putAll calls overwrite earlier keys, so precedence runs from init parameters, to
		// connection-parameter overrides from the portlet preferences, to global-variable
		// overrides. Example: if init parameters and preferences both set the same key, the
		// preference value is kept.
		if (initParamProvider != null)
		{
			Properties initParam = initParamProvider.getInitParameters(request);
			if (initParam != null)
			{
				overrideParams.putAll(initParam);
			}
		}
		
		ParameterOverride[] parameterOverrides = 
			PortletUtil.loadConnectionParameterOverrides(request.getPortletRequest().getPreferences());
		overrideParams.putAll(ParameterOverride.toProperties(parameterOverrides));
		
		GlobalVariableOverride[] globalVariableOverrides = 
			PortletUtil.loadGlobalVariableOverrides(request.getPortletRequest().getPreferences());
		overrideParams.putAll(GlobalVariableOverride.toProperties(globalVariableOverrides));
		
		request.setParamOverrides(overrideParams);
        
        // A null table means no instance is created and the method only restores the thread name.
        Hashtable appOverridesTable = getAppOverrides(request, response, portletConfig.getContext(), app);
        if (appOverridesTable !=null)
        {
            // get printURI from request attribute
            String printURI = (String)renderRequest.getAttribute("viewPrintURI");
            
            ApplicationSpecificInfo asi = null;
            // The instance is checked out only if creation succeeded. If either step yields
            // nothing, the request goes to postIt, which may find an existing instance or produce
            // the timeout page.
            boolean asiCreated = createClientApp(csiID, asiID, sessionnumber, app, appOverridesTable, printURI, request, portletConfig, false);
            if (asiCreated)
            	asi = ClientContainer.getInstance().checkOutApp(csiID, asiID);
            if (asi==null)
            	postIt(request, response, initParamProvider);
            else
            {
                try
                {
                	// Exceptions from processing are traced and swallowed, and the instance is checked
                	// back in, so the render ends with whatever output was already written.
                	AppProcessingEngine ape = new AppProcessingEngine(asi, app, request, response, null);
        			int status = ape.process_Entry_GetRequest();
        			handleExitofSessionWithId(status, httpSession, asi, csiID);
        			
                }
                catch (Exception exception)
                {
                    Ras.traceException( CLASSNAME, "doView", 1, exception  );
                    ClientContainer.getInstance().checkInApp(asi);
                }
            }
        }
        
		} finally {
			setThreadName(restoreThreadName);
		}
		
		if ( Ras.anyTracing ) {
			Ras.traceExit( CLASSNAME, "processInitialRequest");
		}
    }	
    
	/**
	 * Publishes a property in the action phase. It locates the instance by application id and view
	 * id, falling back to the instance stored under com.ibm.hats.runtime.asi on the request. It
	 * then runs a POST through an engine flagged as being in the action phase. A missing session,
	 * instance or application service ends the call silently, and exceptions are only traced; an
	 * instance found is checked back in on those paths too.
	 */
	public void sendProperty(Jsr168PortletRequest request)
    {
        String restoreThreadName = null;
        ApplicationSpecificInfo asi = null;
		try
		{
			ISession session = request.getSession(false);
			if ( session==null ) return;
			String asiId = ApplicationSpecificInfo.createCompositeAsiId(request.getApplicationId(), 
                                                                        request.getViewId());
			asi = ClientContainer.getInstance().checkOutApp(session.getId(), asiId);	
			if ( asi==null ) 
            {
                asi = (ApplicationSpecificInfo)request.getAttribute("com.ibm.hats.runtime.asi");
                if ( asi==null ) return;
            }
			IApplicationService appService = getServiceManager().getApplicationService(request.getApplicationId());
			if ( appService==null ) { ClientContainer.getInstance().checkInApp(asi); return; }
            // Renamed only after every early return, so those paths reach the finally block with
            // restoreThreadName still null.
            restoreThreadName = setThreadName(asi.getAppName(), session.getId());
			Application app = AppManager.getInstance().getApplication(asi.getAppName(), appService.getConfig().getContext());
			AppProcessingEngine ape = new AppProcessingEngine(asi, app, request, null);
			ape.setInPortletActionPhase(true);
			
			int status = ape.process_Entry_PostRequest();
			handleExitofSessionWithId(status, session, asi, session.getId());
		}
		catch (Exception e)
		{
			Ras.traceException( CLASSNAME, "sendProperty", 1, e );
			if ( asi!=null ) ClientContainer.getInstance().checkInApp(asi);
		}
        finally
        {
            setThreadName(restoreThreadName);
        }
	}
	
	/**
	 * Stores an incoming property-broker value in a global variable of the application instance.
	 * PB_ACTION is parsed into a property name, and the matching ReceiveProperty says where to
	 * read the value and which variable to set. Returns early without a session, instance or
	 * application service.
	 */
	public void receiveProperties(Jsr168PortletRequest request)
	{
		String pbAction = request.getParameter("PB_ACTION");
		
		ISession session = request.getSession(false);
		
		if (session == null)
			return;
		
		String asiId = ApplicationSpecificInfo.createCompositeAsiId(request.getApplicationId(), 
                                                 request.getViewId());
		
		ApplicationSpecificInfo asi = ClientContainer.getInstance().checkOutApp(session.getId(), asiId);	
		if ( asi==null ) 
        {
			asi = (ApplicationSpecificInfo)request.getAttribute("com.ibm.hats.runtime.asi");
            if ( asi==null )
				return;
        }
		
		IApplicationService appService = getServiceManager().getApplicationService(request.getApplicationId());
		
		if ( appService==null )
			return;
		
		Application app = AppManager.getInstance().getApplication(asi.getAppName(), appService.getConfig().getContext());
		
		ReceivePropertySet receivePropertySet = app.getReceivePropertySet();
		
		try
		{
			String propertyName = PortletUtil.parseReceivePropertyName(pbAction);
			
			ReceiveProperty property = receivePropertySet.getProperty(propertyName);
			
			if (property != null)
			{
				// A null value, for example from a location other than 1 to 3 or from an absent
				// parameter, leaves the globals unchanged.
				String value = getPropertyValueAtLocation(request, property.getName(), property.getLocation());
				
				if (value != null)
				{
					// isVarShared picks between the shared table and the application's own table.
					Hashtable globals = asi.getGlobalVariables(property.isVarShared());
					IGlobalVariable var = (IGlobalVariable)globals.get(property.getVarName());
					
					boolean newVar = false;
					
					// A missing variable is created and put into the table only after its value is
					// set. Example: an indexed property with index 2 creates the variable and then
					// sets its entry 2.
					if (var == null)
					{
						var = new GlobalVariable(property.getVarName());
						newVar = true;
					}
					
					if (property.isVarIndexed())
						var.set(property.getVarIndex(), value);
					else
						var.set(value);
					
					if (newVar)
						globals.put(property.getVarName(), var);
				}
			}
		}
		catch (Exception e)
		{
			Ras.traceException( CLASSNAME, "receiveProperties", 1, e );
		}
		finally
		{
			// Runs even if parsing or setting throws, reporting CONTINUE for the instance found
			// above; the early returns before the try never reach it.
			handleExitofSessionWithId(AppProcessingEngine.CONTINUE, session, asi, session.getId());
		}
	}
	
	// location: 1 = request parameter, 2 = request attribute, 3 = session attribute
	private String getPropertyValueAtLocation(Jsr168PortletRequest request, String propertyName, int location)
	{
		// Values for locations 2 and 3 are cast to String, so a non-String attribute throws
		// ClassCastException, which receiveProperties traces.
		if (location == 1)
		{
			return request.getParameter(propertyName);
		}
		else if (location == 2)
		{
			return (String)request.getAttribute(propertyName);
		}
		else if (location == 3)
		{
			return (String)request.getSession().getAttribute(propertyName);
		}
		
		return null;
	}

   /**
    * Always false, so asynchronous updates are off for every client and application in this
    * portlet runtime.
    */
   protected boolean isAsyncUpdateEnabled(String clientId,
                                          String applicationId, String nullParam) 
   {
      return false;
   }

}
