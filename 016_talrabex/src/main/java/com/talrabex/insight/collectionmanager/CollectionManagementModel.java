/*
 * Handles menu events for the collection management wizard, using the inherited `params` (the
 * current collection and its building manager) and the UI manager's dialogs and navigation map.
 * Exit, save and delete each ask for confirmation first; save and delete then act on the
 * collection and move the wizard to another task. Cancel, finish and task navigation move between
 * tasks or end the session. Many handlers only log the event ID.
 */
package com.talrabex.insight.collectionmanager;

import com.talrabex.insight.client.pcm.CollectionParameters;
import com.talrabex.insight.client.pcm.CollectionWriter;
import com.talrabex.insight.client.pcm.PersonalCollectionsBaseModel;
import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;
import com.talrabex.insight.server.InsightSmartClient;
import com.talrabex.insight.server.collectionmanagement.CollectionBuildingIOException;
import com.talrabex.insight.server.collectionmanagement.CollectionBuildingObject;

import javax.swing.JOptionPane;

public class CollectionManagementModel extends PersonalCollectionsBaseModel
{
	//////////////////////////////////////////    Constants    //////////////////////////////////////////

	private static final String CONFIRM_PROMPT		= CollectionManager.getDisplayResource("EXIT_CONFIRM_PROMPT");
	/**
	 * Each display string is looked up once, when the class loads, so a later change to the
	 * resources will not show up here.
	 */
	private static final String CONFIRM_PROMPT_LOSE = CollectionManager.getDisplayResource("EXIT_CONFIRM_PROMPT_LOSE");
	private static final String CONFIRM_TITLE		= CollectionManager.getDisplayResource("EXIT_CONFIRM_TITLE");

	private static final String SAVE_ERROR_TITLE    = CollectionManager.getDisplayResource("MEDE_EXCEPTION_TITLE");
	
	private static final String SAVE_PROMPT_TITLE	= CollectionManager.getDisplayResource("SAVE_CONFIRM_TITLE");
	private static final String SAVE_PROMPT			= CollectionManager.getDisplayResource("SAVE_CONFIRM_PROMPT");

	private static final String DELETE_PROMPT_TITLE = CollectionManager.getDisplayResource("DELETE_CONFIRM_TITLE");
	private static final String DELETE_PROMPT		= CollectionManager.getDisplayResource("DELETE_CONFIRM_PROMPT");
	private static final String DELETE_PROMPT_VC	= CollectionManager.getDisplayResource("DELETE_CONFIRM_PROMPT_VC");


	//////////////////////////////////////////   Public Methods  //////////////////////////////////////////
	

	public CollectionManagementModel(UINode node, CollectionParameters params)
	{
		super(node, params);
	}

	
	/* File menu methods */

	public void onExit(IWEventBase e) throws InsightWizardException
	{
		// The "lose changes" prompt is shown only when the collection is modified and it is not a
		// new template in catalog template mode. For example, a modified collection outside
		// template mode gets CONFIRM_PROMPT_LOSE. A modified new template in template mode gets
		// the plain prompt.
		String prompt = (  (params.getCollectionBuildingObject().isModified())
						&& !(  (params.isCatalogTemplateMode())
							&& (params.isMostRecentlyEditedTemplateIsNew())))
						? CONFIRM_PROMPT_LOSE
						: CONFIRM_PROMPT;
		
		// Any answer other than Yes, including closing the dialog, leaves the wizard open. The
		// parent's exit handling then never runs.
		if (  getUINode().getUIManager().showConfirmDialog(prompt, CONFIRM_TITLE, JOptionPane.YES_NO_OPTION)
			!= JOptionPane.YES_OPTION)
		{
			// User does not want to exit!
			
			return;
		}
		
		// Let the super class finish its exit handling.
		
		super.onExit(e);
		
		// Shut down any smart client connections

		try
		{
			// A new client is built from the collection's connection info. The session is ended
			// only while its connections are good, but the connections are always closed. Any
			// exception here is ignored, so the process still exits.
			InsightSmartClient mdb = new InsightSmartClient(params.getCollectionBuildingObject().getTCI());
			
			if (mdb.areConnectionsGood())
			{
				mdb.endSession();
			}
			
			mdb.closeConnections();
		}
		catch (Exception ex) {}
		
		// exit
		System.exit(0);
	}


	public void onCancel(IWEventBase e) throws InsightWizardException
	{
		// Outside edit mode, cancel is handled as exit, with the same confirmation. In edit mode
		// it returns to the task switcher without saving.
		if (!params.isEditMode())
		{
			onExit(e);
			return;
		}
		
		getUINode().getUIManager().getWizard().getNavigationMap().gotoTask("task_switch");
	}


	public void onExport(IWEventBase e) throws InsightWizardException
	{
		logInfo("onExport: " + e.getEventID());
	}


	public void onFinish(IWEventBase e) throws InsightWizardException
	{
		logInfo("onFinish: " + e.getEventID());
		// Runs the parent's exit handling directly, with no confirmation and without the
		// System.exit call that onExit makes.
		super.onExit(e);
	}


