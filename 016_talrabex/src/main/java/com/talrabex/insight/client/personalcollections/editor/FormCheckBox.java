package com.talrabex.insight.client.personalcollections.editor;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

/**
 * This is a FormElement for checkboxes. Setting a non-empty value
 * checks the box; a null or empty value unchecks it.
 *
 */

public class FormCheckBox
	extends FormElement
{
	public static final String DEFAULT_VALUE = "y";
	public static final String DEFAULT_TEXT = "";
	
	/** The text label for the checkbox. */
	protected String textLabel;

   	/** Used to determine if this checkbox was checked. */
	protected boolean startingChecked = false;

	/** Used to determine if this checkbox is currently checked. */
	protected boolean checked = false;
	
	protected JCheckBox checkBox = null;

  	//------------------------------------
	// Constructor

	/**
	 * Constructor.
	 *
	 */
	public FormCheckBox(Object key, String name, String value, String textLabel,
						boolean required, boolean checked, boolean readOnly)
	{
		// The super constructor calls this class's setValue before this constructor's own code
		// runs. At that point readOnly is still false and checkBox is null.
		super(key, name, value, required);
		setText(textLabel);
		setStartingChecked(checked);
		// This sets the checked state after the super constructor, so the value passed there
		// cannot decide it.
		setChecked(checked);
		setReadOnly(readOnly);
	}

	//------------------------------------
	// Instance methods 

	public JComponent getInputComponent()
	{
		if (checkBox == null)
		{
			// The component is built once, lazily, from the current state; later changes reach it
			// through setChecked and setText.
			checkBox = new JCheckBox(getText(), isChecked());
			checkBox.setEnabled(!isReadOnly());
		}
		return checkBox;
	}

	/**
	 * This returns the input checkbox itself, separate from the copy-forward box in FormElement.
	 */
	public JCheckBox getCopyForwardCheckBox()
	{
		return (JCheckBox)getInputComponent();
	}
	
	/**
	 * Validate this element, returning a FormSingleValidation
	 * that contains the validation results.
	 */
	public FormSingleValidation validate()
	{
		if (isRequired() && !isChecked())
		{
			return new FormSingleValidation(this, true,
					"Checkbox " + getDisplayName() + " is not selected.",
					"Checkbox " + getDisplayName() + " must be selected.", null);
		}
		else
			// If everything is good, return null
			return null;
	}

	/**
	 * Set this checkbox's "checked" display state, and also
	 * the value of isChecked.
	 */
	public void setChecked(boolean checked)
	{
		this.checked = checked;

		if (checkBox != null)
			checkBox.setSelected(checked);
    }

	/** Gets whether this checkbox is checked. */
	public boolean isChecked()
	{
		if (checkBox != null)
			checked = checkBox.isSelected();

		return checked;
	}
	
	/** Sets whether this checkbox was checked when originally displayed. */
	public void setStartingChecked(boolean check)
	{
		startingChecked = check;
	}

	/** Gets whether this checkbox was checked when originally displayed. */
	public boolean getStartingChecked()
	{
		return startingChecked;
	}

	/** Sets the text to display next to the checkbox. */
	public void setText(String textLabel)
	{
		this.textLabel = textLabel;

		if (checkBox != null)
			checkBox.setText(textLabel);			
	}

	/** Gets the text to display next to the checkbox. */
	public String getText()
	{
		if (textLabel == null)
			return DEFAULT_TEXT;
		else
			return textLabel;
	}

	public void setValue(String value)
	{
		if (!isReadOnly())
		{			
			// Only the first value is stored; the checked state
			// follows whether the given value is non-empty.
			if (this.value == null)
				this.value = value;

			// Any non-empty string checks the box, "n" included; null or "" unchecks it. A
			// read-only box ignores the call.
			setChecked(value != null && value.length() > 0);
		}
	}
	
	public void setStartingValue(String value)
	{}

	public String getStartingValue()
	{
		return getStartingChecked() ? DEFAULT_VALUE : null;
	}

	public boolean isChanged()
	{
		// The value string plays no part here; only the checked state is compared with the
		// starting one.
		return (getStartingChecked() != isChecked());
	}
}
