/*
 * Supplies custom property metadata whose only content is a default of "false" for the
 * extendPortlet property. getDefaultValues returns that same static Properties object for every
 * page number. The other methods supply no custom properties, no composite name and no composite
 * class, and report -1 as the property page count.
 */
package com.ibm.hats.portlet;

import com.ibm.hats.common.ICustomPropertySupplier2;

import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Vector;

public class PortletSettings implements ICustomPropertySupplier2
{
    public static final String Copyright="\u00a9 Copyright IBM Corp. 2007, 2008.";
    
    public static final String CLASS_NAME = "com.ibm.hats.portlet.PortletSettings";
    
    public static final String PROPERTY_EXTEND_PORTLET = "extendPortlet";
    
    /**
     * This single static instance is filled once by the static initializer and returned to every
     * caller, so changes made through one returned reference are seen by all callers.
     */
    public static Properties defaults = new Properties();

    static {
        defaults.setProperty( PROPERTY_EXTEND_PORTLET, "false" );
    }
    
    
    /**
     * The arguments are ignored, and each call returns a new, empty Vector created with an initial
     * capacity of 10.
     */
    public Vector getCustomProperties( int iPageNumber, Properties customValues, ResourceBundle bundle) {
        
        Vector v = new Vector( 10 );
                                
        return v;
    }

    
    public Properties getDefaultValues( int iPageNumber ) {
        return defaults;
    }
    
    public int getPropertyPageCount()
    {        
       // A fixed value of -1 is returned whatever the state, and no pages are counted.
       return -1;
    }
    
    public String getCustomCompositeName() {
        return null;
    }
    
    public Class getCustomComposite() {
        return null;
    }    
    
}
