package com.talrabex.insight.admin.verifier;

import com.talrabex.insight.admin.InsightAdministrator;

import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

/**
 * Provides InputVerification of a CustomVerificationChecker class for a JTextComponent form component.  Provides the ability to check
 * for a valid integer or long to be contained in the text component value.  Or, a custom verification can be performed to determine
 * whether the component value is valid on its own.
 */

public class CustomJTextComponentVerifier extends AdminComponentVerifier {

	//Constants used to determine whether to check that the component value data type is either an integer or a long
	public static final int NO_DATATYPE_CHECK = 0;
	public static final int ALLOW_INT_ONLY = 1;
	public static final int ALLOW_LONG_ONLY = 2;
	private boolean allowEmpty = false;
	private int dataTypeAllowed = NO_DATATYPE_CHECK;
	private CustomVerificationChecker customChecker = null;


	/**
	 * Constructs a new CustomJTextComponentVerifier that only performs verification through a CustomVerificationChecker.
	 * @param customChecker a class that implements the CustomVerificationChecker interface.
	 */

	public CustomJTextComponentVerifier(CustomVerificationChecker customChecker) {
		this(customChecker, NO_DATATYPE_CHECK, false);
	}

	/**
	 * Constructs a new CustomJTextComponentVerifier with the option of verifying that the component value is also a valid
	 * integer or long.
	 * @param customChecker a class that implements the CustomVerificationChecker interface.
	 * @param dataTypeAllowed an int specifying whether the component value has to be an integer or long
	 * value.
	 */

	public CustomJTextComponentVerifier(CustomVerificationChecker customChecker, int dataTypeAllowed) {
		this(customChecker, dataTypeAllowed, false);
	}

	/**
	 * Constructs a new CustomJTextComponentVerifier with the option of verifying that the component value is also a valid
	 * integer or long.
	 * @param customChecker a class that implements the CustomVerificationChecker interface.
	 * @param dataTypeAllowed an int specifying whether the component value has to be an integer or long
	 * value.
	 * @param allowEmpty specifies whether an empty value is accepted.
	 */

	public CustomJTextComponentVerifier(CustomVerificationChecker customChecker, int dataTypeAllowed, boolean allowEmpty) {
		this.customChecker = customChecker;
		this.dataTypeAllowed = dataTypeAllowed;
		this.allowEmpty = allowEmpty;
	}


	/**
	 * Determines whether the passed in text component is valid.
	 * @param comp the JComponent to verify.
	 * @return true if the JComponent text is valid.
	 */

	public boolean verify(JComponent comp) {
		if (acceptAll) {
			return true;
		}

		// The rules match the combo box verifier: an empty value passes only when allowEmpty is
		// set, the type check runs first, and then the custom checker must also accept the value.
		String value = ((JTextComponent)comp).getText();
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
						// Only parseability is tested. The result is discarded, and surrounding
						// spaces make parseInt fail.
						Integer.parseInt(value);
					} catch (Exception e) {
						InsightAdministrator.showWarningDialog(comp, "This field must be given an integer value.", "Form Validation Warning");
						return false;
					}
					break;
				case ALLOW_LONG_ONLY:
					//Check that the component value is a long
					try {
						Long.parseLong(value);
					} catch (Exception e) {
						InsightAdministrator.showWarningDialog(comp, "This field must be given a long value.", "Form Validation Warning");
						return false;
					}
					break;
				default:
					//NO_DATATYPE_CHECK: no specific component value checking will be done
			}

			//Check the component's value using the customChecker implementation
			boolean matchFound = false;
			try {
				// Exceptions thrown by the checker leave matchFound false, so the field is
				// rejected with the checker's failure message.
				matchFound = customChecker.verify(value);
			} catch (Exception e) {
				//matchFound will remain false
			}
			if (!matchFound) {
				InsightAdministrator.showWarningDialog(comp, customChecker.getFailedMessage(), "Form Validation Warning");
				return false;
			} else {
				return true;
			}
		}
	}

}
