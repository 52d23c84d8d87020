package com.talrabex.insight.client.personalcollections.wizard;

import com.talrabex.insight.server.Debug;
import com.talrabex.wizard.AbstractWizardStep;
import com.talrabex.wizard.Wizard;

/**
 * <b>Title:</b>        Basic New Collection Step
 *
 * <b>Description:</b>  This step gets user input necessary to create a new collection.
 */
public abstract class BasicNewCollectionStep extends AbstractWizardStep
{

	// Public Class Final Fields
	////////////////////////////

	/**
	 * The name of the template entry that signifies that a custom template should be created.
	 */
	public static final String CUSTOM_TEMPLATE_NAME = "Custom, user-defined";

	/**
	 * The info shown for the custom template entry.
	 */
	public static final String CUSTOM_TEMPLATE_VERSION_INFO = "Create a custom template by copying and editing an existing " +
													 "template.";

	/**
	 * An empty name paired with DUMMY_TEMPLATE_ID marks an entry that is not a real template.
	 */
	public static final String DUMMY_TEMPLATE_NAME = "";

	/**
	 * Template id used when no real template applies.
	 */
	public static final int DUMMY_TEMPLATE_ID = -1;

	// Constructor
	//////////////

	public BasicNewCollectionStep(Wizard pWizard, String pName)
	{
		super(pWizard, pName);
	}

	public boolean init()
	{
		// A new NewCollectionPanel is built on every init, so earlier input does not survive a
		// re-init.
		setContent(new NewCollectionPanel(getWizard()));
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
		Debug.debugOut("BasicNewCollectionStep: " + out, debugLevel);
	}
}
