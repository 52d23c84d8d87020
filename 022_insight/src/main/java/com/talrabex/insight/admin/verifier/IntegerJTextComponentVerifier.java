package com.talrabex.insight.admin.verifier;

import com.talrabex.insight.admin.InsightAdministrator;

import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

/**
 * Provide InputVerification of that the specified component has a valid integer value.
 */

public class IntegerJTextComponentVerifier extends AdminComponentVerifier {

	private boolean allowEmpty = false;

	/**
	 * Constructs an IntegerJTextComponentVerifier that does not allow the component value to be empty.
	 */

	public IntegerJTextComponentVerifier() {
		this(false);
	}

	/**
	 * Constructs an IntegerJTextComponentVerifier that allows the component value to be empty, depending on input.
	 * @param allowEmpty specifies whether the component value should be allowed to empty.
	 */

	public IntegerJTextComponentVerifier(boolean allowEmpty) {
		this.allowEmpty = allowEmpty;
	}


	/**
	 * Determines whether the passed in text component has a valid string value.
	 * @param comp the JComponent to verify.
	 * @return true if the JComponent string is valid.
	 */

	public boolean verify(JComponent comp) {
		if (acceptAll) {
			return true;
		}

		String value = ((JTextComponent)comp).getText();
		// Only the exact empty string is treated as empty. A value of spaces fails parseInt and is
		// rejected even when allowEmpty is set.
		if (allowEmpty && (value == null || value.equals(""))) {
			//Empty values for this component verifier are allowed, value is an empty string.
			//Since the user doesn't have to enter a value we skip the check below,
			//and pass inspection
			return true;
		}
		try {
			// The value must fit the int range, -2147483648 to 2147483647, and have no surrounding
			// spaces.
			Integer.parseInt(value);
			return true;
		} catch (Exception e) {
			InsightAdministrator.showWarningDialog(comp, "This field must be given an integer value.", "Form Validation Warning");
			return false;
		}
	}

}