	/* Edit menu methods */
	
	public void onTaskNavigate(IWEventBase e) throws InsightWizardException
	{
		// The ID of the element that raised the event is used as the task ID, so menu element IDs
		// must match task IDs in the navigation map.
		String taskID = e.getEventSource().getParserTreeElement().getElementId();

		getUINode().getUIManager().getWizard().getNavigationMap().gotoTask(taskID);
	}	


	/* Files menu methods */

	public void onOpen(IWEventBase e) throws InsightWizardException
	{
		logInfo("onOpen: " + e.getEventID());
	}


	public void onNew(IWEventBase e) throws InsightWizardException
	{
		logInfo("onNew: " + e.getEventID());
	}


	/* Edit menu methods */

	public void onSave(IWEventBase e) throws InsightWizardException
	{
		logInfo("onSave: " + e.getEventID());

		// In Swing, OK_OPTION and YES_OPTION are both 0, so only OK proceeds. Cancel or closing
		// the dialog returns.
		if (  getUINode().getUIManager().showConfirmDialog(SAVE_PROMPT, SAVE_PROMPT_TITLE, JOptionPane.OK_CANCEL_OPTION)
			!= JOptionPane.YES_OPTION)
		{
			// User does not want to continue!
			return;
		}
		
		new CollectionWriter(getUINode().getUIManager(), params).createCollection();
			
		// The save menu item is disabled only after createCollection returns. If that call throws
		// an exception, the item stays enabled and the wizard stays on this task.
		fireMenuEnableEvent("f_save", false);
		getUINode().getUIManager().getWizard().getNavigationMap().gotoTask("task_switch");
	}


	public void onProps(IWEventBase e) throws InsightWizardException
	{
		logInfo("onProps: " + e.getEventID());
	}


	public void onDelete(IWEventBase e) throws InsightWizardException
	{
		logInfo("onDelete: " + e.getEventID());

		Object [] buttonLabels = { CollectionManager.getDisplayResource("DELETE"), CollectionManager.getDisplayResource("CANCEL") };

		// Virtual collections get their own delete prompt. Every other collection type gets
		// DELETE_PROMPT.
		String prompt = CollectionBuildingObject.VIRTUAL_TYPE.equals(params.getCollectionBuildingObject().getCollectionType())
						? DELETE_PROMPT_VC
						: DELETE_PROMPT;

		// The dialog returns the index of the chosen label: 0 for Delete and 1 for Cancel. Closing
		// the window returns -1. Cancel is the default button, so pressing Enter does not delete.
		int buttonIndex = JOptionPane.showOptionDialog( getUINode().getUIManager().getWizard().getMainWizardWindow(),
													prompt,
													DELETE_PROMPT_TITLE,
								 					JOptionPane.OK_CANCEL_OPTION,
								 					JOptionPane.QUESTION_MESSAGE,
								 					null,
								 					buttonLabels,
							 	 					buttonLabels[1]);

		// If user does not want to continue with the delete, return

		if (buttonIndex != 0)
		{
			return;
		}

		// Starts false, so a CollectionBuildingIOException from the delete leads to the failure
		// dialog.
		boolean success = false;

		try
		{
			success = params.getCollectionBuildingManager().deleteCollection(params.getCollectionBuildingObject());
		}
		catch (CollectionBuildingIOException ioe) {}

		if (success)
		{
			// After a successful delete, no collection is loaded, so the wizard moves to the
			// no-collection task.
			getUINode().getUIManager().getWizard().getNavigationMap().gotoTask("task_no_collection");
		}
		else
		{
			getUINode().getUIManager().showMessageDialog(CollectionManager.getDisplayResource("DELETE_FAILURE_MESSAGE_TITLE"),
										  				CollectionManager.getDisplayResource("DELETE_FAILURE_MESSAGE"),
										  				JOptionPane.ERROR_MESSAGE);
		}
		return;
	}


	public void onUndo(IWEventBase e) throws InsightWizardException
	{
		logInfo("onUndo: " + e.getEventID());
	}


	public void onRedo(IWEventBase e) throws InsightWizardException
	{
		logInfo("onRedo: " + e.getEventID());
	}


	/* Insight/Inscribe launch methods */

	public void onLaunchInscribe(IWEventBase e) throws InsightWizardException
	{
		logInfo("onLaunchInscribe: " + e.getEventID());
	}


	public void onLaunchInsight(IWEventBase e) throws InsightWizardException
	{
		logInfo("onLaunchInsight: " + e.getEventID());
	}


	/* Unimplemented methods */

	public void onCut(IWEventBase e) throws InsightWizardException
	{
		logInfo("onCut: " + e.getEventID());
	}


	public void onCopy(IWEventBase e) throws InsightWizardException
	{
		logInfo("onCopy: " + e.getEventID());
	}


	public void onPaste(IWEventBase e) throws InsightWizardException
	{
		logInfo("onPaste: " + e.getEventID());
	}


	public void onFind(IWEventBase e) throws InsightWizardException
	{
		logInfo("onFind: " + e.getEventID());
	}
}
