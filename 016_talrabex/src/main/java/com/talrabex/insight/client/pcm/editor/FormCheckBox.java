package com.talrabex.insight.client.pcm.editor;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

/**
 * Represents a check box in the metadata form.
 */
public class FormCheckBox extends FormElement
{
	/** The default values of this checkbox's "value". **/
	public static final String DEFAULT_VALUE = "y";

	/** Default text displayed next to check box **/
	public static final String DEFAULT_TEXT = "";

    /** The text next to the check box in the rendered form. **/
    protected String textLabel;

	protected boolean startingChecked = false;

    /** Flag that denotes checked (true) or not (false). **/
    protected boolean checked = false;

    /** Actual checkbox that is beign rendered. **/
    protected JCheckBox checkBox = null;

	public FormCheckBox(Object key, String name, String value, String textLabel, boolean required, boolean checked, boolean readOnly)
	{
		// The starting state is recorded from the same flag so that isChanged begins false.
		super(key, name, value, required);
		setText(textLabel);
		setStartingChecked(checked);
		setChecked(checked);
		setReadOnly(readOnly);
	}


	/**
	 * Gets this check box as a viewable swing componenet.
	 *
	 * @return JComponent that is this checkbox.
	 */
    public JComponent getInputComponent()
	{
		if (checkBox == null)
		{
			// Created lazily once; afterwards the Swing check box holds the real state and the
			// fields only mirror it.
			checkBox = new JCheckBox(getText(), isChecked());
			checkBox.setEnabled(!isReadOnly());
		}
        return checkBox;
    }

	/**
	 * Gets the actual check box for copy forward procedures.  Do not call this method unless
	 * you actually need the check box.
	 *
	 * @return JCheckBox that this class is rendering.
	 */
	public JCheckBox getCopyForwardCheckBox()
	{
		// Forces the component to be created even if the form was never rendered.
		return (JCheckBox)getInputComponent();
	}


	// METHOD DESC: Returns a FormSingleValidatation object if this checkbox is required to be checked, but wasnt
	public FormSingleValidation validate()
	{
        if (isRequired() && (!isChecked()))
		{
            return new FormSingleValidation(this, true, "Checkbox " + getDisplayName() + " is not selected.", "Checkbox " + getDisplayName() + " must be selected.", null);
		}

        return null;
	}


    /**
	 * Sets the checkbox to be either checked or not
	 * (true: checked, false: unchecked)
	 **/
	public void setChecked(boolean checked)
	{
		this.checked = checked;
		if (checkBox != null)
			checkBox.setSelected(checked);
	}

    /**
	 * Returns if the checkbox is checked or not
	 * (true: checked, false: unchecked)
	 **/
	public boolean isChecked()
	{
		if (checkBox != null)
			checked = checkBox.isSelected();

        return checked;
	}
	/**
	 * Sets flag for starting condition of this checkbox
	 *
	 * @param check - flag stating if the button was checked to begin with
	 */
	public void setStartingChecked(boolean check)
	{
		startingChecked = check;
	}

	/**
	 * Returns if the checkbox was checked at start
	 *
	 * @return startingChecked - if the button was checked at Startup
	 **/
	public boolean getStartingChecked()
	{
		return startingChecked;
	}

	/**
	 * Sets the text label shown next to the checkbox
	 **/
	public void setText(String textLabel)
	{
		this.textLabel = textLabel;
		if (checkBox != null)
			checkBox.setText(textLabel);
	}

    /**
	 * Returns the function label for the checkbox
	 **/
	public String getText() {
		if( textLabel == null ) {
			return DEFAULT_TEXT;
		}

		return textLabel;
	}

    /**
	 * Sets the value of the checkbox; a non-empty value checks it.
	 * @param value - String to set value to
	 **/
	public void setValue(String value)
	{
		if (!isReadOnly())
		{
			// Only the first non-null value is kept; later calls change only the checked state.
			if (this.value == null)
				this.value = value;

			// Any non-empty string checks the box, including "n"; null or "" unchecks it.
			// Read-only boxes ignore the call entirely.
			setChecked( value != null &&
						value.length() > 0);

		}
	}

    /**
	 * Sets the starting value of the element.
	 * For checkboxes this does nothing.
	 *
	 * @param value - String value is to be set to.
	 **/
	public void setStartingValue(String value)
	{
	}

    /**
	 * Returns the starting value of the checkbox
	 **/
	public String getStartingValue()
	{
		return getStartingChecked() ? DEFAULT_VALUE : null;
	}

	/**
	 * Chekcs to see if the checkbox value has changed
	 **/
	public boolean isChanged()
	{
		// Compares against the state recorded at construction, so checking a box and then
		// unchecking it counts as unchanged.
		return getStartingChecked() != isChecked();
	}
}
