package com.ibm.hats.common;

import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * Supplies custom settings pages and their default values to the tooling.
 */
public interface ICustomPropertySupplier2 {

	public Vector getCustomProperties(int iPageNumber, Properties customValues, ResourceBundle bundle);

	public Properties getDefaultValues(int iPageNumber);

	public int getPropertyPageCount();

	public String getCustomCompositeName();

	public Class getCustomComposite();
}
