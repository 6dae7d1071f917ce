/*
 * Adapts a portlet session to the runtime ISession interface by forwarding attribute and id calls
 * to the wrapped PortletSession.
 */
package com.ibm.hats.portlet.runtime;

import com.ibm.hats.runtime.IContext;
import com.ibm.hats.runtime.ISession;

import javax.portlet.PortletSession;

public class Jsr168PortletSession implements ISession
{
	public static final String Copyright = "\u00a9 Copyright Example Corp. 2007, 2008."; //$NON-NLS-1$
	private Jsr168PortletContext jsrPortletContext;
	private PortletSession portletSession;

	/**
	 * A null session is rejected here, so the forwarding methods never act on a null target.
	 */
	public Jsr168PortletSession( PortletSession aPortletSession )
	{
		if ( aPortletSession == null )
			throw new IllegalArgumentException();
		portletSession = aPortletSession;
	}

	public Object getAttribute( String name )
	{
		return portletSession.getAttribute( name );
	}

	/**
	 * The context wrapper is built on first use and then reused.
	 */
	public IContext getContext()
	{
		if ( jsrPortletContext==null )
		{
			jsrPortletContext = new Jsr168PortletContext( portletSession.getPortletContext() );
		}
		return jsrPortletContext;
	}

	public PortletSession getPortletSession()
	{
		return portletSession;
	}

	public String getId()
	{
		return portletSession.getId();
	}

	public void removeAttribute( String name )
	{
		portletSession.removeAttribute( name );
	}

	public void setAttribute( String name, Object value )
	{
		portletSession.setAttribute( name, value );
	}

	/**
	 * Two wrappers are equal only when they wrap the very same PortletSession instance; hashCode
	 * delegates to that session, which keeps it consistent with this test.
	 */
	public boolean equals( Object jsrPortletSession )
	{
		return portletSession==((Jsr168PortletSession)jsrPortletSession).getPortletSession();
	}
	
	public int hashCode()
	{
		return portletSession.hashCode();
	}
}
