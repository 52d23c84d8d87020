package com.talrabex.insight.admin.verifier;

import com.talrabex.insight.admin.InsightAdministrator;

import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

/**
 * Provide InputVerification of that the specified component is a non-empty string value.
 */

public class NonEmptyJTextComponentVerifier extends AdminComponentVerifier {

	/**
	 * The message is exposed through a method so that subclasses can override the warning text.
	 */
	public String getVerifyMessage() {
		return"This field must be given a value.";
	}


	/**
	 * Determines whether the passed in text component has a valid string value.
	 * @param comp the JComponent to verify.
	 * @return true if the JComponent string is not empty.
	 */

	public boolean verify(JComponent comp) {
		if (acceptAll) {
			return true;
		}

		String value = ((JTextComponent)comp).getText();

		// The text is not trimmed, so a value of only spaces passes. The whitespace verifier
		// rejects such a value.
		if (value == null || value.length() <= 0) {
			InsightAdministrator.showWarningDialog(comp, getVerifyMessage(), "Form Validation Warning");
			return false;
		}
		return true;
	}

}
