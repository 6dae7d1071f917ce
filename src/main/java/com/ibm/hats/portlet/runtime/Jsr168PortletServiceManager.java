/*
 * Holds one process-wide Jsr168PortletServiceManager and lazily builds its
 * Jsr168PortletRuntimeService; both are created under SYNC_OBJ, so concurrent callers cannot
 * create two.
 */
package com.ibm.hats.portlet.runtime;

import com.ibm.hats.runtime.services.IRuntimeService;
import com.ibm.hats.web.runtime.WebServiceManager;

public class Jsr168PortletServiceManager extends WebServiceManager
{
	public static final String Copyright = "\u00a9 Copyright Example Corp. 2007, 2008."; //$NON-NLS-1$
    private static Jsr168PortletServiceManager myInstance = null;
    
    public static WebServiceManager getInstance()
    {
		synchronized (SYNC_OBJ)
		{
			if ( myInstance == null )
				myInstance = new Jsr168PortletServiceManager();
		}
		return myInstance;	
    }

    /**
     * The runtime service receives this manager, through which it looks up application services.
     */
    public IRuntimeService getRuntimeService()
	{
		synchronized ( SYNC_OBJ )
		{		
			if ( runtimeService == null )
				runtimeService = new Jsr168PortletRuntimeService( this );
		}	
		return runtimeService;
	}
}
