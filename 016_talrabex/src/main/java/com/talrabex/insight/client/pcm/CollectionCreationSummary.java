package com.talrabex.insight.client.pcm;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.UIManager;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

/**
 * Pane model shown once a collection has been created; on activation it enables the properties
 * menu event and puts the wizard into edit mode.
 */
public class CollectionCreationSummary extends PersonalCollectionsBasePaneModel
{
	//****************************************************************************
	// Class Attributes
	//****************************************************************************

	/**Menu event IDs enabled when this pane is activated*/
	private static String menuEventIDs [] = { "f_props" };

	//****************************************************************************
	// Object Methods
	//****************************************************************************

	//----------------------------------------------------------------------------
	/**
	*  Creates the pane model for the given node and collection parameters.
	/---------------------------------------------------------------------------*/
	public CollectionCreationSummary (UINode node, CollectionParameters param)
	{
		super(node, param);
	}

	//----------------------------------------------------------------------------
	/**
	*  Overridden to record the current task, enable the menu events and
	*  switch to edit mode.
	/---------------------------------------------------------------------------*/
	public void onActivate(IWEventBase e) throws InsightWizardException
	{
		super.onActivate(e);
		// Both conditions must hold; for a temporary or non-personal collection the dictionary
		// keeps any CURRENT_TASK_ID set earlier.
		if (getCollectionBuildingObject().isPersonalCollection() &&
			!getCollectionBuildingObject().isTemporary())
		{
			// Only for a personal collection that is not temporary.
			String id = getUINode().getUIManager().getWizard().getNavigationMap().getCurrentTask().getName();
			UIManager.getResourceManager().addDictionaryEntry("CURRENT_TASK_ID", id);
		}
		// Runs for every collection type, unlike the task ID above.
		fireMenuEnableEvent(menuEventIDs, true);

		// Set last and unconditionally, so activating this pane always leaves MODE at "edit"
		// whatever it held before.
		UIManager.getResourceManager().addDictionaryEntry("MODE", "edit");
	}
}
