package com.talrabex.insight.client.personalcollections.wizard;

import com.talrabex.insight.server.Debug;
import com.talrabex.wizard.AbstractWizardStep;
import com.talrabex.wizard.Wizard;

/**
 * Base for the confirmation step. init always installs a new ConfirmationPanel, and subclasses
 * supply the navigation logic.
 */
public abstract class BasicConfirmationStep extends AbstractWizardStep
{
	/**
	 * Debug stuff
	 */
	public static void debugOut(String msg)
	{
		// Default debug level is 2.
		debugOut(msg, 2);
	}
	public static void debugOut(String msg, int debugLevel)
	{
		Debug.debugOut("BasicConfirmationStep: " + msg, debugLevel);
	}

	/**
	 * A step handling the user's agreement to the collection configuration.
	 * @param wizard
	 * @param name
	 */
	public BasicConfirmationStep(Wizard wizard, String name)
	{
		super(wizard, name);

	}

	/**
	 * Initialize this step and set its panel.
	 * @return boolean - True if we successfully initialized.
	 */
	public boolean init()
	{
		// Every call builds a fresh panel, so anything entered in an earlier panel is not carried
		// over.
		ConfirmationPanel panel = new ConfirmationPanel(getWizard());
		setContent(panel);
		return true;
	}

	public abstract boolean onNext();
	public abstract boolean onPrevious();
	public abstract boolean onCancel();
	public abstract boolean onActive();
	public abstract boolean onSkip();
	public abstract boolean isComplete();
	public abstract boolean isSkippable();

}
