package com.talrabex.insight.client.personalcollections.wizard;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.FieldMapping;
import com.talrabex.wizard.AbstractWizardStep;
import com.talrabex.wizard.Wizard;

import java.util.List;

/**
 * A step handling the user's selection of fields to map and the order in which they should be displayed.
 */
public abstract class BasicFieldDisplayOrderStep extends AbstractWizardStep
{
	/**
	 * Contructor.
	 * @param wizard Wizard
	 * @param name String
	 */
	public BasicFieldDisplayOrderStep(Wizard wizard, String name)
	{
		// Subclasses supply navigation. init installs a new FieldDisplayOrderPanel.
		super(wizard, name);
	}


	/**
	 * Initialize this step.
	 * @return boolean - True if we successfully initialized.
	 */
	public boolean init()
	{
		FieldDisplayOrderPanel panel = new FieldDisplayOrderPanel(getWizard());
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
	 * Assigns a unique display order from 1-N to the specified list
	 * of FieldMappings.
	 *
	 * @param selectedFields List
	 */
	protected void assignDisplayOrder(List selectedFields)
	{
		// A null list is ignored. An empty list assigns nothing.
		if (selectedFields != null)
		{
			FieldMapping field = null;
			// The display order follows list position, starting at 1. For 3 fields it is 1, 2, 3,
			// and any earlier order is overwritten.
			for (int i = 0; i < selectedFields.size(); i++)
			{
				// Every element must be a FieldMapping, or the cast throws ClassCastException.
				field = (FieldMapping)selectedFields.get(i);
				field.setDisplayOrder(i+1);

			}
		}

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
		Debug.debugOut("BasicFieldDisplayOrderStep: " + msg, debugLevel);
	}

}
