package com.talrabex.insight.client.personalcollections.wizard;

import com.talrabex.insight.server.Debug;
import com.talrabex.wizard.AbstractWizardStep;
import com.talrabex.wizard.Wizard;

/**
 * <b>Title:</b>        BasicAccessStep
 *
 * <b>Description:</b>  This step gets the users desires as the default permissions of newly created objects.
 */
public abstract class BasicAccessStep extends AbstractWizardStep
{

	// Constructor
	//////////////

	public BasicAccessStep(Wizard pWizard, String pName)
	{
		// Unlike the other basic steps, this one sets no content in an init, so subclasses must
		// provide init and the panel too.
		super(pWizard, pName);
	}

	// Public Abstract Methods
	//////////////////////////

	public abstract boolean init();
	public abstract boolean onNext();
	public abstract boolean onPrevious();
	public abstract boolean onCancel();
	public abstract boolean onActive();
	public abstract boolean onSkip();
	public abstract boolean isComplete();
	public abstract boolean isSkippable();

	// Public Class Methods
	///////////////////////

	public static void debugOut(String out)
	{
		// Default debug level 2; the prefix tags output from this step.
		debugOut(out, Debug.MEDIUM);
	}

	public static void debugOut(String out, int debugLevel)
	{
		Debug.debugOut("BasicAccessStep: " + out, debugLevel);
	}
}
