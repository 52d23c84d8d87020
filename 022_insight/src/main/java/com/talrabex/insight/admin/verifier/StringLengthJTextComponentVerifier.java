package com.talrabex.insight.admin.verifier;

import com.talrabex.insight.admin.InsightAdministrator;

import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

/**
 * Provides InputVerification of a maximum string length for the text component.  Also allows the user to specify whether
 * the text field is required to have a value or whether it can be left empty.  An empty text field is determined to be one
 * that contains a null or empty String (<code>""</code>).
 */

public class StringLengthJTextComponentVerifier extends AdminComponentVerifier {

	private boolean allowEmpty = false;
	private int maxLength = 0;

	/**
	 * Constructs a StringLengthJTextComponentVerifier using the specified maxLength, and setting our 
	 * allowEmpty variable to false.
	 */

	public StringLengthJTextComponentVerifier(int maxLength) {
		this(maxLength, false);
	}


	/**
	 * Constructs a StringLengthJTextComponentVerifier with the specified allowEmpty.
	 * @param allowEmpty if true then an empty String will be allowed for this component, otherwise its checked normally.
	 */

	public StringLengthJTextComponentVerifier(int maxLength, boolean allowEmpty) {
		this.maxLength = maxLength;
		this.allowEmpty = allowEmpty;
	}


	/**
	 * Determines whether the passed in text component has a valid string length.
	 * @param comp the JComponent to verify.
	 * @return true if the JComponent string length is valid.
	 */

	public boolean verify(JComponent comp) {
		if (acceptAll) {
			return true;
		}

		String value = ((JTextComponent)comp).getText();

		// Only the exact empty string counts as empty. With allowEmpty set, a value of spaces
		// still goes through the length check.
		if (allowEmpty && (value == null || value.equals(""))) {
			//Empty values for this component verifier are allowed, value is an empty string.
			//If the value is an empty string then don't perform the rest of the checks
			return true;
		} else if (value == null || value.equals("")) {
			//Value is empty and a value is required
			InsightAdministrator.showWarningDialog(comp, "This field must be given a value.", "Form Validation Warning");
			return false;
		} else if (value.length() > maxLength) {
			//Value is too long
			InsightAdministrator.showWarningDialog(comp, "This value for this field cannot exceed " + maxLength + " characters.", "Form Validation Warning");
			return false;
		}
		return true;
	}

}
