package com.talrabex.insight.admin.verifier;

import com.talrabex.insight.admin.InsightAdministrator;
import com.talrabex.insight.server.usergroup.IPAddressCollection;

import javax.swing.JComboBox;
import javax.swing.JComponent;

/**
 * Validates a non-empty list of valid IP address ranges contained in a JComboBox.  The list can either contain a comma
 * delimited set of (single) IP addresses, IP address ranges, or a combination of 
 * the two.  The 
 * {@link com.talrabex.insight.server.usergroup.IPAddressCollection IPAddressCollection} 
 * class is used to do the actual IP address list checking.
 */

public class IPAddressRangeListJComboBoxVerifier extends AdminComponentVerifier {

	/**
	 * Determines whether or not the list of IP address ranges is correctly formatted.
	 * @param comp the combo box to verifier.
	 * @return <code>true</code> if the combo box has string contains a 
	 * commas separated list of IP address ranges.
	 */

	public boolean verify(JComponent comp) {
		if (acceptAll) {
			return true;
		}

		// A null selection is treated as an empty value, so the empty check below rejects it.
		Object selected = ((JComboBox)comp).getSelectedItem();
		String value = selected == null ? "" : selected.toString().trim();
			
		// The value is already trimmed above, so this trim is redundant. The empty check runs
		// before the list check.
		if (value.trim().equals("") || !IPAddressCollection.isValidIPAddressRangeList(value)) {
			InsightAdministrator.showWarningDialog(comp, "One or more IP addresses or IP address ranges, " +
				"separated by commas, must be entered.", "Form Validation Warning");
			return false;
		} else {
			return true;
		}
	}

}
