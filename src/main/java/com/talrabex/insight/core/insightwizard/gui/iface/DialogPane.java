package com.talrabex.insight.core.insightwizard.gui.iface;

import com.talrabex.insight.core.insightwizard.InsightWizardException;

/**
 * Declares the dialog type UI components.
 */
public interface DialogPane
{
	/**
	 * Sets whether the dialog's content is currently valid.
	 */
	public void setValid(boolean valid) throws InsightWizardException;

	/**
	 * Closes the dialog with the given result code (one of DialogConsts).
	 */
	public void removeDialog(int result) throws InsightWizardException;

	/**
	 * Decides whether a dialog may close with the given result code.
	 */
	public interface Prompter
	{
		/**
		 * Returning false keeps the dialog open for that result code.
		 */
		public boolean canDialogExit(int resultCode);
	}
}
