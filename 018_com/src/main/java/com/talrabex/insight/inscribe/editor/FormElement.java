package com.talrabex.insight.inscribe.editor;

import com.talrabex.insight.inscribe.MedeComponentFactory;
import com.talrabex.insight.server.Debug;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

/**
 * A <b>FormElement</b> is an abstract class that represents the entry
 * mechanism for a data field on a form. It holds a key, a name, a display
 * name, a value and the value it started with.
 */
public abstract class FormElement {

	/**
	 * Element for one form field with a key, a name, an optional display name, a value and the
	 * value it started with.
	 */
	protected static String defaultValue = "";
	protected String value; 
	protected String startingValue;
	protected Object elementKey = null;
	protected String name = "";
	protected String displayName = null;
	protected boolean required = false;
	protected boolean readOnly = false;
	protected JCheckBox copyFwdCheckBox;

	// Debug stuff.
	public static void debugOut(String s) {
		debugOut(s, Debug.MEDIUM);
	}

	public static void debugOut(String s, int level) {
		Debug.debugOut("FormElement: " + s, level);
	}

	/**
	 * The name doubles as the display name.
	 */
	public FormElement(Object key, String name, String value, boolean required) {
		this(key, name, name, value, required);
	}

	public FormElement(Object key, String name, String displayName, String value, boolean required) {
		// Null is turned into an empty string before the starting and current values are set, so
		// both start equal.
		if (value == null) value = "";
		setKey(key);
		setName(name);
		setDisplayName(displayName);
		// The starting value is set before the current one; subclasses that override the setters
		// run them here, before their own constructors finish.
		setStartingValue(value);
		setValue(value);
		setRequired(required);
	}

	public abstract JComponent getInputComponent();
	public abstract FormSingleValidation validate();

	public JCheckBox getCopyFwdCheckBox() {
		// The copy-forward box is built once, on first request.
		if (copyFwdCheckBox == null) {
			copyFwdCheckBox = MedeComponentFactory.createCheckBox();
		} //nif
		return copyFwdCheckBox;
	} //end getCopyFwdCheckBox()

	public void setValue(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	/**
	 * Returns 0 when the value is null or not a whole number; for example "12" gives 12 and "abc"
	 * gives 0.
	 */
	public int getIntegerValue() {
		try {
			return Integer.parseInt(getValue());
		} catch (NumberFormatException nfe) {
			return 0;
		}
	}

	public void setStartingValue(String value) {
		this.startingValue = value;
	}

	public String getStartingValue() {
		return startingValue;
	}

	public void setKey(Object key) {
		this.elementKey = key;
	}

	public Object getKey() {
		return elementKey;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getDisplayName() {
		// Falls back to the name when no display name is set.
		if (displayName != null) {
			return displayName;
		}
		return getName();
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	public boolean isRequired() {
		return required;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	/**
	 * Because the comparison ignores case, changing "abc" to "ABC" is not a change.
	 */
	public boolean isChanged() {
		// Changed when exactly one of the values is set, or when they differ ignoring case.
		return ((getValue() == null && getStartingValue() != null) ||
		    (getValue() != null && getStartingValue() == null) ||
		    (getValue() != null && !getValue().equalsIgnoreCase(getStartingValue())));
	}
} // End class FormElement
