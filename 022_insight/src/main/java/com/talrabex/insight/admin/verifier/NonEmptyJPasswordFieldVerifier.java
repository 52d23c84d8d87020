package com.talrabex.insight.admin.verifier;

import com.talrabex.insight.admin.InsightAdministrator;

import javax.swing.JComponent;
import javax.swing.JPasswordField;

/**
 * Performs verification on a JPasswordField component to insure that values have been entered into the component.
 * <p>A character array is obtained from the JPasswordField component through the getPassword() method, and then converted into 
 * a String for verification of its contents.
 * </p>
 *
 */

public class NonEmptyJPasswordFieldVerifier extends AdminComponentVerifier {

	public boolean verify(JComponent comp) {
		if (acceptAll) {
			return true;
		}

		// getPassword() returns a char array. The String built from it is never null, so only the
		// length test matters.
		String value = new String(((JPasswordField)comp).getPassword());

		// Any characters, including spaces, satisfy this check.
		if (value == null || value.length() <= 0) {
			InsightAdministrator.showWarningDialog(comp, "This field must be given a value.", "Form Validation Warning");
			return false;
		}
		return true;
	}

}
