/*
 * Adapts a JSR 168 PortletRequestDispatcher to the IRequestDispatcher interface by unwrapping the
 * internal request and response wrappers to reach the portlet render objects. Both forward and
 * include end in the portlet dispatcher's include, with entry and exit tracing when tracing is on.
 */
package com.ibm.hats.portlet.runtime;

import com.ibm.hats.runtime.IRequest;
import com.ibm.hats.runtime.IRequestDispatcher;
import com.ibm.hats.runtime.IResponse;
import com.ibm.hats.util.Ras;

import java.io.IOException;

import javax.portlet.PortletRequestDispatcher;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

/**
 * @ibm-api
 */
public class Jsr168PortletRequestDispatcher implements IRequestDispatcher {
	
	/**Classname: Jsr168PortletRequestDispatcher
	 * Description: This class is a wrapper for the PortletRequestDispatcher interface 
	 * specified by JSR 168 so that HA can interact with a JSR168 compliant 
	 * PortletRequestDispatcher using the internal IRequestDispatcher interface.
	 */	

	public static final String Copyright = "© Copyright IBM Corp. 2007, 2008."; //$NON-NLS-1$
    public static final String CLASSNAME = Jsr168PortletRequestDispatcher.class.getName();
    
    /**
     * The JSR168 internal requestDispatcher 
     */
    private PortletRequestDispatcher requestDispatcher;
	
	/** Create a new wrapper for the given JSR 168 PortletRequestDispatcher. */
	public Jsr168PortletRequestDispatcher(PortletRequestDispatcher aRequestDispatcher){
		// Rejecting null here lets include call requestDispatcher without its own check.
		if (aRequestDispatcher == null)
		{
			throw new IllegalArgumentException();
		}
		this.requestDispatcher = aRequestDispatcher;
	}
	

	/** Forward the provided internal IRequest and IResponse objects to the
	 * content. Performs the JSR 168 PortletRequestDispatcher include() call. */
	public void forward(IRequest request, IResponse response) throws Exception, IOException {
		// The JSR 168 dispatcher offers only include, so forward runs that same include instead of
		// handing the response over.
		include(request, response);
	}

	/** Include the provided internal IRequest and IResponse objects to the
	 * content. Performs the JSR 168 PortletRequestDispatcher include() call. */
	public void include(IRequest request, IResponse response) throws Exception, IOException {
		if (Ras.anyTracing)
			Ras.traceEntry(CLASSNAME, "include"); //$NON-NLS-1$
		
		// The request must be a Jsr168PortletRequest wrapping a RenderRequest, and the response a
		// Jsr168PortletResponse wrapping a RenderResponse; anything else, such as an action
		// request, fails with ClassCastException.
		RenderRequest rRequest = (RenderRequest)((Jsr168PortletRequest)request).getPortletRequest();
		RenderResponse rResponse = (RenderResponse)((Jsr168PortletResponse)response).getPortletResponse();
	    
		requestDispatcher.include(rRequest, rResponse);
		
		if (Ras.anyTracing)
			Ras.traceExit(CLASSNAME, "include"); //$NON-NLS-1$
	}
}
