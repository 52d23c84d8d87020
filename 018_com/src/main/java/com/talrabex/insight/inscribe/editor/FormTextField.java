package com.talrabex.insight.inscribe.editor;

import com.talrabex.insight.inscribe.MedeComponentFactory;

import javax.swing.JComponent;
import javax.swing.JTextArea;

/**
 * A form element entered through a text area. Unlike {@link FormCheckBox},
 * it keeps both a starting value and a current value.
 * @see FormElement
 */
public class FormTextField extends FormElement {

	protected JTextArea textField;

	/** Creates a new <B>FormTextField</B> */
	public FormTextField(Object key, String displayName, String name, String value, boolean required, boolean readOnly) {
		super(key, name, value, required);
		// A null display name keeps the default, which is the name.
		if (displayName != null) setDisplayName(displayName);
		setReadOnly(readOnly);
	}

	/**
	 * Returns the JTextArea used by this element.
	 */
	public JComponent getInputComponent() {
		if (textField == null) {
			// The text area is built once, from the value at that moment; later setValue calls do
			// not update it.
			textField = MedeComponentFactory.createTextArea();
			textField.setText(getValue());
			textField.setEnabled(!isReadOnly());
		}
		return textField;
	} //end getInputComponent()

	public FormSingleValidation validate() {
		// A required field fails when the text shown is null or empty. A value of only spaces passes.
		String value = (textField != null) ? textField.getText() : getValue();
		if (isRequired() && (value == null || value.length() == 0)) {
			return new FormSingleValidation(this,
				true,
				new StringBuffer().append("Field ").append(getDisplayName()).append(" is empty.").toString(),
				new StringBuffer().append("Please enter a value for field ").append(getDisplayName()).append(" .").toString(),
				null);
		}
		return null;
	}
} // End class FormTextField
