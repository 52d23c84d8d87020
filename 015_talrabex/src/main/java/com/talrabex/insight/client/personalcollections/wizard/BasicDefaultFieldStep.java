/*
 * Abstract wizard step whose init creates a DefaultFieldPanel for the wizard and installs it as
 * the step's content, leaving navigation, completion and skip decisions to subclasses. Its debug
 * messages carry the class name and default to level 2.
 */
package com.talrabex.insight.client.personalcollections.wizard;

import com.talrabex.insight.server.Debug;
import com.talrabex.wizard.AbstractWizardStep;
import com.talrabex.wizard.Wizard;

public abstract class BasicDefaultFieldStep extends AbstractWizardStep
{
	/**
     * Contructor.
	 * @param wizard Wizard
	 * @param name String
	 */
	public BasicDefaultFieldStep(Wizard wizard, String name)
	{
		super(wizard, name);
	}


	/**
	 * Initialize this step.
	 * @return boolean - True if we successfully initialized.
	 */
	public boolean init()
	{
		// Each call builds a new panel and hands it to setContent, and init always reports
		// success.
		DefaultFieldPanel panel = new DefaultFieldPanel(getWizard());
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

	/**
	 * Debug stuff
	 */
	public static void debugOut(String msg)
	{
		debugOut(msg, 2);
	}
	public static void debugOut(String msg, int debugLevel)
	{
		Debug.debugOut("BasicDefaultFieldStep: " + msg, debugLevel);
	}

}
