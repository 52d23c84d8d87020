package com.talrabex.insight.admin.verifier;

import com.talrabex.insight.admin.InsightAdministrator;

import java.util.StringTokenizer;

import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

/**
 * Provide InputVerification of that the specified component has a valid integer range containing two integer values.
 */

public class IntegerRangeStringJTextComponentVerifier extends AdminComponentVerifier {

	private boolean allowEmpty = false;

	/**
	 * Constructs an IntegerRangeStringJTextComponentVerifier that does not allow the component value to be empty.
	 */

	public IntegerRangeStringJTextComponentVerifier() {
		this(false);
	}

	/**
	 * Constructs an IntegerRangeStringJTextComponentVerifier that allows the component value to be empty, depending on input.
	 * @param allowEmpty specifies whether the component value should be allowed to empty.
	 */

	public IntegerRangeStringJTextComponentVerifier(boolean allowEmpty) {
		this.allowEmpty = allowEmpty;
	}

	/**
	 * Determines whether the passed in text component has a valid string integer range.
	 * @param comp the JComponent to verify.
	 * @return true if the JComponent string is valid.
	 */

	public boolean verify(JComponent comp) {
		if (acceptAll) {
			return true;
		}

		String value = ((JTextComponent)comp).getText();
		if (allowEmpty && (value == null || value.equals(""))) {
			//Empty values for this component verifier are allowed, value is an empty string.
			//Since the user doesn't have to enter a value we skip the check below,
			//and pass inspection
			return true;
		}

		//isValidIntegerRange() already shows the warning when the check fails
		return isValidIntegerRange(value, comp);
	}


	private boolean isValidIntegerRange(String stringToVerify, JComponent comp) {

		// A null value is only reachable when allowEmpty is false, and it is reported as a bad
		// range.
		if (stringToVerify == null) {
			return verifyFailed(comp);
		} else if (stringToVerify.startsWith("-") || stringToVerify.endsWith("-")) {
			//A start value is required for this range, and an end value is also required
			return verifyFailed(comp);
		} else {
			//Split on dashes and spaces; exactly two values are expected
			StringTokenizer tok = new StringTokenizer(stringToVerify, "- ");
			// Anything other than exactly two tokens, such as "5" or "1-2-3", is rejected.
			if (tok.countTokens() == 2) {
				//Check if strings are valid ints
				try {
					String startString = tok.nextToken();
					String endString = tok.nextToken();
					Integer.parseInt(startString);
					Integer.parseInt(endString);
				} catch (Exception e) {
					return verifyFailed(comp);
				}
			} else {
				//The value does not consist of exactly two values
				return verifyFailed(comp);
			}
		}
		return true;
	}


	private boolean verifyFailed(JComponent comp) {
		InsightAdministrator.showWarningDialog(comp, "This field must contain an integer range of the form 'n-m'.", "Form Validation Warning");
		return false;
	}

}
