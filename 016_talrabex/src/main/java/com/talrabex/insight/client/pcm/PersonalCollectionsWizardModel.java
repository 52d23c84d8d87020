/*
 * Handles the Personal Collections wizard's menu events, with onExit registered for "event_exit"
 * by the constructor. Exit and save ask for confirmation first. Exit marks the shared
 * CollectionParameters as exiting before the base exit runs, then either returns to the group
 * workspace or, with none, ends the server session and stops the JVM. Save writes the collection
 * through CollectionWriter and disables the save menu item, while props jumps to a task and the
 * other handlers only log their event id.
 */
package com.talrabex.insight.client.pcm;

import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;
import com.talrabex.insight.server.InsightSmartClient;

import javax.swing.JOptionPane;

/**
 * Main wizard dialog for Personal Collection Module.
 * <p>
 * <b>Title:</b>			PersonalCollectionWizardModel<br>
 * <b>Description:</b>		Base class for VIEW of PCM.<br>
 * <p>
 */
public class PersonalCollectionsWizardModel
	extends PersonalCollectionsBaseModel
{
	/**
	 * Resolved once at class load; getDisplayResource returns the bare key, e.g.
	 * "EXIT_CONFIRM_PROMPT", when the bundle is null or has no matching "T_" entry.
	 */
	private static final String CONFIRM_PROMPT		= PersonalCollectionsWizard.getDisplayResource("EXIT_CONFIRM_PROMPT");
	private static final String CONFIRM_TITLE		= PersonalCollectionsWizard.getDisplayResource("EXIT_CONFIRM_TITLE");
	private static final String SAVE_ERROR_TITLE	= PersonalCollectionsWizard.getDisplayResource("MEDE_EXCEPTION_TITLE");
	private static final String SAVE_PROMPT_TITLE	= PersonalCollectionsWizard.getDisplayResource("SAVE_CONFIRM_TITLE");
	private static final String SAVE_PROMPT			= PersonalCollectionsWizard.getDisplayResource("SAVE_CONFIRM_PROMPT");


	public PersonalCollectionsWizardModel(UINode uiNode, CollectionParameters params)
		throws InsightWizardException
	{
		super(uiNode, params);
		// The handler is named by string, so this must stay in step with the onExit method below.
		uiNode.getBaseControllerAdapter().listenOnEvent(uiNode, "event_exit", "onExit");
	}

	public void onExit (IWEventBase event)
		throws InsightWizardException
	{
		int ret = getUINode().getUIManager().
							showConfirmDialog(CONFIRM_PROMPT, CONFIRM_TITLE, JOptionPane.YES_NO_OPTION);
		// Any answer other than YES leaves the wizard open and changes nothing.
		if (ret == JOptionPane.YES_OPTION)
		{
			// Set before the base exit so that code run during shutdown can already see the flag.
			params.setExiting (true);
			super.onExit(event);
			// With a group workspace present, control goes back to it and the process keeps
			// running.
			if (InsightConstants.main.getGroupWorkspace() != null)
			{
				InsightConstants.main.goToGroupWorkspace();
			}
			else
			{
				//exit PCM as drop-through collection (need to do connection cleanup)
				try
				{
					// Without a workspace the session is ended only if connections are still good,
					// but closeConnections runs either way; any exception is swallowed so the exit
					// still happens.
					InsightSmartClient isc = new InsightSmartClient (params.getCollectionBuildingObject().getTCI());
					if (isc.areConnectionsGood())
						isc.endSession();

					isc.closeConnections();
				}
				catch (Exception exc) {/* we are closing. Not much to do with it*/}

				// Stops the whole JVM with status 0, so nothing after this runs.
				System.exit(0);
			}
		}
	}

	public void onFinish (IWEventBase event)
		throws InsightWizardException
	{
		// Finish skips the confirmation, the exiting flag, the workspace switch and the process
		// exit.
		super.onExit(event);
	}

	public void onOpen(IWEventBase event)
		throws InsightWizardException
	{
		logInfo("PersonalCollectionsWizard: " + event.getEventID());
	}

	public void onNew(IWEventBase event)
		throws InsightWizardException
	{
		logInfo("PersonalCollectionsWizard: " + event.getEventID());
	}

	public void onSave(IWEventBase event)
		throws InsightWizardException
	{
		logInfo("PersonalCollectionsWizard: " + event.getEventID());

		int rc = getUINode().getUIManager().
							showConfirmDialog(SAVE_PROMPT, SAVE_PROMPT_TITLE, JOptionPane.OK_CANCEL_OPTION);
		// Cancel returns before anything is written.
		if (rc != JOptionPane.OK_OPTION)
			return ;

		new CollectionWriter (getUINode().getUIManager(), params).createCollection();
		// Reached only if createCollection returns normally; if it throws, save stays enabled.
		fireMenuEnableEvent ("f_save", false);
	}

	public void onProps(IWEventBase event)
		throws InsightWizardException
	{
		logInfo("PersonalCollectionsWizard: " + event.getEventID());
		// Moves the wizard to the "edit_colprops" task through the navigation map.
		getUINode().getUIManager().getWizard().getNavigationMap().gotoTask ("edit_colprops");
	}

	public void onDelete(IWEventBase event)
		throws InsightWizardException
	{
		logInfo("PersonalCollectionsWizard: " + event.getEventID());
	}

	public void onUndo(IWEventBase event)
		throws InsightWizardException
	{
		logInfo("PersonalCollectionsWizard: " + event.getEventID());
	}

	public void onRedo(IWEventBase event)
		throws InsightWizardException
	{
		logInfo("PersonalCollectionsWizard: " + event.getEventID());
	}

	public void onCut(IWEventBase event)
		throws InsightWizardException
	{
		logInfo("PersonalCollectionsWizard: " + event.getEventID());
	}

	public void onCopy(IWEventBase event)
		throws InsightWizardException
	{
		logInfo("PersonalCollectionsWizard: " + event.getEventID());
	}

	public void onPaste(IWEventBase event)
		throws InsightWizardException
	{
		logInfo("PersonalCollectionsWizard: " + event.getEventID());
	}

	public void onFind(IWEventBase event)
		throws InsightWizardException
	{
		logInfo("PersonalCollectionsWizard: " + event.getEventID());
	}
}
