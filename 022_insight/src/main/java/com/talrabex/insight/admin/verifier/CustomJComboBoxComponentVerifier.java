package com.talrabex.insight.admin.verifier;

import com.talrabex.insight.admin.InsightAdministrator;

import javax.swing.JComboBox;
import javax.swing.JComponent;

/**
 * Provides InputVerification of a CustomVerificationChecker class for a JComboBox form component.  Provides the ability to check
 * for a valid integer or long to be selected from the combo box.  Or, a custom verification can be performed to determine
 * whether the selected value in the combo box is valid on its own.
 */

public class CustomJComboBoxComponentVerifier extends AdminComponentVerifier {

	//Constants used to determine whether to check that the component value data type is either an integer or a long
	public static final int NO_DATATYPE_CHECK = 0;
	public static final int ALLOW_INT_ONLY = 1;
	public static final int ALLOW_LONG_ONLY = 2;
	private boolean allowEmpty = false;
	private int dataTypeAllowed = NO_DATATYPE_CHECK;
	private CustomVerificationChecker customChecker = null;


	/**
	 * Constructs a new CustomJComboBoxComponentVerifier that only performs verification through a CustomVerificationChecker.
	 * @param customChecker a class that implements the CustomVerificationChecker interface.
	 */

	public CustomJComboBoxComponentVerifier(CustomVerificationChecker customChecker) {
		this(customChecker, NO_DATATYPE_CHECK, false);
	}

	/**
	 * Constructs a new CustomJComboBoxComponentVerifier with the option of verifying that the selected value in the combo box
	 * is also a valid integer or long.
	 * @param customChecker a class that implements the CustomVerificationChecker interface.
	 * @param dataTypeAllowed an int specifying whether the selected value in the combo box has to be an integer or long
	 * value.
	 */

	public CustomJComboBoxComponentVerifier(CustomVerificationChecker customChecker, int dataTypeAllowed) {
		this(customChecker, dataTypeAllowed, false);
	}

	/**
	 * Constructs a new CustomJComboBoxComponentVerifier with the option of verifying that the selected value in the combo box
	 * is also a valid integer or long.
	 * @param customChecker a class that implements the CustomVerificationChecker interface.
	 * @param dataTypeAllowed an int specifying whether the selected value in the combo box has to be an integer or long
	 * value.
	 * @param allowEmpty specifies whether an empty selection is accepted.
	 */

	public CustomJComboBoxComponentVerifier(CustomVerificationChecker customChecker, int dataTypeAllowed, boolean allowEmpty) {
		this.customChecker = customChecker;
		this.dataTypeAllowed = dataTypeAllowed;
		this.allowEmpty = allowEmpty;
	}


	/**
	 * Determines whether the passed in combo box is valid.
	 * @param comp the JComponent to verify.
	 * @return true if the selected value of the combo box is valid.
	 */

	public boolean verify(JComponent comp) {
		if (acceptAll) {
			return true;
		}
		// The cast assumes the combo box holds Strings. A different item type throws
		// ClassCastException, which is not caught here.
		String value = (String)((JComboBox)comp).getSelectedItem();
		// When allowEmpty is false, an empty or null value still goes through the checks below.
		// parseInt rejects it when a data type check is set, and otherwise only the custom checker
		// decides.
		if (allowEmpty && (value == null || value.equals(""))) {
			//Empty values for this component verifier are allowed, value is an empty string.
			//Since the user doesn't have to enter a value we skip any of the checks below,
			//and pass inspection
			return true;
		} else {
			//Check the component's value if appropriate
			switch (dataTypeAllowed) {
				case ALLOW_INT_ONLY:
					//Check that the component value is an integer
					try {
						// The parsed value is discarded. Only parseability matters, so
						// "2147483648" fails this check but passes the long check.
						Integer.parseInt(value);
					} catch (Exception e) {
						InsightAdministrator.showWarningDialog(comp, "An integer value must be selected from this field.", "Form Validation Warning");
						return false;
					}
					break;
				case ALLOW_LONG_ONLY:
					//Check that the component value is a long
					try {
						Long.parseLong(value);
					} catch (Exception e) {
						InsightAdministrator.showWarningDialog(comp, "A long value must be selected from this field.", "Form Validation Warning");
						return false;
					}
					break;
				default:
					//NO_DATATYPE_CHECK: no specific component value checking will be done
			}

			//Check the component's value using the customChecker implementation
			boolean matchFound = false;
			try {
				// An exception from the checker, for example on a null value, counts as a failed
				// match and shows the checker's message.
				matchFound = customChecker.verify(value);
			} catch (Exception e) {
				//matchFound will remain false
			}
			if (!matchFound) {
				// The custom checker runs even after the type check passes, so both must accept
				// the value.
				InsightAdministrator.showWarningDialog(comp, customChecker.getFailedMessage(), "Form Validation Warning");
				return false;
			} else {
				return true;
			}
		}
	}

}
