package com.talrabex.insight.admin.collserver.indexer;

import com.talrabex.insight.admin.ControlPanelNode;
import com.talrabex.insight.admin.InsightAdministrator;
import com.talrabex.insight.admin.collserver.CollectionServer;
import com.talrabex.insight.admin.collserver.collection.CollectionNode;
import com.talrabex.insight.admin.collserver.task.CcTaskItem;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;

/**
 * Control panel node for one invoke-indexer task. It keeps at most one indexer window open and
 * starts the indexer thread when that window's Start button is pressed.
 */
public class CsTasksInvokeIndexerNode
	extends ControlPanelNode
	implements ActionListener
{
	/**
	* 	This method outputs debug information to the log for the object. Each level is prepended with a
	*	predefined string for easy debugging.
	*
	*	@param message	The debug information to be displayed in the log.
	*
	**/
	public static void debugOut(String message)
	{
		debugOut(message, Debug.MEDIUM);
	}

	/**
	* This method outputs debug information to the log for the object. Each level is prepended with a
	* predefined string for easy debugging.
	*
	*	@param message	The debug information to be displayed in the log.
	*	@param level	  The level which the message will be output.
	**/
	public static void debugOut(String message, int level)
	{
		Debug.debugOut(("CsTasksInvokeIndexerNode: " + message), level);
	}

	protected InsightAdministrator insightAdministrator = null;
	protected CollectionNode collectionNode = null;
	protected CollectionServer collectionServer = null;
	protected CsTasksInvokeIndexerDisplay indexerDisplay = null;
	protected int nodeChildIndex = -1;
	protected String taskName = "";
	protected CcTaskItem taskItem;

	public CsTasksInvokeIndexerNode(InsightAdministrator insightAdministrator, CollectionNode collectionNode, String taskName, int nodeChildIndex, boolean allowsChildren)
	{
		super(insightAdministrator, taskName, allowsChildren);

		this.insightAdministrator = insightAdministrator;
		this.taskName = taskName;
		this.nodeChildIndex = nodeChildIndex;
		this.collectionNode = collectionNode;
		// The collection server is resolved once, here. collectionNode must be non-null and
		// already attached to a collection server node.
		this.collectionServer = collectionNode.getCollectionServerNode().getCollectionServer();
	}

	/**
	* Sub-class must specify their display components.
	**/
	public JComponent getDisplayComponent()
	{
		return (new JLabel());
	}

	public boolean isIndexerDisplayOpen()
	{
		return ((indexerDisplay != null) && (indexerDisplay.isClosed() == false));
	}

	public void launchIndexerSetup(CcTaskItem taskItem)
	{
		this.taskItem = taskItem;

		// Inscribe mode needs both MEDE enabled and inscribe compliance. In that mode the display
		// is given null instead of the field list.
		boolean inscribeMode = (collectionServer.isMedeEnabled() && collectionServer.getCollectionServerInscribeCompliant());

		// An open window is brought to the front rather than duplicated. A closed or never-built
		// window is rebuilt with fresh file types and fields from the server.
		if (indexerDisplay != null && indexerDisplay.isClosed() == false)
		{
			InsightAdministrator.getInsightAdministrator().setSelectedFrame(indexerDisplay);
		}
		else
		{
			Vector fileTypesToIndex = collectionServer.getMpdsToIndex(collectionNode.getCollection().getUniqueCollectionID());

			// the list of fields to index is only needed outside inscribe mode
			indexerDisplay = new CsTasksInvokeIndexerDisplay(insightAdministrator, fileTypesToIndex,
					(inscribeMode ? null : collectionServer.getFields(collectionNode.getCollection().getTemplateID())), inscribeMode);

			indexerDisplay.setTaskItem(taskItem);

			indexerDisplay.setFrameIcon(getIcon());
			// This node listens to Start. actionPerformed compares against indexerDisplay, so the
			// field must keep pointing at this same window.
			indexerDisplay.getStartButton().addActionListener(this);
			indexerDisplay.show();
		}
	}


	/**
	* This method returns true if the AdministeredServer associated with this object dictates that this
	* object can be viewed.
	**/
	public boolean hasReadPermission()
	{
		return (collectionServer.getServerNode().getAdministeredServer().getAdminAccount().hasServerPermission(1));
	}

	/**
	* Returns the icon of this object
	**/
	public ImageIcon getIcon()
	{
		// The icon is loaded on first use and cached in treeIcon; the same icon is reused as the
		// indexer window's frame icon.
		if (treeIcon == null)
		{
			treeIcon = IconMaker.createImage("images/collection-creation-indexer-icon.gif");
		}

		return (treeIcon);
	}

	public void actionPerformed(ActionEvent e)
	{
		// Only Start button events are handled. indexerDisplay is non-null here because the
		// listener is attached only after the window is built.
		if (e.getSource() == indexerDisplay.getStartButton())
		{
			int serverPort = 0;
			String diacriticsFilename = indexerDisplay.getDiacriticsFileTextField().getText();

			// make sure that if the document thumbnail command is present, port and host name fields have been filled in
			if ((indexerDisplay.getUpdateThumbnailCachesCheckBox().isSelected()) &&
				((indexerDisplay.getServerPort().getText().equals("")) || (indexerDisplay.getServerHost().getText().equals(""))))
			{
				// Updating thumbnail caches needs both host and port. If either is empty, a
				// warning is shown and nothing is indexed; the window stays open for correction.
				insightAdministrator.showWarningDialog("Host name and port number must be specified.", "Improper Host or Port");
				return;
			}

			doIndexing();
		}
	}

	/**
	* Does the necessary work for the indexer to perform its functionality.
	**/
	public void doIndexing()
	{
		CsTasksInvokeIndexer indexerThread = null;

		// set the object for the MDPS generation
		collectionServer.setGenerateDocumentFlag(indexerDisplay.getMultipageDocumentsList().getSelectedValues());

		// An empty port field is passed as 0. Non-numeric text makes parseInt throw before the
		// thread is created.
		int serverPort = 0;

		if (!indexerDisplay.getServerPort().getText().equals(""))
		{
			serverPort = Integer.parseInt(indexerDisplay.getServerPort().getText());
		}

		indexerThread = new CsTasksInvokeIndexer(
						collectionNode.getCollection().getUniqueCollectionID(),
						insightAdministrator,
						this,
						indexerDisplay.getSelectedFieldIDs(),
						indexerDisplay.getValueIndexingCheckBox().isSelected(),
						indexerDisplay.getTermIndexingCheckBox().isSelected(),
						indexerDisplay.getIncrementalIndexingCheckBox().isSelected(),
						indexerDisplay.getBulkLoadingCheckBox().isSelected(),
						indexerDisplay.getBulkFilePathname(),
						indexerDisplay.getBrowserIndexingCheckBox().isSelected(),
						indexerDisplay.getMaxChars(),
						indexerDisplay.getHierarchyIndexingCheckBox().isSelected(),
						indexerDisplay.getMultipageDocumentGenerationCheckBox().isSelected(),
						indexerDisplay.getFuzzyDateIndexingCheckBox().isSelected(),
						indexerDisplay.getUpdateThumbnailCachesCheckBox().isSelected(),
						indexerDisplay.getServerHost().getText(),
						serverPort,
						indexerDisplay.getDiacriticsFile(),
						indexerDisplay.getAutomaticallyPostChangesCheckBox().isSelected(),
						indexerDisplay.getSaveTemporaryTablesCheckBox().isSelected(),
						collectionServer);

		// The task item must be set before start() so the running thread sees it.
		indexerThread.setTaskItem(taskItem);

		// All settings have already been read into the constructor arguments, so the window can be
		// disposed before the thread starts.
		indexerDisplay.dispose();

		indexerThread.start();

		// This is logged once the thread is launched, not when indexing finishes.
		debugOut("Completed indexer");
	}

	/**
	* Controls what this node is displayed as in the control panel window
	**/
	public String toString()
	{
		return taskName;
	}

	/**
	 * Returns the pop-up menu for this node
	 */
	public JPopupMenu getPopup()
	{
		JPopupMenu popup = new JPopupMenu();

		popup.add(collectionServer.getServerNode().getAdminAccount().createMenuItem("Run", "Edit invoke-indexer", collectionNode));

		return (popup);
	}

	/**
	* subclasses must display their information in the table
	*/
	public void updateInformationDisplay()
	{}
}
