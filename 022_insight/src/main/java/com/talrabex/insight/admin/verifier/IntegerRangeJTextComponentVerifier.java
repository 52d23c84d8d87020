package com.talrabex.insight.admin.verifier;

import com.talrabex.insight.admin.InsightAdministrator;

import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

/**
 * Provide InputVerification of that the specified component has a valid integer value contained within the specified integer range.
 */

public class IntegerRangeJTextComponentVerifier extends AdminComponentVerifier {

	private Integer min = null;
	private Integer max = null;
	private boolean allowEmpty = false;

	/**
	 * Constructs a IntegerRangeJTextComponentVerifier that does not allow an empty value.
	 */

	public IntegerRangeJTextComponentVerifier(Integer min, Integer max) {
		this(min, max, false);
	}


	/**
	 * Constructs a IntegerRangeJTextComponentVerifier.
	 * @param min the minimum allowed integer value, or null for no minimum.
	 * @param max the maximum allowed integer value, or null for no maximum.
	 * @param allowEmpty true if an empty value is accepted.
	 */

	public IntegerRangeJTextComponentVerifier(Integer min, Integer max, boolean allowEmpty) {
		this.min = min;
		this.max = max;
		this.allowEmpty = allowEmpty;
	}


	/**
	 * Determines whether the passed in text component has a valid integer value.
	 * @param comp the JComponent to verify.
	 * @return true if the JComponent integer is valid and within the range.  Otherwise, false is returned.
	 */

	public boolean verify(JComponent comp) {
		if (acceptAll) {
			return true;
		}

		try {
			String textValue = ((JTextComponent)comp).getText();
			// Unlike the plain integer verifier, this check trims, so spaces alone count as empty
			// here.
			if (allowEmpty && (textValue == null || textValue.trim().equals(""))) {
				//Empty values for this component verifier are allowed, value is an empty string.
				//Don't run through the checks below since we don't have a value to check.
				return true;
			}

			// Untrimmed text such as " 5" fails to parse and lands in the catch, which shows the
			// same range message.
			int value = Integer.parseInt(textValue);
			// Both bounds are inclusive. For min=1 and max=10, the values 1 and 10 pass, while 0
			// and 11 fail.
			if (min != null && value < min.intValue()) {
				return verifyFailed(comp);
			} else if (max != null && value > max.intValue()) {
				return verifyFailed(comp);
			} else {
				return true;
			}
		} catch (Exception e) {
			return verifyFailed(comp);
		}
	}


	/**
	 * The message names whichever bounds are set. For example, min=1 with max=null gives
	 * "...greater than or equal to 1."
	 */
	private boolean verifyFailed(JComponent comp) {
		String message = "This field must be given an integer value";
		if (min == null && max == null) {
			message += ".";
		} else if (min != null && max != null) {
			message += " between " + min + " and " + max + ".";
		} else if (min != null) {
			message = message + " greater than or equal to " + min + ".";
		} else { //(max != null)
			message = message + " lesser than or equal to " + max + ".";
		}
		InsightAdministrator.showWarningDialog(comp, message, "Form Validation Warning");
		return false;
	}
}
