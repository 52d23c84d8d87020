package com.talrabex.insight.client.personalcollections.editor;

import com.talrabex.insight.client.SimpleComponent;
import com.talrabex.insight.server.Debug;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

/**
 * Represents the base class for a form element that can
 * be displayed and managed in a Form object.
 *
 */
public abstract class FormElement
{
	/** The class debug logging method. */
	public static void debugOut(String msg)
	{ debugOut(msg, Debug.MEDIUM); }
	
	/** The class debug logging method. */
	public static void debugOut(String msg, int debugLevel)
	{ Debug.debugOut("FormElement: " + msg, debugLevel); }

	//----------------------------------------------------------------
	// Instance Vars

	/** The default value for this element. */
	protected static String defaultValue = "";

	/** a key for this element specific to other identifiers, etc */
	protected Object elementKey;

	/** The name of this element. */
	protected String name = "";

	/** The display name of this element. */
	protected String displayName = null;

	/** The value. */
	protected String value;

	/** The value that this element was when it was first displayed. */
	protected String startingValue;

	/** Whether this element is required. */
	protected boolean required = false;

	/** Is this element read-only? */
	protected boolean readOnly = false;

	/** The checkbox that is used to copy forward this value. */
	protected JCheckBox copyFwdCheckBox;	
	
    //----------------------------------------------------------------
    // Constructor

	/**
	 * Constructor 1.  The display name is set to the same as the name.
	 *
	 */
	public FormElement(Object key, String name, String value, boolean required)
	{
		this(key, name, name, value, required);
	}


	/**
	 * Constructor 2.  This constructor sets all the data fields.  If the given value
	 * is null, the value is set to the empty string.
	 *
	 */
	public FormElement(Object key, String name, String displayName, String value,
		boolean required)
	{
		// A null value becomes "", so the starting value and the first value are never null here.
		// Subclass overrides can still change this.
		if (value == null)
			value = "";

		setKey(key);
		setName(name);
		setDisplayName(displayName);
		// The starting value is set before the value, and both are the same string, so a new
		// element counts as unchanged.
		setStartingValue(value);
		setValue(value);
		setRequired(required);
	}

	//----------------------------------------------------------------
	// Instance methods 
	
	public abstract JComponent getInputComponent();
		
	/**
	 * Validate this element, returning a FormSingleValidation
	 * that contains the validation results.
	 */
	public abstract FormSingleValidation validate();
	
	public JCheckBox getCopyFwdCheckBox()
	{
		// The box is made on first request and reused afterwards.
		if (copyFwdCheckBox == null)
			copyFwdCheckBox = SimpleComponent.createCheckBox();
		
		return copyFwdCheckBox;
	}
	
    /**
     * Sets the value of this element.
     */
    public void setValue(String value)
	{
    	this.value = value;
    }

    /**
     * Gets the value of this element.
     */
    public String getValue()
	{
    	return value;
    }

    /**
     * Gets the integer value for this element.  If the value cannot be
     * parsed, then the value 0 is returned.
     */
    public int getIntegerValue()
    {
        try
        {
            // A null or non-numeric value throws NumberFormatException, which gives 0. Overflowing
            // values such as "99999999999" also give 0.
            return Integer.parseInt(getValue());
        }
        catch (NumberFormatException nfexc)
        {
            return 0;
        }
    }

	/**
	 * Sets the starting value for this object. This value
	 * is the one that was set when this object was first created.
	 */
	public void setStartingValue(String value)
	{
		this.startingValue = value;
	}

	/**
	 * Retrieves the starting value for this object. This value
	 * is the one that was set when this object was first created.
	 */
	public String getStartingValue()
	{
		return startingValue;
	}

	public void setKey(Object key)
	{
		elementKey = key;
	}	

	public Object getKey()
	{
		return elementKey;
	}

	/** Sets the name of this element. */
	public void setName(String name)
	{
		this.name = name;
	}

	/** Gets the name of this element. */
	public String getName()
	{
		return name;
	}

	/**
	 * Sets the display name of this element.  This is the user visible name
	 * of this form element.
	 */
	public void setDisplayName(String displayName)
	{
		this.displayName = displayName;
	}

	/** Gets the display name of this element. */
	public String getDisplayName()
	{
		// If no display name was given, the internal name is used.
		if (displayName != null)
			return displayName;
		else
			return getName();
	}

	/** Sets whether this element is required. */
	public void setRequired(boolean required)
	{
		this.required = required;
	}

	/** Gets whether this element is required. */
	public boolean isRequired()
	{
		return required;
	}

	/** Sets whether this element is read-only. */
	public void setReadOnly(boolean readOnly)
	{
		this.readOnly = readOnly;
	}

	/** Gets whether this element is read-only. */
	public boolean isReadOnly()
	{
		return readOnly;
	}

	/**
	 * Returns a boolean indicating whether the current value of this object
	 * is different than the starting value of this object, ignoring case.
	 */
	public boolean isChanged()
	{
		// Null and non-null count as changed, two nulls as unchanged, and two strings that differ
		// only in case as unchanged.
		return ((getValue() == null && getStartingValue() != null) ||
				(getValue() != null && getStartingValue() == null) ||
				(getValue() != null && !getValue().equalsIgnoreCase(getStartingValue())));
	}
}
