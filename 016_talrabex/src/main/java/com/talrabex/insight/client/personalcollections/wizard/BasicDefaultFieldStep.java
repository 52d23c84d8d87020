package com.talrabex.insight.client.personalcollections.wizard;

import com.talrabex.insight.server.Debug;
import com.talrabex.wizard.AbstractWizardStep;
import com.talrabex.wizard.Wizard;

/**
 * <b>Title:</b>        BasicDefaultFieldStep
 *
 * <b>Description:</b>  This step gets the default field to use when displaying thumbnail
 *						information about a media item
 */
public abstract class BasicDefaultFieldStep extends AbstractWizardStep
{

	// Constructor
	//////////////

	public BasicDefaultFieldStep(Wizard pWizard, String pName)
	{
		super(pWizard, pName);
	}

	public boolean init()
	{
		// A new DefaultFieldPanel is created on every init, so anything entered earlier is not
		// carried over.
		setContent(new DefaultFieldPanel(getWizard()));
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
		Debug.debugOut("BasicDefaultFieldStep: " + out, debugLevel);
	}

}
