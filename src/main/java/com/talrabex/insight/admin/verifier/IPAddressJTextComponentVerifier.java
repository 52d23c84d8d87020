package com.talrabex.insight.admin.verifier;

import com.talrabex.insight.admin.InsightAdministrator;
import com.talrabex.insight.server.usergroup.IPAddressRangeElement;

import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

/**
 * Provide InputVerification that the specified component holds a single IPv4 address
 * (four dot-separated values from 0 to 255), such as the start or end of an IP range.
 */

public class IPAddressJTextComponentVerifier extends AdminComponentVerifier {

	/**
	 * Determines whether the passed in text component has a valid IP address.
	 * @param comp the JComponent to verify.
	 * @return true if the JComponent contains a valid IP address.
	 */

	public boolean verify(JComponent comp) {
		// With acceptAll set, every value passes, with no parse and no warning dialog.
		if (acceptAll) {
			return true;
		}

		String value = ((JTextComponent)comp).getText().trim();

		try {
			// divideIPAddress() throws when the value has not exactly four elements or one is
			// out of range; a value that is not a number throws NumberFormatException.
			IPAddressRangeElement.divideIPAddress(value);
			return true;
		} catch (Exception e) {
			// Any exception counts as invalid: the warning is shown over the component and false
			// is returned.
			InsightAdministrator.showWarningDialog(comp, "This field must be given a valid IP address.", "Form Validation Warning");
			return false;
		}
	}

}
