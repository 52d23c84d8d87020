package com.talrabex.insight.admin.verifier;

import javax.swing.InputVerifier;
import javax.swing.JComponent;

/**
 * <p>Verify class for an Insight Administrator JComponent that has its own validation routine. Whether or not this verifier
 * actually does any validation depends on the setting of <code>acceptAll</code>, which defaults to <code>true</code>.
 * Subclasses check <code>acceptAll</code> in their <code>verify(JComponent comp)</code> method and accept any value while it
 * is set.  When called through verifyAdminComponent(JComponent comp), <code>acceptAll</code> is cleared for the duration of
 * the call so that the subclass's validation actually takes place.</p>
 */

public abstract class AdminComponentVerifier extends InputVerifier {

	protected boolean acceptAll = true;

	/**
	 * Verifies a component with validation enabled.
	 * @param comp the JComponent to verify.
	 * @return <code>true</code> is returned if the component passes validation.  Otherwise, false is returned.
	 */

	public boolean verifyAdminComponent(JComponent comp) {
		// Validation runs only for this call; the flag is restored afterwards so that focus-change
		// calls from Swing keep accepting any value.
		acceptAll = false;
		boolean result = verify(comp);
		// This reset is skipped if verify() throws, which leaves validation switched on for later
		// focus changes.
		acceptAll = true;
		return result;
	}

}
