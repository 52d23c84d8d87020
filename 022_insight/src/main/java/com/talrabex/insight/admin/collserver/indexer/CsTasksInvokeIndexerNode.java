package com.talrabex.insight.admin.collserver.indexer;

import com.talrabex.insight.admin.ControlPanelNode;
import com.talrabex.insight.admin.InsightAdministrator;
import com.talrabex.insight.admin.collserver.CollectionServer;
import com.talrabex.insight.admin.collserver.CollectionServerNode;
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
 * Node that represents indexing on the current collection server.
 * Will give access to the indexer display panel.
 */
public class CsTasksInvokeIndexerNode
	extends ControlPanelNode
	implements ActionListener
{
	/**
	 * Outputs the message to the debug log.
	 *@param message the String to output
	 */
	public static void debugOut(String message) {
		debugOut(message, 2);
	}

	/**
	 * Outputs the message to the debug log.
	 *@param message the String to output
	 *@param cutoff the gravity of the message (does not appear unless a global at least equal is set)
	 */
	public static void debugOut(String message, int cutoff) {
		Debug.debugOut("CsTasksInvokeIndexerNode: " + message, cutoff);
	}

	protected InsightAdministrator insightAdministrator = null;
	protected CollectionServer collectionServer = null;
	protected CollectionServerNode collectionServerNode = null;
	protected CsTasksInvokeIndexerDisplay indexerDisplay = null;

	protected int nodeChildIndex = -1;
	protected String taskName = "";
	protected CcTaskItem taskItem;

	/**
	 * Constructor.
	 *@param insightAdministrator reference to the admin tool
	 *@param collectionServerNode reference to the parent node
	 *@param taskName name of this node
	 *@param nodeChildIndex the position index of this node in the parent node's child list
	 *@param canCopy passed on to the parent node class
	 */
	public CsTasksInvokeIndexerNode(InsightAdministrator insightAdministrator, CollectionServerNode collectionServerNode, String taskName,
				     int nodeChildIndex, boolean canCopy)
	{
		super(insightAdministrator, taskName, canCopy);
		this.insightAdministrator = insightAdministrator;
		this.taskName = taskName;
		this.nodeChildIndex = nodeChildIndex;
		this.collectionServerNode = collectionServerNode;
		this.collectionServer = collectionServerNode.getCollectionServer();
	}

	/**
	 * Returns the panel that is used while a task invoke indexer is active.
	 */
	public JComponent getDisplayComponent() {
		return new JLabel();
	}

	/**
	 * Tells whether or not the indexer display is open.
	 *@return true if this type's display is open, false otherwise
	 */
	public boolean isIndexerDisplayOpen() {
		return ((indexerDisplay != null) && (!indexerDisplay.isClosed()));
	}

	/**
	 * Indexer generation has been requested.  Place a new indexer display on the desktop.
	 */
	public void launchIndexerSetup(CcTaskItem item)
	{
		this.taskItem = item;

		// The indexer runs in InScribe mode only when MEDE is enabled and the server reports
		// itself InScribe compliant; both must hold.
		boolean inscribeIndexer = collectionServer.isMedeEnabled() &&
					collectionServer.getCollectionServerInscribeCompliant();

		// Only one indexer display is kept per node; if it is still open it is brought to the
		// front and the passed item only updates taskItem, not the open display.
		if ((indexerDisplay != null) && !indexerDisplay.isClosed()) {
			InsightAdministrator.getInsightAdministrator().setSelectedFrame(indexerDisplay);
		}
		else {
			Vector mpdsToIndex = collectionServer.getMpdsToIndex();

			// In InScribe mode the field list is passed as null, so the display works without the
			// server's field set.
			indexerDisplay = new CsTasksInvokeIndexerDisplay(insightAdministrator,
							mpdsToIndex, (inscribeIndexer ? null : collectionServer.getFields()), inscribeIndexer);

			indexerDisplay.setTaskItem(item);
			indexerDisplay.setFrameIcon(this.getIcon());
			// This node listens on the Start button, so actionPerformed must compare the event
			// source with that button.
			indexerDisplay.getStartButton().addActionListener(this);
			indexerDisplay.show();
		}
	}

	/**
	 * Checks whether this node has server permission for read.
	 */
	public boolean hasReadPermission() {
		return collectionServerNode.getAdministeredServer().getAdminAccount().hasServerPermission(1);
	}

	/**
	 * Returns the icon for the tree from the assigned filename.
	 */
	public ImageIcon getIcon() {
		if (treeIcon == null)
			treeIcon = IconMaker.createImage("images/collection-creation-indexer-icon.gif");
		return treeIcon;
	}

	/**
	 * Starts indexing when the user presses "Start", after checking that host and port
	 * are given when thumbnail caches are to be updated.
	 *@param evt the event caster
	 */
        public void actionPerformed(ActionEvent evt) {
		// Events from any other source are ignored; indexerDisplay must be non-null here, which
		// holds because the listener is only added after it is created.
		if (evt.getSource() == indexerDisplay.getStartButton()) {
			int serverPort = 0;
			String diacriticsFilePathname = indexerDisplay.getDiacriticsFileTextField().getText();
			// The host and port check applies only when thumbnail caches are to be updated;
			// otherwise either may be empty and indexing still starts.
			if (indexerDisplay.getUpdateThumbnailCachesCheckBox().isSelected() &&
						(indexerDisplay.getServerPort().getText().equals("") ||
						 indexerDisplay.getServerHost().getText().equals("")))
			{
				insightAdministrator.showWarningDialog("Host name and port number must be specified.", "Improper Host or Port");
				return;
			}

			doIndexing();
		}
	}

	/**
	 * Creates and runs the user-configured indexer.
	 */
	public void doIndexing()
	{
		//assign which multipage documents should be generated
		collectionServer.setGenerateDocumentFlag(indexerDisplay.getMultipageDocumentsList().getSelectedValues());

		int serverPort = 0;
		// An empty port field gives port 0; any other text must parse as an integer, or parseInt
		// throws NumberFormatException out of this method.
		if (!indexerDisplay.getServerPort().getText().equals(""))
			serverPort = Integer.parseInt(indexerDisplay.getServerPort().getText());

		CsTasksInvokeIndexer indexer =
						new CsTasksInvokeIndexer(insightAdministrator, this,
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
	// The task item is handed on before start so the indexer can report against it from the first
	// step.
	indexer.setTaskItem(taskItem);
	// The display is disposed before the indexer starts, so a later launch opens a fresh display
	// instead of reusing this one.
	indexerDisplay.dispose();
	indexer.start();

	// Logged once the indexer has been started, not when indexing has finished.
	debugOut("Completed indexer");
	}

	/**
	 * Returns the String to display as the node text in the instance admin tree.
	 *@return the String representation
	 */
	public String toString() {
		return taskName;
	}

	/**
	 * Generates the popup menu to display for this type.
	 *@return the generated popup menu
	 */
	public JPopupMenu getPopup()
	{
		JPopupMenu popup = new JPopupMenu();

		//edit
		popup.add(collectionServerNode.getAdminAccount().createMenuItem("Run", "Edit invoke-indexer",
														collectionServerNode));

		// set indexer mode
		if (collectionServer.isMedeEnabled()) {
			// The indexer mode item is offered only on MEDE-enabled servers, matching the InScribe
			// check in launchIndexerSetup.
			popup.add(collectionServerNode.getAdminAccount().createMenuItem("Set Indexer Mode",
										"Edit set-indexer", collectionServerNode));
		}

		return popup;
	}

	//does nothing, the indexer display should always be ready to go
	public void updateInformationDisplay() {
	}
}
