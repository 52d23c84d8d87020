package com.talrabex.insight.client.personalcollections.wizard;

import com.talrabex.insight.server.Debug;
import com.talrabex.wizard.AbstractWizardStep;
import com.talrabex.wizard.Wizard;

/**
 * <b>Title:</b>        Basic Confirmation Step
 *
 * <b>Description:</b>  Presents the user with the opportunity to go back and change the different
 *						options, then accept and finish the creation of the Collection.
 */
public abstract class BasicConfirmationStep extends AbstractWizardStep
{

	// Constructor
	//////////////

	public BasicConfirmationStep(Wizard pWizard, String pName)
	{
		super(pWizard, pName);
	}

	public boolean init()
	{
		// Each init creates a new panel, discarding any state the previous panel held.
		setContent(new ConfirmationPanel(getWizard()));
		return true;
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

	// Public Class Methods
	///////////////////////

	public static void debugOut(String out)
	{
		// Logs at debug level 2 with the class name as a prefix.
		debugOut(out, Debug.MEDIUM);
	}

	public static void debugOut(String out, int debugLevel)
	{
		Debug.debugOut("BasicConfirmationStep: " + out, debugLevel);
	}
}
