/*
 * Holds one receive property, which maps a property name to a variable name with an optional index
 * and a shared flag, and converts it to and from a receiveProperty XML element. The Element
 * constructor reads the attributes through getInt and getBoolean, which turn missing or unparsable
 * text into defaults. toElement writes the same four attributes back, so the element can be read
 * again. isPropertyValid decides whether a parsed instance is worth keeping: both names must be
 * non-empty.
 */
package com.ibm.hats.portlet.pb;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * @ibm-api
 */
public class ReceiveProperty {
	
	public static final String Copyright = "© Copyright IBM Corp. 2007, 2008."; //$NON-NLS-1$
	
	/**This is the element name of a single receive property. */
    public static final String TAG_RECEIVEPROPERTY = "receiveProperty"; //$NON-NLS-1$
    
    /**This is an attribute name and it is the property name that is going to be set.  An example is <code>PortletCommand</code>. */
    public static final String ATTR_NAME = "name"; //$NON-NLS-1$
    
    /**This is an attribute name and it is the variable associated with specific property.  An example is <code>tcl.v.wwportal_DELETE</code>. */
    public static final String ATTR_VAR_NAME = "variableName"; //$NON-NLS-1$
    
    /**This is an attribute name and it is the index of the specific variable.  An example would be indexing into an array instead of having a scalar variable. */
    public static final String ATTR_VAR_INDEX = "index"; //$NON-NLS-1$
    
    /**This is an attribute and it points to a shared variable.  */
    public static final String ATTR_VAR_SHARED = "shared"; //$NON-NLS-1$
	

	/**This is an String that contains the property name that is going to be set.  An example is <code>PortletCommand</code>. */
	protected String name;
	
	/**This is an String that contains the variable associated with specific property.  An example is <code>tcl.v.wwportal_DELETE</code>. */
	protected String varName;
	
	/**This is an int that contains the index of the specific variable.  An example would be indexing into an array instead of having a scalar variable. */
	protected int varIndex;
	
	/**This is a boolean that points to a shared variable.  The default is <code>false</code>. */
	protected boolean isVarShared;
	
	/**This is an int that contains the location. */
	protected int location;
	
	
	public ReceiveProperty() {
		// Both constructors start location at 2. This one leaves name and varName null, so
		// isPropertyValid is false until both setters are called, and it leaves varIndex at 0,
		// which isVarIndexed counts as indexed.
		location = 2;
	}
	
	/** This constructor has one input.
	 * @param e element The element is taken apart to extract the parts to start 
	 * the instance. 
	 */	
	public ReceiveProperty(Element e) {
		// The DOM getAttribute returns an empty string, not null, for an absent attribute, so a
		// missing name or variableName leaves an empty field that isPropertyValid rejects.
		name = e.getAttribute(ATTR_NAME);
		varName = e.getAttribute(ATTR_VAR_NAME);
		// An absent or non-numeric index becomes -1, the value isVarIndexed treats as not indexed;
		// for example, index="3" gives 3 and index="x" gives -1.
		varIndex = getInt(e.getAttribute(ATTR_VAR_INDEX), -1);
		// Only the text true, in any letter case, gives true; "yes", "1" or an absent attribute
		// give false.
		isVarShared = getBoolean(e.getAttribute(ATTR_VAR_SHARED));
		location = 2;
	}
	
	/** This method takes the property in the instance and turns it into the XML. 
	 * @param doc This parameter is the XML document.
	 */		
	public Element toElement(Document doc) {
		Element e = doc.createElement(TAG_RECEIVEPROPERTY);
		e.setAttribute(ATTR_NAME, name);
		e.setAttribute(ATTR_VAR_NAME, varName);
		// Any index below zero is written as -1, so a varIndex of -5 is saved as -1 and reads back
		// as -1.
		if (isVarIndexed()) {
			e.setAttribute(ATTR_VAR_INDEX, varIndex + ""); //$NON-NLS-1$
		} else {
			e.setAttribute(ATTR_VAR_INDEX, "-1"); //$NON-NLS-1$
		}
		e.setAttribute(ATTR_VAR_SHARED, String.valueOf(isVarShared));
		return e;
	}
	
	/** This method is a check for property name and variable name and returns
	 * false if either are not filled out.
	 * @return boolean
	 */		
	public boolean isPropertyValid() {
		// Both fields must be non-null and non-empty, so a name of "" or a null varName makes the
		// property invalid, and ReceivePropertySet drops such properties when it parses.
		return (name != null && !name.equals(""))
			&& (varName != null && !varName.equals(""));
	}
	
	/** This method returns the location.
	 * @return location
	 */		
	public int getLocation() {
		return location;
	}
	
	/** This method sets the location.
	 * @param location set location to this location.
	 */		
	public void setLocation(int location) {
		this.location = location;
	}	
	
	/** This method returns if the variable is shared.
	 * @return boolean
	 */		
	public boolean isVarShared() {
		return isVarShared;
	}
	
	/** This method sets if the variable is shared.
	 * @param isVarShared set isVarShared to this Boolean.
	 */		
	public void setVarShared(boolean isVarShared) {
		this.isVarShared = isVarShared;
	}
	
	/** This method returns the name of the property.
	 * @return Name of property
	 */		
	public String getName() {
		return name;
	}
	
	/** This method sets the name of the property.
	 * @param name set the name of the property to this String.
	 */		
	public void setName(String name) {
		this.name = name;
	}
	

	/** This method returns if the variable is indexed.
	 * @return boolean
	 */		
	public boolean isVarIndexed() {
		// -1 and every other negative value mean a scalar variable; 0 and up mean an index into an
		// array.
		return varIndex > -1;
	}

	/** This method returns the variable index for this property.
	 * @return int
	 */		
	public int getVarIndex() {
		return varIndex;
	}
	
	/** This method sets the variable index for this property.
	 * @param varIndex set the variableIndex to this int.
	 */		
	public void setVarIndex(int varIndex) {
		this.varIndex = varIndex;
	}
	
	/** This method returns the variable name for this property.
	 * @return Name of variable
	 */		
	public String getVarName() {
		return varName;
	}
	
	/** This method sets the variable name for this property.
	 * @param name set the name of the variable to this String.
	 */		
	public void setVarName(String name) {
		this.varName = name;
	}
	
	/** This method returns the int value of a String value.
	 * @param intStr String value to change to an int.
	 * @param defaultValue Default value of the property.
	 * @return int
	 */		
	protected int getInt(String intStr, int defaultValue) {
		try {
			// The empty check returns the default without going through the exception path; intStr
			// must not be null, because equals would then throw a NullPointerException, which the
			// catch below does not handle.
			if (intStr.equals("")) { //$NON-NLS-1$
				return defaultValue;
			}
			else {
				// parseInt accepts a leading sign, so "-2" parses to -2, which isVarIndexed then
				// treats as not indexed; a value beyond the int range, such as "3000000000",
				// throws NumberFormatException and falls back to the default.
				return Integer.parseInt(intStr);
			}
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}
	
	/** This method returns the boolean value of a String value.
	 * @param booleanStr String value to change to a boolean.
	 * @return boolean
	 */		
	protected boolean getBoolean(String booleanStr) {
		try {
			// Boolean.valueOf never throws for a non-null string, so the catch below only matters
			// for a null booleanStr, whose equals call throws and yields false.
			if (booleanStr.equals("")) { //$NON-NLS-1$
				return false;
			} else {
				return (Boolean.valueOf(booleanStr)).booleanValue();	
			}
		} catch (Exception e) {
			return false;
		}
	}
}
