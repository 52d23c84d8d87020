package com.talrabex.insight.admin.verifier;

import com.talrabex.insight.admin.InsightAdministrator;

import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

/**
 * Provide InputVerification of that the specified component is a string value of one word.
 */

public class SingleWordJTextComponentVerifier extends AdminComponentVerifier {


	/**
	 * Determines whether the passed in text component has a valid string value of one word.
	 * @param comp the JComponent to verify.
	 * @return true if the JComponent string is not empty and contains one word only.
	 */

	public boolean verify(JComponent comp) {
		if (acceptAll) {
			return true;
		}

		String value = ((JTextComponent)comp).getText();

		// Only the space character is tested. Tabs and leading or trailing spaces count; for
		// example, " word" fails.
		if (value == null || value.trim().length() <= 0 || value.indexOf(' ') != -1) {
			InsightAdministrator.showWarningDialog(comp, "This field must be given a value of only one word, with no spaces.", "Form Validation Warning");
			return false;
		}
		return true;
	}

}
