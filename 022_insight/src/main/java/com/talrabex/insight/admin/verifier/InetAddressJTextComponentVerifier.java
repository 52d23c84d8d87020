package com.talrabex.insight.admin.verifier;

import com.talrabex.insight.admin.InsightAdministrator;

import java.net.InetAddress;

import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

/**
 * Provide InputVerification of that the specified component has a valid IP address or host name value.
 */

public class InetAddressJTextComponentVerifier extends AdminComponentVerifier {

	/**
	 * Determines whether the passed in text component has a valid IP address or host name value.
	 * @param comp the JComponent to verify.
	 * @return true if the JComponent contains a valid IP address or host name.
	 */

	public boolean verify(JComponent comp) {
		if (acceptAll) {
			return true;
		}

		String value = ((JTextComponent)comp).getText();

		// Empty text is rejected before lookup, so an empty name is never passed to getByName().
		if (value == null || value.length() <= 0) {
			showMessage(comp);
			return false;
		}
		// getByName() may make a DNS query for a host name, which can block the calling thread
		// until it resolves or fails.
		try {
			//getByName() resolves the value as an IP address or host name and throws an
			//exception if it cannot be resolved.
			InetAddress.getByName(value);
			return true;
		} catch (Exception e) {
			showMessage(comp);
			return false;
		}
	}

	private void showMessage(JComponent comp) {
		InsightAdministrator.showWarningDialog(comp, "This field must be given valid IP address or host name.", "Form Validation Warning");
	}

}
