package com.talrabex.insight.admin.verifier;

import com.talrabex.insight.admin.InsightAdministrator;

import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

/**
 * Provide InputVerification of that the specified component is a string value of non-whitespace characters.
 */

public class NonWhitespaceJTextComponentVerifier extends AdminComponentVerifier {


	/**
	 * Determines whether the passed in text component has a valid string value.
	 * @param comp the JComponent to verify.
	 * @return true if the JComponent string is not whitespace.
	 */

	public boolean verify(JComponent comp) {
		if (acceptAll) {
			return true;
		}

		String value = ((JTextComponent)comp).getText();

		// The trim makes values consisting only of spaces or tabs fail.
		if (value == null || value.trim().length() <= 0) {
			InsightAdministrator.showWarningDialog(comp, "This field must be given a value.", "Form Validation Warning");
			return false;
		}
		return true;
	}

}
