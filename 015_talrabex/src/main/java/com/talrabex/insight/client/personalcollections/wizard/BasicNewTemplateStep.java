package com.talrabex.insight.client.personalcollections.wizard;

import com.talrabex.insight.server.Debug;
import com.talrabex.wizard.AbstractWizardStep;
import com.talrabex.wizard.Wizard;

/**
 * A step handling selection of a new template
 */
public abstract class BasicNewTemplateStep extends AbstractWizardStep
{
	/**
	 * Constructor
	 * @param wizard Wizard
	 * @param name String
	 */
	public BasicNewTemplateStep(Wizard wizard, String name)
	{
		// Subclasses supply navigation. init installs a new NewTemplatePanel.
		super(wizard, name);
	}

	/**
	 * Initialize this step.
	 * @return boolean - True if we successfully initialized.
	 */
	public boolean init()
	{
		// Each init call creates a new panel and always reports success.
		NewTemplatePanel panel = new NewTemplatePanel(getWizard());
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
	{ debugOut(msg, 2); }
	/**
	 * The one-argument form logs at level 2.
	 */
	public static void debugOut(String msg, int debugLevel)
	{ Debug.debugOut("BasicNewTemplateStep: " + msg, debugLevel); }

}
