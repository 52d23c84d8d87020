package com.talrabex.insight.client.pcm.editor;

import com.talrabex.insight.client.MedeComponentFactory;
import com.talrabex.insight.server.Debug;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

/**
* The Insight Media Editor provides editor interface components.
*
*/

public abstract class FormElement
{
	public static void debugOut(String message) { debugOut(message, 2); }
	public static void debugOut(String message, int level) { Debug.debugOut("FormElement: " + message, level); }

	protected static String defaultValue = "";

	// ******************************
	//
	// START: instance members
	//
	// ******************************
	protected Object elementKey;
	
	protected String name = "";
	protected String displayName = null;
	
	protected String value;
	protected String startingValue;
	
	protected boolean required = false;
	protected boolean readOnly = false;

	protected JCheckBox copyFwdCheckBox;
	
	public abstract JComponent getInputComponent();
	public abstract FormSingleValidation validate();

	// ******************************
	//
	// CONSTRUCTORS
	//
	// ******************************

	public FormElement(Object key, String name, String defaultValue, boolean required)
	{
		this(key, name, name, defaultValue, required);
	}

	public FormElement(Object key, String name, String displayName, String defaultValue, boolean required)
	{
		// A null default is stored as an empty string, so both the starting and the current value
		// begin non-null and isChanged starts out false.
		if (defaultValue == null) { defaultValue = ""; }

		setKey(key);
		setName(name);
		setDisplayName(displayName);

		setStartingValue(defaultValue);
		// The starting value and the value get the same string, so a new element never reports
		// itself as changed.
		setValue(defaultValue); // this needs to be the same as defaultValue
		setRequired(required);
	}

	// ******************************
	//
	// GETTERS and SETTERS
	//
	// ******************************
	
	public JCheckBox getCopyFwdCheckBox()
	{
		// The check box is created on first request, and the same instance is returned on every
		// later call.
		if (copyFwdCheckBox == null)
		{
			copyFwdCheckBox = MedeComponentFactory.createCheckBox();
		}
		return copyFwdCheckBox;
	}
	
	public void setValue(String v) { value = v; }
	public String getValue() { return value; }
	public int getIntegerValue()  
	{  
		// Any text that is not a whole number, including an empty value, yields 0; a null value
		// also ends up here and yields 0.
		try {return Integer.parseInt(getValue());}
		catch (NumberFormatException e) { return 0; }
		
	}
	
	public void setStartingValue(String v) { startingValue = v; }
	public String getStartingValue() { return startingValue; }
	
	public void setKey(Object key) { elementKey = key; }
	public Object getKey() { return elementKey; }
	
	public void setName(String n) { name = n; }
	public String getName() { return name; }
	
	public void setDisplayName(String n) { displayName = n; }
	/**
	 * A null display name falls back to the internal name; an empty string does not, and is
	 * returned as is.
	 */
	public String getDisplayName() { if (displayName != null) { return displayName; } else { return getName(); } }
	
	public void setRequired(boolean b) { required = b; }
	public boolean isRequired() { return required; }
	
	public void setReadOnly(boolean b) { readOnly = b; }
	public boolean isReadOnly() { return readOnly; }
	
	/** Determines if this FormElement has been edited by adding to it or substituting new text for
		existing text.  Returns true if the element starting value differs from the current value.
		Returns false if they are the same. */
	public boolean isChanged()
	{
		// The text comparison ignores case, so changing only the case of a letter, "abc" to "ABC",
		// does not count as a change; null against non-null does count.
		return 	(getValue() == null && getStartingValue() != null)
					|| (getValue() != null && getStartingValue() == null)
					|| (getValue() != null && !getValue().equalsIgnoreCase(getStartingValue()));
	}

}
