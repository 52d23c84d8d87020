/*
 * Abstract wizard step whose init installs a NewTemplatePanel for the step's wizard as its content
 * and reports success. Every navigation and state callback is left for subclasses, and the static
 * debugOut helpers log with the class name prefixed.
 */
package com.talrabex.insight.client.personalcollections.wizard;

import com.talrabex.insight.server.Debug;
import com.talrabex.wizard.AbstractWizardStep;
import com.talrabex.wizard.Wizard;

/**
 * <b>Title:</b>        BasicNewTemplateStep
 *
 * <b>Description:</b>  Allows the users to specify the new template they are creating.
 */
public abstract class BasicNewTemplateStep extends AbstractWizardStep
{

	public BasicNewTemplateStep(Wizard pWizard, String pName)
	{
		super(pWizard, pName);
	}

	// Public Abstract Methods
	//////////////////////////

	public abstract boolean onNext();
	public abstract boolean onPrevious();
	public abstract boolean onCancel();
	public abstract boolean onActive();
	public abstract boolean onSkip();
	public abstract boolean isComplete();
	public abstract boolean isSkippable();

	/**
	 * Returns true on every call, and each call creates a fresh panel.
	 */
	public boolean init()
	{
		setContent(new NewTemplatePanel(getWizard()));
		return true;
	}

	// Public Class Methods
	///////////////////////

	public static void debugOut(String out)
	{
		debugOut(out, Debug.MEDIUM);
	}

	public static void debugOut(String out, int debugLevel)
	{
		Debug.debugOut("BasicNewTemplateStep: " + out, debugLevel);
	}

}
