package com.talrabex.insight.admin.verifier;

import com.talrabex.insight.admin.InsightAdministrator;

import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

/**
 * Provide InputVerification of that the specified component is a string value of a name that does not already exist.
 */

public class NonDuplicateJTextComponentVerifier extends AdminComponentVerifier {

	private Vector existingNames = null;

	/**
	 * Constructs a NonDuplicateJTextComponentVerifier with the specified existing names Vector.
	 * @param existingNames a Vector containing the existing names.
	 */

	public NonDuplicateJTextComponentVerifier(Vector existingNames) {
		this.existingNames = existingNames;
	}


	/**
	 * Determines whether the passed in text component has a valid string value.
	 * @param comp the JComponent to verify.
	 * @return true if the JComponent string is not empty and not one of the existing names.
	 */

	public boolean verify(JComponent comp) {
		if (acceptAll) {
			return true;
		}

		String value = ((JTextComponent)comp).getText();

		// Whitespace-only text counts as empty.
		if (value == null || value.trim().length() <= 0) {
			InsightAdministrator.showWarningDialog(comp, "This field must be given a value.", "Form Validation Warning");
			return false;
		} else if (existingNames != null && existingNames.contains(value)){
			InsightAdministrator.showWarningDialog(comp, "This field must be given a unique value.", "Form Validation Warning");
			return false;
		}
		return true;
	}

}
