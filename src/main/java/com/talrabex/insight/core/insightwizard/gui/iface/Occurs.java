package com.talrabex.insight.core.insightwizard.gui.iface;

import com.talrabex.insight.core.insightwizard.InsightWizardException;

/**
 * Declares a component whose control array is built from its "occurs" method (one control for
 * each value the method returns).
 */
public interface Occurs
{
	public boolean hasOccursMethod();
	public Object getViaOccursMethod(Object[] args) throws InsightWizardException;
	/**
	 * Rebuilds the control array, one control per value the occurs method returns.
	 */
	public void refreshControlArray() throws InsightWizardException;
}
