package com.talrabex.insight.client.personalcollections.editor;

import com.talrabex.insight.server.Debug;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Provides an implementation for a simple non-persistent
 * object for storing form elements.
 *
 */

public class Form
{
	//------------------------------------------------
	// Debugging stuff

	public static void debugOut(String msg) { debugOut(msg, Debug.MEDIUM); }

	public static void debugOut(String msg, int debugLevel)
	{ Debug.debugOut("Form: " + msg, debugLevel); }

	//------------------------------------------------
	// Instance vars

	/** The list of the form elements. */
	protected List formElements = new Vector();

	/** The name of this form. */
	protected String formName = "Form";

	//------------------------------------------------
	// Constructor

	/**
	 * Constructor.
	 */
	public Form(String name)
	{
		setName(name);
	}

	//------------------------------------------------
	// Instance methods

	/**
	 * Perform a validation on the elements in this
	 * form, returning a FormValidation with the results.
	 * @return the results as a new FormValidation object.
	 */
	public FormValidation validate()
	{
		FormValidation toReturn = new FormValidation(this);

		toReturn.processForm();

		return toReturn;
	}

	public String toString()
	{ return "Form [\"" + getName() + "\"; " + formElements.size() + " element(s)]"; }

	/** Output the contents of this form. */
	public String dumpContents()
	{
		StringBuffer toReturn = new StringBuffer(500);
		FormElement elem;

		for (int i=0; i< formElements.size(); i++)
		{
			elem = (FormElement) formElements.get(i);
			toReturn.append(elem.getDisplayName());
			toReturn.append(": ");

			// A checkbox is shown by its checked state rather than its stored value, which keeps
			// only the first value ever set.
			if (elem instanceof FormCheckBox)
			{
				FormCheckBox checkBox = (FormCheckBox) elem;
				if (checkBox.isChecked())
					toReturn.append("checked");
				else
					toReturn.append("not checked");
			}
			else
			{
				toReturn.append(elem.getValue());
			}

			toReturn.append("\r\n");
		}
		return toReturn.toString();
	}


	/** Sets the name of this form. */
	public void setName(String name)
	{ formName = name; }

	/** Gets the name of this form. */
	public String getName()
	{ return formName; }

	/** Iterator through all of the elements in the form. */
	public Iterator getElements()
	{ return formElements.iterator(); }

	/** Adds an element to this form. */
	public void add(FormElement element)
	{
		formElements.add(element);
	}

	/** Removes an element from this form. */
	public void removeElement(String name)
	{
		FormElement element = getElement(name);
		// An unknown name looks up null, which the overload below ignores.
		removeElement(element);
	}

	/** Removes an element from this form. */
	public void removeElement(FormElement element)
	{
		if (element != null)
			formElements.remove(element);
	}

	/** Retrieves an element from the form by its position. */
	public FormElement getElement(int elementNumber)
	{
		// An index outside 0..size-1 gives null instead of throwing.
		if (elementNumber >= 0 && elementNumber < formElements.size())
		{
			return (FormElement)formElements.get(elementNumber);
		}
		else
			return null;
	}

	/** Retrieves an element from the form by name, ignoring case. */
	public FormElement getElement(String name)
	{
		for (int i=0; i<formElements.size(); i++)
		{
			FormElement element = (FormElement)formElements.get(i);
			// Case is ignored, so "Title" and "title" find the same element. A null name matches
			// nothing; an element with a null name throws here.
			if (element.getName().equalsIgnoreCase(name))
				return element;
		}

		return null;
	}

	/** Retrieves an element from the form by key. */
	public FormElement getElement(Object key)
	{
		for (int i=0; i<formElements.size(); i++)
		{
			FormElement element = (FormElement)formElements.get(i);
			// Calls equals on the element's key, so every element searched before a match must
			// have a non-null key.
			if (element.getKey().equals(key))
				return element;
		}

		return null;
	}

	/** Retrieves an element's value from the form based on element name. */
	public String getValue(String elementName)
	{
		FormElement element = getElement(elementName);
		if (element != null)
			return element.getValue();
		else
			return null;
	}

	/** Retrieves an integer value from the form based on element name. */
	public int getIntegerValue(String elementName)
	{
		FormElement element = getElement(elementName);
		if (element != null)
			return element.getIntegerValue();
		else
			return 0;
	}

	/** Retrieves the checked value from the form based on element name. */
	public boolean getCheckedValue(String checkBoxElementName)
	{
		FormElement element = getElement(checkBoxElementName);
		if (element != null && element instanceof FormCheckBox)
		{
			FormCheckBox checkBoxElement = (FormCheckBox)element;
			return checkBoxElement.isChecked();
		}
		else
			return false;
	}

	/** Resets the values in all the form's elements. */
	public void reset()
	{
		for (int i=0; i<formElements.size(); i++)
		{
			FormElement element = (FormElement)formElements.get(i);
			// Checkboxes return a value only when they started out checked, so setValue restores
			// their starting checked state.
			element.setValue(element.getStartingValue());
		}
	}

	/** Returns whether any of the form's elements have changed. */
	public boolean isChanged()
	{
		for (int i=0; i<formElements.size(); i++)
		{
			FormElement element = (FormElement)formElements.get(i);
			if (element.isChanged())
			{
				return true;
			}
		}
		return false;
	}

	/** Returns list of FormElements that have changed. */
	public List getChangedElements()
	{
		// This returns a new list, so changes to it do not affect the form, though the elements
		// themselves are shared.
		List toReturn = new Vector();

		for (int i=0; i<formElements.size(); i++)
		{
			FormElement element = (FormElement)formElements.get(i);
			if (element.isChanged())
			{
				toReturn.add(element);
			}
		}
		return toReturn;
	}
}
