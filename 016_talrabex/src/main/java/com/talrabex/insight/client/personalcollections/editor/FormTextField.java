package com.talrabex.insight.client.personalcollections.editor;

import com.talrabex.insight.client.SimpleComponent;

import javax.swing.JComponent;
import javax.swing.JTextArea;

/**
 * This is a FormElement for text fields (single and multi-line).
 *
 */

public class FormTextField
	extends FormElement
{
	protected JTextArea textField;

	/**
	 * Constructor.
	 *
	 */
	public FormTextField(Object key, String displayName, String name, String value, boolean required, boolean readOnly)
	{
		// The super call passes name twice, so the display name starts equal to the name and is
		// replaced only when one is supplied.
		super(key, name, value, required);

		if (displayName != null)
			setDisplayName(displayName);

		setReadOnly(readOnly);
	}

	public JComponent getInputComponent()
	{
		if (textField == null)
		{
			textField = SimpleComponent.createTextArea();			
			// The text area is filled once, when first created; later setValue calls do not update
			// it, and typing in it does not change getValue.
			textField.setText(getValue());
			textField.setEnabled(!isReadOnly());			
		}
		
		return textField;
	}
	
	/**
	 * Validate this element, returning a FormSingleValidation
	 * that contains the validation results. Validations here
	 * include making sure there is a value if this field is required.
	 */
	public FormSingleValidation validate()
	{
		if (isRequired())
		{
			// If the value is null OR is an zero-length string, then
			// consider it to not have a value.
			String value = (textField != null) ? textField.getText() : getValue();
			if (value == null || value.length() == 0)
			{
				return new FormSingleValidation(this, true,
						"Field " + getDisplayName() + " is empty.",
						"Please enter a value for field " + getDisplayName() + " .", null);
			}
		}

		// If everything is good, return null.
		return null;
	}
}
