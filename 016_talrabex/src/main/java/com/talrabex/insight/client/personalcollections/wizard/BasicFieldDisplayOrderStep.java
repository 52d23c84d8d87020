package com.talrabex.insight.client.personalcollections.wizard;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.FieldMapping;
import com.talrabex.wizard.AbstractWizardStep;
import com.talrabex.wizard.Wizard;

import java.util.List;

/**
 * <b>Title:</b>        BasicFieldDisplayOrderStep
 *
 * <b>Description:</b>  This step allows the user to specify what order the available fields for a media item
 *					    should be displayed.
 */
public abstract class BasicFieldDisplayOrderStep extends AbstractWizardStep
{

	// Constructor
	//////////////

	public BasicFieldDisplayOrderStep(Wizard pWizard, String pName)
	{
		super(pWizard, pName);
	}

	public boolean init()
	{
		// A new panel is created on every init call.
		setContent(new FieldDisplayOrderPanel(getWizard()));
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

	// Protected Methods
	////////////////////

	/**
	 * Numbers the field mappings in list order, starting at 1.
	 */
	protected void assignDisplayOrder(List pList)
	{
		// A null list is ignored. Each element must be a FieldMapping or the cast throws
		// ClassCastException.
		if ( pList != null )
		{
			FieldMapping fm = null;

			for (int i = 0; i < pList.size(); i++)
			{
				fm = (FieldMapping)pList.get(i);
				// Display order is 1-based: the first list entry gets 1, the second gets 2.
				// Reordering the list and calling this again renumbers every entry.
				fm.setDisplayOrder(i + 1);
			}
		}
	}

	// Public Class Methods
	///////////////////////

	public static void debugOut(String out)
	{
		debugOut(out, Debug.MEDIUM);
	}

	public static void debugOut(String out, int debugLevel)
	{
		Debug.debugOut("BasicFieldDisplayOrderStep: " + out, debugLevel);
	}

}
