/*
 * Adapts a JSR 168 PortletConfig to the IConfig interface and passes name and init-parameter
 * lookups straight to the wrapped config. The matching context wrapper is built the first time it
 * is asked for and then cached. Equality and hash code follow the identity of the wrapped config
 * object.
 */
package com.ibm.hats.portlet.runtime;

import com.ibm.hats.runtime.IConfig;
import com.ibm.hats.runtime.IContext;

import java.util.Enumeration;

import javax.portlet.PortletConfig;

/**
 * @ibm-api
 */
public class Jsr168PortletConfig implements IConfig {
	
	/**Classname: Jsr168PortletConfig
	 * Description: This class is a wrapper for the PortletConfig interface specified by 
	 * JSR 168 so that HA can interact with a JSR168 compliant PortletConfig using the
	 * internal IConfig interface.
	 */	

	
	public static final String Copyright = "© Copyright IBM Corp. 2007, 2008."; //$NON-NLS-1$
	/**
	  * Variable <code>portletConfig</code> The PortletConfig object that is wrapped by
	  * 				   this class.
	  */	
	private PortletConfig portletConfig = null;		
	/**
	  * Variable <code>jsrPortletContext</code> The Jsr168PortletContext object that is 
	  *				  associated with the PortletConfig object wrapped by this class. 
	  */
	private Jsr168PortletContext jsrPortletContext = null;
	
	/** Create a new wrapper for the given JSR 168 PortletConfig. */
	public Jsr168PortletConfig(PortletConfig aPortletConfig)
	{
		super();
		// Rejecting null here lets every later method call portletConfig without its own check.
		if (aPortletConfig == null)
		{
			throw new IllegalArgumentException();
		}
		this.portletConfig = aPortletConfig;
	}

	
	/** Returns the JSR168 PortletConfig instance for the wrapped JSR168 portlet. */
	public PortletConfig getPortletConfig()
	{
		return portletConfig;
	}

	/** Get the JSR 168 portlet context. 
	 * @see com.ibm.hats.runtime.IConfig#getContext()
	 */
	public IContext getContext() {
		// The wrapper is built once and reused, so repeated calls return the same
		// Jsr168PortletContext instance for this config.
		if (jsrPortletContext == null)
			jsrPortletContext = new Jsr168PortletContext(portletConfig.getPortletContext()); 
		return jsrPortletContext;
	}
	

	/** Get the JSR 168 initialization parameter with the specified name. 
	 * @see com.ibm.hats.runtime.IConfig#getInitParameter(java.lang.String)
	 */
	public String getInitParameter(String name) {
		return portletConfig.getInitParameter(name);
	}
	

	/** Get the JSR 168 list of initialization parameters. 
	 * @see com.ibm.hats.runtime.IConfig#getInitParameterNames()
	 */
	public Enumeration getInitParameterNames() {
		return portletConfig.getInitParameterNames();
	}
	

	/** Get the JSR 168 portlet name. 
	  * @see com.ibm.hats.runtime.IConfig#getName()
	  */
	public String getName() {
		// The IConfig name maps to the portlet name, not to the portlet context name.
		return portletConfig.getPortletName();
	}
	
    /** Compares the PortletConfig wrapped by this instance with the PortletConfig
     * 	wrapped by the specified instance. Returns true if they are the same.    	 
     * 	@param jsrPortletConfig the Jsr168PortletConfig instance whose wrapped PortletConfig
     * 		   is to be compared with the PortletConfig wrapped by this instance.  
     * 	@return true if the specified Jsr168PortletConfig wraps the same PortletConfig object	
     *               wrapped by this instance, false otherwise.  
     *  @see java.lang.Object#equals(java.lang.Object)
    */
    public boolean equals( Object jsrPortletConfig )
    {    	
		if (!(jsrPortletConfig instanceof Jsr168PortletConfig))
			return false;
		// This uses == rather than equals, so two wrappers are equal only when they hold the very
		// same PortletConfig object.
		return portletConfig == ((Jsr168PortletConfig)jsrPortletConfig).getPortletConfig();  
    }	
 
    /** Returns the hash code of the PortletConfig object wrapped by this instance.
    * 	@return the hash code of the PortletConfig object wrapped by this instance.
     *  @see java.lang.Object#hashCode()
    */
     public int hashCode()
     {    		
		// Equal wrappers share one config object, so taking its hash code keeps hashCode
		// consistent with equals.
		return portletConfig.hashCode();
     }
    
}
