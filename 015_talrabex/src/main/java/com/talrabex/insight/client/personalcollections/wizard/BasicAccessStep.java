/*
 * Abstract wizard step that passes the wizard and step name to its base and tags its debug
 * messages with the class name. Unlike the sibling steps that build their panel in init, it leaves
 * init and every lifecycle callback to subclasses.
 */
package com.talrabex.insight.client.personalcollections.wizard;

import com.talrabex.insight.server.Debug;
import com.talrabex.wizard.AbstractWizardStep;
import com.talrabex.wizard.Wizard;

public abstract class BasicAccessStep extends AbstractWizardStep
{
	/**
	 * Constructor
	 * @param wizard Wizard
	 * @param name String
	 */
	public BasicAccessStep(Wizard wizard, String name)
	{
		super(wizard, name);
	}

    /**
     * Debug stuff
     */
    public static void debugOut(String msg)
    {
        debugOut(msg, 2);
    }
    public static void debugOut(String msg, int debugLevel)
    {
        Debug.debugOut("BasicAccessStep: " + msg, debugLevel);
    }

	public abstract boolean init();
	public abstract boolean onNext();
	public abstract boolean onPrevious();
	public abstract boolean onCancel();
	public abstract boolean onActive();
	public abstract boolean onSkip();
	public abstract boolean isComplete();
	public abstract boolean isSkippable();

}
