/*
 * Abstract base for one editable form field, holding a key, an internal name, an optional display
 * name, the current value and the value it started with, plus required and read-only flags. The
 * constructor stores one value as both the starting and the current value, so isChanged reports
 * false until setValue stores something that differs. Subclasses supply the input widget and a
 * validate method that returns a FormSingleValidation for this element.
 */
package com.talrabex.insight.client.pcm.editor;

import com.talrabex.insight.client.MedeComponentFactory;
import com.talrabex.insight.server.Debug;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

public abstract class FormElement
{

	protected static String defaultValue = "";
	protected Object elementKey;

	public static void debugOut(String s)
	{
		debugOut(s, Debug.MEDIUM);
	}


	public static void debugOut(String s, int level)
	{
		Debug.debugOut("FormElement: " + s, level);
	}


	protected String name = "";
	protected String displayName = null;
	protected String value;
	protected String startingValue;
	protected boolean required = false;
	protected boolean readOnly = false;
	protected JCheckBox copyFwdCheckBox;


	public FormElement(Object key, String name, String value, boolean required)
	{
		this(key, name, name, value, required);
	}


	public FormElement(Object key, String name, String displayName, String value, boolean required)
	{
		// A null value becomes "", so a new element never starts with null in either value field.
		if (value == null)
		{
			value = "";
		}


		setKey(key);
		setName(name);
		setDisplayName(displayName);
		// Starting and current value get the same string, which makes isChanged false right after
		// construction.
		setStartingValue(value);
		setValue(value);

		setRequired(required);
	}


	public abstract JComponent getInputComponent();
	

	public abstract FormSingleValidation validate();


	/**
	 * Created on first call; later calls return the same checkbox.
	 */
	public JCheckBox getCopyFwdCheckBox()
	{
		if (copyFwdCheckBox == null)
		{
			copyFwdCheckBox = MedeComponentFactory.createCheckBox();
		}

		return copyFwdCheckBox;
	}


	public void setValue(String value)
	{
		this.value = value;
	}


	public String getValue()
	{
		return value;
	}


	/**
	 * Any text that Integer.parseInt rejects, such as "12a", "" or null, yields 0 instead of an
	 * exception.
	 */
	public int getIntegerValue()
	{
		try
		{
			return Integer.parseInt(getValue());
		}
		catch (NumberFormatException nfexc)
		{
			return 0;
		}
	}


	public void setStartingValue(String value)
	{
		startingValue = value;
	}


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


	public void setName(String name)
	{
		this.name = name;
	}


	public String getName()
	{
		return name;
	}


	public void setDisplayName(String displayName)
	{
		this.displayName = displayName;
	}


	/**
	 * Falls back to the name when no display name is set; the four-argument constructor passes the
	 * name as the display name.
	 */
	public String getDisplayName()
	{
		if (displayName != null)
		{
			return displayName;
		}

		return getName();
	}


	public void setRequired(boolean required)
	{
		this.required = required;
	}


	public boolean isRequired()
	{
		return required;
	}


	public void setReadOnly(boolean readOnly)
	{
		this.readOnly = readOnly;
	}


	public boolean isReadOnly()
	{
		return readOnly;
	}


	/**
	 * Changed means exactly one side is null, or the texts differ ignoring case: "Yes" against
	 * "yes" is unchanged, while "" against null is changed.
	 */
	public boolean isChanged()
	{
		return (
			(getValue() == null && getStartingValue() != null) ||
			(getValue() != null && getStartingValue() == null) ||
			(
				getValue() != null &&
				!getValue().equalsIgnoreCase(getStartingValue())
			)
		);
	}
}
