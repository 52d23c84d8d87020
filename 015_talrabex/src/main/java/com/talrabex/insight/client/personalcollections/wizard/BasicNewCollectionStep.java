/*
 * Abstract wizard step whose init installs a new NewCollectionPanel as its content and always
 * returns true, leaving every navigation, completion and skip callback to subclasses. Its debug
 * output is prefixed with the class name and defaults to level 2.
 */
package com.talrabex.insight.client.personalcollections.wizard;

import com.talrabex.insight.server.Debug;
import com.talrabex.wizard.AbstractWizardStep;
import com.talrabex.wizard.Wizard;

public abstract class BasicNewCollectionStep extends AbstractWizardStep
{
	/**
	 * Constants
	 */
	public static final String CUSTOM_TEMPLATE_NAME = "Custom, user-defined";
	/**
	 * Public text paired with CUSTOM_TEMPLATE_NAME; this class only declares the two strings, and
	 * none of its methods read them.
	 */
	public static final String CUSTOM_TEMPLATE_VERSION_INFO = "Create a custom template by copying and editing an existing template.";
	public static final String DUMMY_TEMPLATE_NAME = "";
	/**
	 * DUMMY_TEMPLATE_ID is negative and is declared alongside DUMMY_TEMPLATE_NAME; no method in
	 * this class uses either.
	 */
	public static final int DUMMY_TEMPLATE_ID = -1;


	/**
	 * Constructor
     *
	 * @param wizard Wizard
	 * @param name String
	 */
	public BasicNewCollectionStep(Wizard wizard, String name)
    {
		super(wizard, name);
	}

	/**
	 * Initialize this step.
	 * @return boolean
	 */
	public boolean init()
	{
		NewCollectionPanel panel = new NewCollectionPanel(getWizard());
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
     *
	 * @param msg String
     */
	public static void debugOut(String msg)
	{ debugOut(msg, 2); }
	/**
     *
	 * @param msg String
	 * @param debugLevel int
     */
	public static void debugOut(String msg, int debugLevel)
	{ Debug.debugOut("BasicNewCollectionStep: " + msg, debugLevel); }
}
