package com.talrabex.insight.admin.verifier;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * Provide InputVerification of that the specified component has a valid integer value.
 */

public class IntegerVerifier extends InputVerifier {

	public boolean verify(JComponent comp) {
		// This class extends InputVerifier directly, so it has no acceptAll switch and shows no
		// dialog. Empty text passes, and a null from getText() would throw.
		if (!((JTextField)comp).getText().equals("")) {
			try {
				Integer.parseInt(((JTextField)comp).getText());
				return true;
			} catch (Exception e) {
				return false;
			}
		} else {
			return true;
		}
	}

}
