/*
 * Defines the extension point for supplying connection parameter overrides. A subclass implements
 * getConnectionOverrides to look up override values, put them into a Properties object and return
 * it. The class holds no state and no other behavior of its own, so all of the lookup logic lives
 * in the subclass.
 */
package com.ibm.hats.portlet;

import java.util.Properties;

/**
 * Extend this class in order to provide your own method to return a
 * Properties object for connection parameter override information.
 * <p>
 * 
 * <b>Usage:</b>
 * 
 * <pre>
 * class MyClass extends AbstractCustomConnectionOverrides 
 * {
 *  
 *   public Properties getConnectionOverrides() 
 *   {      
 *     // Code should be inserted here to look up connection override parameters           
 *     // store them in a Properties object, and return the object.
 *   }
 *   
 * }
 * </pre>
 *
 */

public abstract class AbstractCustomConnectionOverrides
{
    public static final String Copyright = "\u00a9 Copyright IBM Corp. 2007, 2008.";

  /**
   * This method must be implemented by a class extending this one, it should
   * return connection parameter overrides as a Properties object.
   *
   * @return A Properties object containing connection parameter overrides.
   */
  abstract public Properties getConnectionOverrides();
}
